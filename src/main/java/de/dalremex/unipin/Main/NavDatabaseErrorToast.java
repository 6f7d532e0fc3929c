package de.dalremex.unipin.Main;

import android.widget.Toast;

/**
 * Toasts need a thread with a Looper, so this has to run on the UI thread.
 */
final class NavDatabaseErrorToast implements Runnable {
    /** A reference to the calling activity */
    final IndoorNavMap map;

    /**
     * CTOR
     *
     * @param master The calling activity reference
     */
    NavDatabaseErrorToast(IndoorNavMap master) {
        map = master;
    }

    /**
     * Shows a toast telling that the database is not loaded correctly
     */
    @Override
    public final void run() {
        Toast.makeText(map.context, "UniPIN:\nError: NavDatabase not loaded", Toast.LENGTH_SHORT).show();
    }
}
