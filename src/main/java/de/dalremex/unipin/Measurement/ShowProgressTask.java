/*
 * Shows the progress bar and disables the start button when a measurement starts;
 * ShowCancelButtonTask, posted right after, enables the button again as Cancel.
 */
package de.dalremex.unipin.Measurement;

import android.view.View;

final class ShowProgressTask implements Runnable
{
        final WLANDataAssemblerActivity	activity;

        ShowProgressTask(WLANDataAssemblerActivity _activity)
        {
                activity = _activity;
        }

        @Override
        public final void run()
        {
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.startButton.setEnabled(false);

        }

}
