package de.dalremex.unipin.Main;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * The drawer menu animation handler
 */
final class DrawerToggle extends android.support.v4.app.a_2 {
    /** A reference to the calling activity */
    final IndoorNavMap map;

    /**
     * CTOR
     *
     * @param master The calling activity reference
     * @param activity The current activity
     * @param drawerLayout The drawer
     */
    DrawerToggle(IndoorNavMap master, Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout);
        map = master;
    }

    /**
     * Marks the drawer as open and hides the map controls.
     */
    @Override
    public final void a() {
        // The layout listeners read this flag and hide the controls while it is set.
        MapScrollApplication.drawerOpen = true;
        // Hide floor buttons and room number
        map.floorButtonsView.setVisibility(View.INVISIBLE);
        // INVISIBLE keeps the views' layout space, while the layout listeners use GONE.
        map.roomNumberView.setVisibility(View.INVISIBLE);
        map.modeToggle.setVisibility(View.INVISIBLE);
        map.getActionBar().hide();
    }

    /**
     * Marks the drawer as closed and shows the map controls again.
     */
    @Override
    public final void b() {
        MapScrollApplication.drawerOpen = false;
        // Show floor buttons and room number
        if(MapScrollApplication.localization != null || MapScrollApplication.navigationReady) {
            map.floorButtonsView.setVisibility(View.VISIBLE);
            map.roomNumberView.setVisibility(View.VISIBLE);
            map.modeToggle.setVisibility(View.VISIBLE);
            map.getActionBar().show();
        }
        // Runs in every case, so the options menu is rebuilt even when the controls stay hidden.
        map.invalidateOptionsMenu();
    }
}
