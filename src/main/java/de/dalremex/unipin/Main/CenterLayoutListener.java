package de.dalremex.unipin.Main;

import android.view.ViewTreeObserver;

/**
 * Unlike the other layout listeners, this one stays registered and centers the box again on every
 * layout pass.
 */
final class CenterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    /** A reference to the activity */
    final IndoorNavMap map;

    /**
     * Constructor
     *
     * @param master A reference to the activity
     */
    CenterLayoutListener(IndoorNavMap master){
        map = master;
    }

    /**
     * Centers the tutorial box on the map
     */
    @Override
    public final void onGlobalLayout() {
        // Integer division: a map height of 1600 and a box height of 400 give y = 600.
        map.tutorialBox.setY(map.mapView.getHeight() / 2 - map.tutorialBox.getHeight() /2);
        map.tutorialBox.setX(map.mapView.getWidth() / 2 - map.tutorialBox.getWidth() /2);
    }
}
