package de.dalremex.unipin.Util;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.File;

/**
 * Handles a tap in the FileDialog list. A directory closes this dialog and shows the browser
 * again, while any other entry goes to fireFileSelectedEvent.
 */
final class FolderItemClickListener implements android.content.DialogInterface.OnClickListener
{
    final FileDialog browser;
    private final Activity activity;

    FolderItemClickListener(FileDialog browser, Activity activity)
    {
        this.browser = browser;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i)
    {
        String s = browser.entries[i];
        File file = browser.getChosenFile(s);
        if(file.isDirectory())
        {
            browser.setCurrentDirectory(file);
            // The dialog is closed before show() so that only the new one stays on screen.
            dialog.cancel();
            dialog.dismiss();
            browser.show(activity);
        } else
        {
            browser.fireFileSelectedEvent(file);
        }
    }
}
