/*
 * Listens for one global layout pass, places the loading view in the middle of the map view, and
 * then unregisters itself.
 */
package de.dalremex.unipin.Main;

import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * Centers the loading message on the map after one layout pass, then removes itself.
 */
final class LoadingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    /** A reference to the activity */
    final IndoorNavMap map;

    /**
     * Constructor
     *
     * @param master A reference to the activity
     */
    LoadingLayoutListener(IndoorNavMap master){
        map = master;
    }

    /**
     * Centers the loading message
     */
    @Override
    public final void onGlobalLayout() {
        // The sizes are ints, so the division truncates. A map 1080 wide with a view 401 wide
        // gives 540 - 200 = 340.
        map.loadingView.setX(map.mapView.getWidth() / 2 - map.loadingView.getWidth() / 2);
        map.loadingView.setY(map.mapView.getHeight() / 2 - map.loadingView.getHeight() / 2);

        // Without the removal, every later layout pass would move the view again. API 16 renamed
        // the remove method, hence the version branch.
        ViewTreeObserver obs = map.loadingView.getViewTreeObserver();
        if (Build.VERSION.SDK_INT >= 16) {
            obs.removeOnGlobalLayoutListener(this);
        } else {
            obs.removeGlobalOnLayoutListener(this);
        }
    }
}
