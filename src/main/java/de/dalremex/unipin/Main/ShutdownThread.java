package de.dalremex.unipin.Main;

import android.util.Log;

/**
 * This Thread runs the update check and then wakes up all threads
 * waiting on the route lock.
 */
final class ShutdownThread extends Thread {
    /** A reference to the activity
     */
    final IndoorNavMap map;

    /**
     * CTOR.
     *
     * @param master The calling activity
     */
    ShutdownThread(IndoorNavMap master) {
        map = master;
    }

    /**
     * Checks for updates, notifies the waiting threads and marks the data as loaded
     */
    @Override
    public final void run() {
        // Blocks this thread. Waiting threads are only woken after the check returns.
        map.checkForUpdates();
        try {
            synchronized (IndoorNavMap.routeLock) {
                // Wakes every thread already waiting on routeLock. A thread that starts waiting
                // later is not woken by this call.
                IndoorNavMap.dataLoaded = true;
                IndoorNavMap.routeLock.notifyAll();
            }
        } catch (IllegalMonitorStateException exp){
            Log.v(IndoorNavMap.logTag, "Notify called before wait");
        }
    }
}
