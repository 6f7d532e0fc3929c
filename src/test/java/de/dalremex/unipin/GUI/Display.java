/*
 * A SurfaceHolder for a SurfaceView in tests, which the view draws into. Each lockCanvas gives a
 * new canvas on the bitmap, or a bare canvas when there is none, and unlockCanvasAndPost records
 * it in drawn, which a test clears and then waits on. Without a bitmap getSurfaceFrame returns
 * null.
 */
package de.dalremex.unipin.GUI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The display's side of a SurfaceView's surface, which the host does not make: the view draws
 * into a bitmap (or a bare canvas without one), and the last posted canvas is kept.
 */
public final class Display implements SurfaceHolder {
	public final Bitmap bitmap;
	/**
	 * volatile so a canvas posted from another thread is seen by the thread that polls it.
	 */
	public volatile Canvas drawn;

	public Display() {
		bitmap = null;
	}

	public Display(int width, int height) {
		// Math.max keeps both sizes at least 1, since a bitmap cannot be zero wide or high, as a
		// view not yet laid out would report.
		bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
	}

	@Override public Canvas lockCanvas() { return lockCanvas(null); }
	/**
	 * The dirty rectangle is ignored; every lock covers the whole bitmap.
	 */
	@Override public Canvas lockCanvas(Rect dirty) { return bitmap == null ? new Canvas() : new Canvas(bitmap); }
	@Override public void unlockCanvasAndPost(Canvas canvas) { drawn = canvas; }
	@Override public void addCallback(Callback callback) {}
	@Override public void removeCallback(Callback callback) {}
	@Override public boolean isCreating() { return false; }
	@Override public void setType(int type) {}
	@Override public void setFixedSize(int width, int height) {}
	@Override public void setSizeFromLayout() {}
	@Override public void setFormat(int format) {}
	@Override public void setKeepScreenOn(boolean screenOn) {}
	@Override public Rect getSurfaceFrame() { return bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
	@Override public Surface getSurface() { return null; }
}
