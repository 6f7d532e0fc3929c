/*
 * Describes one 256x256 map tile by grid position, zoom, floor, state and usage data, and decodes
 * image bytes into a bitmap that it allocates only once.
 */
package de.dalremex.unipin.GUI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

public final class MapTile {
    private static final CellStatus defaultState = CellStatus.UNAVAILABLE;
    public String tag = "";
    public int tileX = -1, tileY = -1, zoomLevel = -1, floorLevel = -1;
    public CellStatus state = defaultState;
    public long timestamp;
    public Rect area;
    public boolean loaded;
    public int useCount;
    private BitmapFactory.Options decodeOptions;
    public Bitmap bitmap;

    public MapTile() {
        timestamp = System.currentTimeMillis();
        area = new Rect();
        loaded = false;
        useCount = 0;
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        decodeOptions.inMutable = true;
        decodeOptions.inJustDecodeBounds = true;
        decodeOptions.outWidth = 256;
        decodeOptions.outHeight = 256;
        // The bitmap is created once and set as inBitmap, with inMutable on, so each decode writes
        // into it rather than allocating a new one; the encoded image must fit this bitmap, or
        // BitmapFactory throws IllegalArgumentException.
        bitmap = Bitmap.createBitmap(decodeOptions.outWidth, decodeOptions.outHeight, Bitmap.Config.ARGB_8888);
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inBitmap = bitmap;
    }

    public final void decode(byte[] data, int length) {
        BitmapFactory.decodeByteArray(data, 0, length, decodeOptions);
    }
}
