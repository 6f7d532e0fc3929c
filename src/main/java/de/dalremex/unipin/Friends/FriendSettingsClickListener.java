package de.dalremex.unipin.Friends;

import android.view.View;

/**
 * Opens the settings dialog for one list item. run() is called directly inside the click handler.
 */
final class FriendSettingsClickListener implements View.OnClickListener {

    // Private members
    private final FriendColorItem item;

    // Parent adapter
    final FriendsListAdapter adapter;


    // Default constructor
    FriendSettingsClickListener(FriendsListAdapter inAdapter, FriendColorItem inItem) {

        // Save adapter
        adapter = inAdapter;

        // Save item
        item = inItem;

    }


    // On click handler
    @Override
    public final void onClick(View view) {

        // Show settings dialog
        FriendSettingsDialog fs = new FriendSettingsDialog(this, item);
        fs.run();

    }

}
