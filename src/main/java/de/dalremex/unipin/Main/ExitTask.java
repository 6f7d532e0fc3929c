package de.dalremex.unipin.Main;

import java.util.TimerTask;

/**
 * This Timer Task exits the system to finish the activity
 */
final class ExitTask extends TimerTask {
    /** A reference to the calling activity */
    final IndoorNavMap map;

    /** standard constructor */
    ExitTask(IndoorNavMap master){
        map = master;
    }

    /**
     * Exit the system, finishing the activity
     */
    public final void run(){
        // Ends the whole process, not just the activity. No further lifecycle callbacks run.
        System.exit(0);
    }
}
