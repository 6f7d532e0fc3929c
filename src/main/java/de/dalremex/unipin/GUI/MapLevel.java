/*
 * Holds one named map level and its tile grid size at each zoom. The constructor that takes nodes
 * derives widths and heights from TileBounds entries. The getters then look a size up by zoom 16
 * to 22, either for the current level or for a given zoom, and return -1 for any other value.
 */
package de.dalremex.unipin.GUI;

import de.dalremex.unipin.Main.MapScrollApplication;

import java.util.ArrayList;

public final class MapLevel {
    /**
     * Seven slots, one per zoom 16 to 22 as the getters map them; a slot whose zoom has no bounds
     * entry stays 0.
     */
    private int[] widths = new int[7], heights = new int[7];
    public String name;
    public int level, offset;
    public ArrayList nodes;
    public boolean hasNodes;

    public MapLevel(String name) {
        this.name = name;
        // Level -1 falls to the default case, so getWidth and getHeight return -1 for a level
        // built without nodes.
        level = -1;
        offset = -100;
        nodes = null;
        hasNodes = false;
    }

    public MapLevel(String name, ArrayList nodes) {
        this.name = name;
        // Starts at zoom 20, so getWidth reads slot 4 until level is changed.
        level = 20;
        offset = 0;
        this.nodes = nodes;
        hasNodes = true;
        computeSizes();
    }

    // Tile extents per zoom level, index 0 being MapScrollApplication.MIN_LEVEL
    private void computeSizes() {
        // For slot j, only the first TileBounds with zoom MIN_LEVEL + j counts, because the break
        // skips later entries. Bounds are inclusive, so minTileX 10 and maxTileX 13 give a width
        // of 4. Every element of nodes must be a TileBounds, or the cast throws.
        for (int j = 0; j < MapScrollApplication.LEVEL_COUNT; j++)
            for (TileBounds bounds : (ArrayList<TileBounds>) nodes)
                if (bounds.zoomLevel == MapScrollApplication.MIN_LEVEL + j) {
                    widths[j] = bounds.maxTileX - bounds.minTileX + 1;
                    heights[j] = bounds.maxTileY - bounds.minTileY + 1;
                    break;
                }
    }

    public final int getWidth() {
        switch (level) {
            case 16:
                return widths[0];
            case 17:
                return widths[1];
            case 18:
                return widths[2];
            case 19:
                return widths[3];
            case 20:
                return widths[4];
            case 21:
                return widths[5];
            case 22:
                return widths[6];
            default:
                return -1;
        }
    }

    /**
     * Same mapping as getWidth, but for any zoom z instead of the current level; z = 18 returns
     * widths[2].
     */
    public final int getWidthAt(int z) {
        switch (z) {
            case 16:
                return widths[0];
            case 17:
                return widths[1];
            case 18:
                return widths[2];
            case 19:
                return widths[3];
            case 20:
                return widths[4];
            case 21:
                return widths[5];
            case 22:
                return widths[6];
            default:
                return -1;
        }
    }

    public final int getHeight() {
        switch (level) {
            case 16:
                return heights[0];
            case 17:
                return heights[1];
            case 18:
                return heights[2];
            case 19:
                return heights[3];
            case 20:
                return heights[4];
            case 21:
                return heights[5];
            case 22:
                return heights[6];
            default:
                return -1;
        }
    }

    public final int getHeightAt(int z) {
        switch (z) {
            case 16:
                return heights[0];
            case 17:
                return heights[1];
            case 18:
                return heights[2];
            case 19:
                return heights[3];
            case 20:
                return heights[4];
            case 21:
                return heights[5];
            case 22:
                return heights[6];
            default:
                return -1;
        }
    }
}
