package de.dalremex.unipin.Main;

import android.view.View;

/**
 * Moves the map one floor down and stops at level -3.
 */
final class ZoomOutClickListener implements View.OnClickListener{
    /** A reference to the main activity*/
    final IndoorNavMap map;

    /**
     * Constructs this listener
     *
     * @param master A reference to the main activity
     */
    ZoomOutClickListener(IndoorNavMap master){
        map = master;
    }

    /**
     * Called on click - update the map floor level and redraw the map
     *
     * @param v A reference to the util view button
     */
    @Override
    public final void onClick(View v) {
        // Ignore clicks while the button is disabled or the bottom floor is shown
        if (!map.floorDownButton.isClickable() || (MapScrollApplication.currentLevel.offset == -3)) {
            // Level -3 is the lowest floor, so the level never goes below -3.
            return;
        }
        // Deactivate the button until the new level is set
        map.floorDownButton.setClickable(false);
        // Stop the automatic localization
        map.stopAutoLocalization();
        // Decrease the floor level
        map.setFloorLevel(MapScrollApplication.currentLevel.offset - 1);

        // Redraw
        map.mapView.requestRedraw();

        // All steps run within this click call, so the button is enabled again before the next
        // click is handled.
        map.floorDownButton.setClickable(true);


    }
}
