/*
 * Handles the chat's send action by wrapping the input text in a SENT message with UNSENT status.
 * It hands the message to ChatService through the SendChatMessage broadcast, which the service
 * registers for in onCreate.
 */
package de.dalremex.unipin.Social.Chat;

import android.content.Intent;
import android.view.View;

/**
 * Sends the entered text to the chat service.
 */
final class ChatSendListener implements View.OnClickListener {

    final ChatActivity activity;

    ChatSendListener(ChatActivity a) {
        activity = a;
    }

    /**
     * Unless the input field is empty, broadcasts its text as a chat message,
     * shows the message in the chat and clears the input field.
     */
    @Override
    public final void onClick(View v) {
        String text = activity.inputField.getText().toString();
        if (text.equals(""))
            return;

        ChatMessage message = new ChatMessage(activity.inputField.getText().toString(), activity.userName,
                activity.friendNameHash, MessageDirection.SENT, MessageStatus.UNSENT);

        Intent intent = new Intent("de.dalremex.unipin.Chat.SendChatMessage");
        intent.putExtra("de.dalremex.unipin.ChatMessage", message);
        activity.sendBroadcast(intent);

        // The message is shown at once with UNSENT status, without waiting for the service to
        // report a result, and the input is cleared only after that.
        activity.addMessage(message);
        activity.inputField.setText("");
    }
}
