package de.dalremex.unipin.Main;

import android.view.View;

/**
 * Moves the map one floor up and stops at level 6.
 */
final class ZoomInClickListener implements View.OnClickListener{
    /** A reference to the main activity*/
    final IndoorNavMap map;

    /**
     * Constructs this listener
     *
     * @param master A reference to the main activity
     */
    ZoomInClickListener(IndoorNavMap master){
        map = master;
    }

    /**
     * Called on click - update the map floor level and redraw the map
     *
     * @param v A reference to the util view button
     */
    @Override
    public final void onClick(View v) {
        // Ignore clicks while the button is disabled or the top floor is shown
        if (!map.floorUpButton.isClickable() || (MapScrollApplication.currentLevel.offset == 6)) {
            // Level 6 is the highest floor, so the level never goes above 6.
            return;
        }
        // Deactivate the button until the new level is set
        map.floorUpButton.setClickable(false);
        // Stop the automatic localization
        map.stopAutoLocalization();
        // Increase the floor level
        map.setFloorLevel(MapScrollApplication.currentLevel.offset + 1);

        // Redraw
        map.mapView.requestRedraw();

        // All steps run within this click call, so the button is enabled again before the next
        // click is handled.
        map.floorUpButton.setClickable(true);
    }
}
