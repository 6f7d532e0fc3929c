package de.dalremex.unipin.Friends;

import android.content.Intent;
import android.view.View;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Social.Chat.ChatActivity;

/**
 * Opens ChatActivity for one friend. The partner key is the SHA-256 of the friend's name and the
 * display name is the alias. The extra keys must match what ChatActivity reads.
 */
final class FriendChatClickListener implements View.OnClickListener {

    // Private members
    private final FriendColorItem item;

    // Parent adapter
    final FriendsListAdapter adapter;


    // Default constructor
    FriendChatClickListener(FriendsListAdapter inAdapter, FriendColorItem inItem) {

        // Save adapter
        adapter = inAdapter;

        // Save item
        item = inItem;

    }


    // On click handler
    @Override
    public final void onClick(View view) {

        // Declarations
        Intent nextActivity;

        // Get next activity
        nextActivity = new Intent(adapter.context, ChatActivity.class);

        // Add chat partner key
        nextActivity.putExtra("de.dalremex.unipin.Friend.FriendnameSHA256", IndoorNavMap.sha256(item.getFriend().name));

        // Add display name
        nextActivity.putExtra("de.dalremex.unipin.Friend.Friendname", item.getFriend().alias.equals("") ? item.getFriend().name : item.getFriend().alias);

        // Start next activity
        adapter.context.startActivity(nextActivity);

    }

}
