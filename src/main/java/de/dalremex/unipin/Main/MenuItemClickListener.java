package de.dalremex.unipin.Main;

import android.view.MenuItem;
import android.view.View;

/**
 * Sends a click on a custom view to the activity's options item handler, as if the menu item had
 * been selected.
 */
final class MenuItemClickListener implements View.OnClickListener{
    /** A reference to the main activity*/
    final IndoorNavMap map;

    /** A reference to the options menu item*/
    private final MenuItem menuItem;

    /**
     * Constructs this listener
     *
     * @param master A reference to the main activity
     * @param mItem A reference to the options menu item
     */
    MenuItemClickListener(IndoorNavMap master, MenuItem mItem){
        map = master;
        menuItem = mItem;
    }

    /**
     * Called on click
     *
     * @param v A reference to the util view button
     */
    @Override
    public final void onClick(View v) {
        // The returned boolean is not used.
        map.onOptionsItemSelected(menuItem);
    }
}
