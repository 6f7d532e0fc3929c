package de.dalremex.unipin.Main;

import android.util.Log;

/**
 * Retries the login every 10 seconds until it succeeds, loggedIn becomes true, or the thread is
 * interrupted.
 */
final class AutoLoginThread extends Thread {
    final MapScrollApplication application;
    String username;
    String password;

    public AutoLoginThread (MapScrollApplication context, String userName, String userPass) {
        application = context;
        username = userName;
        password = userPass;
    }

    /**
     * Tries to log in every 10 seconds.
     * Exits if the Thread gets interrupted or the user is logged in.
     */
    @Override
    public final void run() {
        while(!isInterrupted() && !MapScrollApplication.loggedIn) {
            Log.v(MapScrollApplication.logTag, "Trying automated login...");

            if (application.login(username, password, null)) {
                Log.v(MapScrollApplication.logTag, "Automated login successful");
                // Sets the flag so the sleep below throws at once and the loop ends.
                interrupt();
            }

            // Go to sleep for 10 seconds
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                // Restores the flag cleared by the exception so the loop condition stops.
                interrupt();
            }
        }
    }
}
