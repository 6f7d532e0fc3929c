package de.dalremex.unipin.Main;

import android.os.Process;
import android.util.Log;

/**
 * This Thread periodically lets the activity check for updates
 * until a check succeeds.
 */
final class UpdateCheckThread extends Thread {
    /** The activity reference */
    final IndoorNavMap map;
    /** A flag indicating whether the Thread is currently running */
    boolean running = false;

    /**
     * Standard Constructor
     *
     * @param master A reference to the activity
     */
    UpdateCheckThread(IndoorNavMap master) {
        map = master;
    }

    /**
     * Checks for updates every 10 seconds.
     * Exits if the Thread gets interrupted or a check succeeds.
     */
    @Override
    public final void run() {
        // Background priority keeps the periodic checks from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while(!isInterrupted()) {
            Log.v("IndoorNavMap", "UpdateCheckThread running");
            running = true;

            if (map.checkForUpdates()) {
                // With the flag set, the sleep below throws at once. The catch sets the flag
                // again, which ends the loop.
                interrupt();
            }

            // Go to sleep for 10 seconds
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                // The exception clears the interrupt flag. Setting it again lets the loop
                // condition see the stop.
                interrupt();
            }
        }
        running = false;
    }
}
