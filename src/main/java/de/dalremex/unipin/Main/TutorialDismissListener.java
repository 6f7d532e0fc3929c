package de.dalremex.unipin.Main;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/**
 * Hides the tutorial overlay and stores that choice.
 */
final class TutorialDismissListener implements View.OnClickListener{
    /** A reference to the activity */
    final IndoorNavMap map;

    /**
     * Constructor
     *
     * @param master A reference to the activity
     */
    TutorialDismissListener(IndoorNavMap master){
        map = master;
    }

    /**
     * Hides the tutorial overlay and stores that it should not be shown again
     */
    @Override
    public final void onClick(View v) {
        map.tutorialBox.setVisibility(View.GONE);
        MapScrollApplication.tutorialOverlay = false;
        // Save this preference
        SharedPreferences settings = map.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stores false so later starts do not show the overlay again.
        editor.putBoolean("de.dalremex.unipin.TutorialOverlay", MapScrollApplication.tutorialOverlay);
        editor.commit();
    }
}
