package de.dalremex.unipin.Main;

import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Places the floor buttons at the bottom left of the map after one layout pass, then removes
 * itself.
 */
final class BottomLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    /** A reference to the activity */
    final IndoorNavMap map;
    /** the y - offset */
    private final int offset;

    /**
     * Constructor
     *
     * @param master A reference to the activity
     * @param yOffset the y offset
     */
    BottomLayoutListener(IndoorNavMap master, int yOffset){
        map = master;
        offset = yOffset;
    }

    /**
     * Updates the buttons layout
     */
    @Override
    public final void onGlobalLayout() {
        // 5 px margin from the left edge.
        map.floorButtonsView.setX(5);
        int orientation = map.getResources().getConfiguration().orientation;
        // The y offset only applies in portrait. With a map height of 1600, buttons 300 high and
        // an offset of 120, y is 1170. In landscape it is 1290.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            // Put to bottom left corner
            map.floorButtonsView.setY(map.mapView.getHeight() - map.floorButtonsView.getHeight() - 10);
        } else {
            // Put to bottom left corner, above the y offset
            map.floorButtonsView.setY(map.mapView.getHeight() - map.floorButtonsView.getHeight() - offset - 10);
        }

        // Hide the buttons while neither localization nor navigation is available, or while the drawer is open
        if((MapScrollApplication.localization == null && !MapScrollApplication.navigationReady) || MapScrollApplication.drawerOpen){
            // This only hides the buttons. DrawerToggle makes them visible again.
            map.floorButtonsView.setVisibility(View.GONE);
        }

        ViewTreeObserver obs = map.floorButtonsView.getViewTreeObserver();
        // removeOnGlobalLayoutListener exists only from API 16 on. Older versions need the
        // deprecated method name.
        if (Build.VERSION.SDK_INT >= 16) {
            obs.removeOnGlobalLayoutListener(this);
        } else {
            obs.removeGlobalOnLayoutListener(this);
        }
    }
}
