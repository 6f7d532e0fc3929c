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
            map.optionsMenu.findItem(R.id.action_video).setVisible(MapScrollApplication.videoAvailable);
        }
        TextView txtView = (TextView) map.findViewById(R.id.route_textview);

        // Show the distance of the last fix, if it is valid
        if (MapScrollApplication.localization != null && MapScrollApplication.localization.roomMap.routeValid){
            // The cast truncates to whole meters, so 12.8 shows as "12[m]".
            txtView.setText(new StringBuilder(String.valueOf(String.valueOf((int) MapScrollApplication.localization.roomMap.distanceToTarget))).append("[m]").toString());
        } else {
            txtView.setText("");
        }

        // Focus routepoint
        IntPair startPt = map.geoToPixelNoOffset(new DoublePoint(MapScrollApplication.startMarker.longitude, MapScrollApplication.startMarker.latitude));
        MapScrollApplication.currentLevel.offset = MapScrollApplication.startMarker.floor;
        map.setFloorLevel(MapScrollApplication.startMarker.floor);
        // Subtracting the cell offset and half the view size puts the route point in the center of
        // the view. A point at 2000, offset 0 and width 1080 gives 1460.
        map.mapView.gestureListener.startFling(startPt.row - CellMapSurfaceView.getCellOffsetX() - (map.mapView.getWidth() / 2), startPt.col - CellMapSurfaceView.getCellOffsetY() - (map.mapView.getHeight() / 2), "NoTouch");
    }
}
