/*
 * Pairs a friend's name with the raw list of messages exchanged with them; ChatService keeps one
 * per friend for sent and received messages and one for unsent ones.
 */
package de.dalremex.unipin.Social.Chat;

import java.util.ArrayList;

/**
 * A ChatLog contains chat messages to a specific friend.
 * @see ChatMessage
 */
public final class ChatLog {

    public ArrayList messages;
    public String friendName;

    /**
     * Prepare Chat Log between two users.
     * @param friend Friend a Chat Log should be established with
     * @param list Related chat messages between user and friend
     */
    public ChatLog(String friend, ArrayList list) {
        friendName = friend;
        messages = list;
    }

}
