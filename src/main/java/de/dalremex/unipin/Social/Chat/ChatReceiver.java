/*
 * Listens, on behalf of an open ChatActivity, for the new-message broadcasts that ChatService
 * sends after a fetch. A message is added to the activity only if its recipientName equals the
 * activity's friend hash or its user name. Other actions and missing messages are ignored.
 */
package de.dalremex.unipin.Social.Chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class ChatReceiver extends BroadcastReceiver {

    ChatReceiver(ChatActivity a) {
        activity = a;
    }

    final ChatActivity activity;


    /**
     * Shows new chat messages broadcast by the ChatService if they belong to the open chat.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.v(activity.logTag, "Receiving broadcast: " + intent.getAction());
        if(intent.getAction().equals("de.dalremex.unipin.Chat.NewChatMessage")){

            ChatMessage message = intent.getParcelableExtra("de.dalremex.unipin.ChatMessage");

            if(message != null){
                if(message.recipientName.equals(activity.friendNameHash) ||
                        message.recipientName.equals(activity.userName)) {
                    activity.addMessage(message);
                }
            }
        }
    }

}
