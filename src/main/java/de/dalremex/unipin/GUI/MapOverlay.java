/*
 * Holds a map marker's label, icon, screen bounds and a paint set to alpha 175 of 255, so whatever
 * is drawn with it comes out partly transparent.
 */
package de.dalremex.unipin.GUI;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

public final class MapOverlay {
    public String label;
    public Bitmap icon;
    public Rect bounds;
    public Paint paint;

    public MapOverlay() {
        label = "";
        icon = null;
        bounds = new Rect();
        paint = new Paint();
        paint.setAlpha(175);
    }

    public MapOverlay(String label, Bitmap icon) {
        this.label = label;
        this.icon = icon;
        bounds = new Rect();
        paint = new Paint();
        paint.setAlpha(175);
    }
}
