package de.dalremex.unipin.Main;

import android.widget.TextView;

import de.dalremex.unipin.GUI.CellMapSurfaceView;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.DoublePoint;
import de.dalremex.unipin.Util.IntPair;

final class RouteUpdateTask implements Runnable {
    /** A reference to the calling activity */
    final IndoorNavMap map;

    /**
     * CTOR
     *
     * @param master The calling activity reference
     */
    RouteUpdateTask(IndoorNavMap master) {
        map = master;
    }

    /**
     * Updates the video menu item and the route distance text,
     * then switches to the floor of the pending route point and scrolls the map to it
     */
    @Override
    public final void run() {
        // optionsMenu is null until the menu has been created. Before that the item update is
        // skipped.
        if (map.optionsMenu != null){
            map.optionsMenu.findItem(R.id.action_video).setVisible(MapScrollApplication.videoEnabled);
        }
        TextView txtView = (TextView) map.findViewById(R.id.route_textview);

        // Show the distance of the last fix, if it is valid
        if (MapScrollApplication.localization != null && MapScrollApplication.localization.lastFix.valid){
            // The cast truncates to whole meters, so 12.8 shows as "12[m]".
            txtView.setText(new StringBuilder(String.valueOf(String.valueOf((int) MapScrollApplication.localization.lastFix.distanceMeters))).append("[m]").toString());
        } else {
            txtView.setText("");
        }

        // Focus routepoint
        IntPair startPt = map.geoToPixelNoOffset(new DoublePoint(MapScrollApplication.pendingRoute.x, MapScrollApplication.pendingRoute.y));
        MapScrollApplication.currentFloor.floorLevel = MapScrollApplication.pendingRoute.floor;
        map.setFloorLevel(MapScrollApplication.pendingRoute.floor);
        // Subtracting the cell offset and half the view size puts the route point in the center of
        // the view. A point at 2000, offset 0 and width 1080 gives 1460.
        map.mapView.flingController.startFling(startPt.row - CellMapSurfaceView.getCellOffsetX() - (map.mapView.getWidth() / 2), startPt.col - CellMapSurfaceView.getCellOffsetY() - (map.mapView.getHeight() / 2), "NoTouch");
    }
}
