/*
 * Tells whether a message was received or sent; the adapter and loadChatLog choose by it.
 */
package de.dalremex.unipin.Social.Chat;

/**
 * Defines if the message is sent or received.
 */
public enum MessageDirection {
	RECEIVED, SENT, UNKNOWN
}
