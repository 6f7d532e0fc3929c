package de.dalremex.unipin.Main;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Places the mode switch once after a layout pass, then removes itself.
 */
final class ZoomControlLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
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
    ZoomControlLayoutListener(IndoorNavMap master, int yOffset){
        map = master;
        offset = yOffset;
    }

    /**
     * Positions the mode switch at the top right
     */
    @Override
    public final void onGlobalLayout() {
        Log.v(IndoorNavMap.logTag, "Switch onGlobalLayout()");
        // 5 px margin from the right edge. A map width of 1080 and a switch width of 200 give x =
        // 875.
        map.modeToggle.setX(map.mapView.getWidth() - map.modeToggle.getWidth() - 5);
        // 5 px below the given y offset.
        map.modeToggle.setY(offset + 5);
        // Hide the switch while neither localization nor navigation is available, or while the drawer is open
        if((MapScrollApplication.localization == null && !MapScrollApplication.navigationReady) || MapScrollApplication.drawerOpen){
            // This only hides the switch. Making it visible again is left to other code.
            map.modeToggle.setVisibility(View.GONE);
        }

        ViewTreeObserver obs = map.modeToggle.getViewTreeObserver();
        // removeOnGlobalLayoutListener exists only from API 16 on. Older versions need the
        // deprecated method name.
        if (Build.VERSION.SDK_INT >= 16) {
            obs.removeOnGlobalLayoutListener(this);
        } else {
            obs.removeGlobalOnLayoutListener(this);
        }
    }
}
