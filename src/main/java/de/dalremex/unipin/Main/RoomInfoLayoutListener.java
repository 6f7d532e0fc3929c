package de.dalremex.unipin.Main;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import de.dalremex.unipin.R;

/**
 * Stays registered and updates text and position on every layout pass.
 */
final class RoomInfoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /** A reference to the main activity */
    final IndoorNavMap map;
    /** The y-offset */
    private final int offset;

    RoomInfoLayoutListener(IndoorNavMap master, int yOffset){
        map = master;
        offset = yOffset;
    }

    @Override
    public final void onGlobalLayout() {
        // The text only changes while a marker is selected. Otherwise the previous text stays.
        if (map.selectedMarker != null){
            TextView txtView = (TextView) map.findViewById(R.id.roomnumber_textview);
            // A null or empty room number shows the generic unknown string.
            if (map.selectedMarker.name == null || map.selectedMarker.name.equals("")){
                txtView.setText(map.getString(R.string.general_unknown));
            } else {
                txtView.setText(map.selectedMarker.name);
            }
        }
        // Position it at bottom right
        map.roomNumberView.setX(map.mapView.getWidth() - map.roomNumberView.getWidth() - 5);
        int orientation = map.getResources().getConfiguration().orientation;
        // The y offset only applies in portrait. With a map height of 1600, a view 200 high and an
        // offset of 120, y is 1270. In landscape it is 1390.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            // Put to right bottom corner
            map.roomNumberView.setY(map.mapView.getHeight() - map.roomNumberView.getHeight() - 10);
        } else {
            // Put to right bottom corner, above the y offset
            map.roomNumberView.setY(map.mapView.getHeight() - map.roomNumberView.getHeight() - offset - 10);
        }

        // Hide the view while neither localization nor navigation is available, or while the drawer is open
        if((MapScrollApplication.localization == null && !MapScrollApplication.navigationReady) || MapScrollApplication.drawerOpen){
            // This only hides the view. DrawerToggle makes it visible again.
            map.roomNumberView.setVisibility(View.GONE);
        }
    }
}
