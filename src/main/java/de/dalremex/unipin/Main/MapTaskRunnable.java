package de.dalremex.unipin.Main;

/**
 * A map update task
 */
final class MapTaskRunnable implements Runnable {
    /** A reference to the calling Timer Task*/
    final RefreshTimerTask target;

    /**
     * CTOR.
     *
     * @param master A reference to the calling Timer Task
     */
    MapTaskRunnable(RefreshTimerTask master){
        target = master;
    }

    /**
     * Run the map update
     */
    @Override
    public final void run(){
        // Refreshes the activity held by the timer task that created this runnable.
        target.activity.resetBackPressCount();
    }
}
