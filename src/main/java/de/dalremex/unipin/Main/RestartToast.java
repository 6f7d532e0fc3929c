package de.dalremex.unipin.Main;

import android.widget.Toast;

final class RestartToast implements Runnable {
    /** A reference to the calling activity*/
    final IndoorNavMap map;
    /**
     * CTOR.
     *
     * @param master A reference to the calling activity
     */
    RestartToast(IndoorNavMap master) {
        map = master;
    }

    public final void run(){
        // LENGTH_LONG gives the user time to read the message before the restart continues.
        Toast.makeText(map.context, "UniPIN:\nRestart may take a moment, please wait...", Toast.LENGTH_LONG).show();
    }
}
