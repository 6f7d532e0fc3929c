package de.dalremex.unipin.Main;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import de.dalremex.unipin.Social.Account.LoginDialog;
import de.dalremex.unipin.Social.Account.RegisterDialog;

/**
 * The listener for the drawer menu
 */
final class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    /** A reference to the calling activity */
    final IndoorNavMap map;

    /** A reference to the top-level view */
    private final IndoorNavMap navMap;

    /**
     * CTOR.
     *
     * @param master The calling activity
     * @param _navMap The top view
     */
    DrawerItemClickListener(IndoorNavMap master, IndoorNavMap _navMap) {
        map = master;
        navMap = _navMap;
    }

    /**
     * Called on item click, show the appropriate fragment
     * Two states to consider here:
     * Either user is logged in, then show something else
     * or user is not logged in, then show different items
     *
     * @param parent The view parent
     * @param view The current view
     * @param position The selected list position
     * @param id The selected list id
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Log.v(IndoorNavMap.logTag, "Drawer item clicked");

        // Here loginFailed works as a busy flag: while it is set, every drawer click is ignored.
        if(MapScrollApplication.loginFailed){
            return;
        }
        // The flag set next is cleared in this class only by the default branches. For the other
        // positions it stays set when this method returns.
        Log.v(IndoorNavMap.logTag, "Drawer item activated");
        // Disable all other clicks
        MapScrollApplication.loginFailed = true;
        // Not logged in: show login and registration
        if (!MapScrollApplication.loggedIn && !MapScrollApplication.loginInProgress) {
            // Not logged in: position 0 opens login and 1 opens registration. A login in progress
            // with nobody logged in matches neither branch, so the flag stays set.
            switch(position){
                case 0:
                    // login
                    new LoginDialog(map.context, IndoorNavMap.routeLock, map.uiHandler, navMap).run();
                    break;
                case 1:
                    // create an account
                    new RegisterDialog(map.context, IndoorNavMap.routeLock, map.uiHandler, navMap).run();
                    break;
                default:
                    // An unexpected position clears the busy flag so later clicks are handled
                    // again.
                    MapScrollApplication.loginFailed = false;
                    map.drawerLayout.closeDrawer(map.drawerContainer);
                    break;
            }
        } else if (MapScrollApplication.loggedIn) {
            // Logged in: 0 account, 1 friends, 2 learning groups, 3 logout.
            switch(position){
                case 0:
                    // Open Account Management
                    map.openAccountSettings(MapScrollApplication.activeAccount.username);
                    break;
                case 1:
                    // Show Friendlist
                    map.openFriends();
                    break;
                case 2:
                    // Open Lerngruppe Management
                    map.openLearningGroups(MapScrollApplication.activeAccount.username);
                    break;
                case 3:
                    // logout
                    // Disable AutoLogin
                    SharedPreferences settings = map.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("de.dalremex.unipin.AutoLogin", false);
                    // commit() writes synchronously. Its success result is not checked.
                    editor.commit();
                    map.logout();
                    break;
                default:
                    // An unexpected position clears the busy flag so later clicks are handled
                    // again.
                    MapScrollApplication.loginFailed = false;
                    map.drawerLayout.closeDrawer(map.drawerContainer);
                    break;
            }
        }
    }
}
