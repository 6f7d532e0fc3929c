package de.dalremex.unipin.Measurement;

import de.dalremex.unipin.R;

/**
 * Sets the text and the enabled status of the start button
 * on the assembler activity of the WDA back to normal after
 * the scans are completed.
 *
 * @see WLANDataAssemblerActivity#handler
 */
final class EnableStartButtonTask implements Runnable
{
    final WLANDataAssemblerActivity activity;
    
    EnableStartButtonTask(WLANDataAssemblerActivity _activity)
    {
            activity = _activity;
    }

    @Override
    public final void run()
    {
            // Posted after every run, completed or cancelled. It undoes ShowCancelButtonTask.
            activity.startButton.setText(R.string.general_start);
            activity.startButton.setEnabled(true);

    }

}
