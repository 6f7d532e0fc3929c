package de.dalremex.unipin.Main;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import de.dalremex.unipin.R;

/**
 * The drawer menu animation handler
 */
final class DrawerToggle extends ActionBarDrawerToggle {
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
        super(activity, drawerLayout, R.drawable.ic_drawer, R.string.navdrawer_open, R.string.navdrawer_close);
        map = master;
    }

    /**
     * Marks the drawer as open and hides the map controls.
     */
    @Override
    public final void onDrawerOpened(View drawerView) {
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
    public final void onDrawerClosed(View drawerView) {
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
