/*
 * On confirmation, broadcasts a DeleteChatLog intent naming the friend by IndoorNavMap.sha256 of
 * their name, under the same extra key AddFriendOkListener uses when asking for a chat log to be
 * created.
 */
package de.dalremex.unipin.Friends;

import android.content.DialogInterface;
import android.content.Intent;

import de.dalremex.unipin.Main.IndoorNavMap;

final class DeleteChatConfirmListener implements DialogInterface.OnClickListener
{
    final DeleteChatClickListener outer;
    private final FriendColorItem friendItem;

    DeleteChatConfirmListener(DeleteChatClickListener clickListener, FriendColorItem item)
    {
    	this.outer = clickListener;
        this.friendItem = item;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    	Intent i = new Intent("de.dalremex.unipin.Chat.DeleteChatLog");
    	i.putExtra("de.dalremex.unipin.Friend.FriendnameSHA256", IndoorNavMap.sha256(friendItem.getFriend().name));
    	outer.outer.clickListener.adapter.activity.sendBroadcast(i);
        //delete chat in android
    }
}
