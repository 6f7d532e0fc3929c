/*
 * Copies each checkbox change into its SelectableFriendItem, so the selection survives row
 * recycling and can be read when the selected friends are deleted.
 */
package de.dalremex.unipin.Friends;

import android.widget.CompoundButton;

final class RemoveFriendCheckListener implements CompoundButton.OnCheckedChangeListener
{
	private final SelectableFriendItem friendItem;
	final RemoveFriendAdapter adapter;

    RemoveFriendCheckListener(RemoveFriendAdapter adapter, SelectableFriendItem item)
    {
    	this.adapter = adapter;
        friendItem = item;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
    	this.friendItem.setChecked(isChecked);
    }
}
