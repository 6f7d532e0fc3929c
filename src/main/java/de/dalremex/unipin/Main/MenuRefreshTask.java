/*
 * Recomputes the route, then has the UI handler re-enable the menu item and asks the map view to
 * redraw.
 */
package de.dalremex.unipin.Main;

import android.view.MenuItem;

final class MenuRefreshTask implements Runnable {

    final IndoorNavMap map;
    private final MenuItem menuItem;

    MenuRefreshTask(IndoorNavMap master, MenuItem mi){
        map = master;
        menuItem = mi;
    }

    public final void run() {
        map.computeRoute(null, null);
        // Posting through uiHandler lets the item be enabled on the handler's thread, whichever
        // thread runs this task.
        map.uiHandler.post(new EnableMenuItemTask(this, menuItem));
        map.mapView.requestRedraw();
    }
}
