/*
 * Re-enables an options menu item; MenuRefreshTask posts it to the UI handler once the route has
 * been recomputed.
 */
package de.dalremex.unipin.Main;

import android.view.MenuItem;

final class EnableMenuItemTask implements Runnable {
    /** the parent refresh task */
    final MenuRefreshTask parent;
    /** the options menu item */
    private final MenuItem menuItem;

    EnableMenuItemTask(MenuRefreshTask menuRefreshTask, MenuItem item){
        parent = menuRefreshTask;
        menuItem = item;
    }

    public final void run(){
        menuItem.setEnabled(true);
    }
}
