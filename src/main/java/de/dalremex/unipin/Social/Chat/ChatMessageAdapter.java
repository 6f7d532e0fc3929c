/*
 * Feeds a list of ChatMessage objects to an Android list view, one row per message, in list order.
 * Received messages use the left-side row layout and sent ones the right-side layout, and each row
 * shows only the message text. The adapter keeps the caller's list object itself rather than a
 * copy, so changes made through the public messages field show on the next refresh.
 */
package de.dalremex.unipin.Social.Chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.dalremex.unipin.Network.HttpMapClient;
import de.dalremex.unipin.R;

import java.util.ArrayList;

public final class ChatMessageAdapter extends BaseAdapter {

    private Context context;
    public ArrayList messages;

    HttpMapClient server;

    public ChatMessageAdapter(Context context, ArrayList chatmessages) {
        this.context = context;
        this.messages = chatmessages;

        // The server address is read from the app's shared preferences, with a built-in default
        // when none is stored, and the client made from it is kept in server.
        SharedPreferences prefs = context.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
        String serverAdress = prefs.getString("de.dalremex.unipin.HttpServerAddress",
                "https://chat-server.example");

        server = new HttpMapClient(serverAdress);

    }

    @Override
    public final int getCount() {
        return messages.size();
    }

    @Override
    public final Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so an id belongs to a row slot rather than to a
        // particular message.
        return position;
    }

    /**
     * Creates messages from ArrayList.
     * @see ChatMessage
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so a new row is inflated on every call. A message whose
        // direction is neither RECEIVED nor SENT gets null instead of a row.
        View chatView = null;
        // retrieve message by position from ArrayList
        ChatMessage chatMessage = (ChatMessage) messages.get(position);

        // inflate layout depending on message is received or not
        if (chatMessage.direction == MessageDirection.RECEIVED) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            chatView = inflater.inflate(R.layout.chatmessage_left, null);
        } else if (chatMessage.direction == MessageDirection.SENT) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            chatView = inflater.inflate(R.layout.chatmessage_right, null);
        } else {
            // Error: unknown message direction
            return chatView;
        }


        TextView mMessageText = (TextView) chatView
                .findViewById(R.id.chatlist_item_text);

        // display chat message text
        mMessageText.setText(chatMessage.text);

        return chatView;
    }
}
