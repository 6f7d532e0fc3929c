/*
 * Negative button of the delete-chat confirmation; it only cancels that dialog, so no delete
 * broadcast is sent.
 */
package de.dalremex.unipin.Friends;

import android.content.DialogInterface;

final class CancelDeleteListener implements DialogInterface.OnClickListener
{
    final DeleteChatClickListener outer;

    CancelDeleteListener(DeleteChatClickListener clickListener)
    {
    	this.outer = clickListener;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    	dialog.cancel();
    }
}
