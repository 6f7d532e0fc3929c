/*
 * Tells whether a message reached the server; sendToServer sets SENT on success.
 */
package de.dalremex.unipin.Social.Chat;

/**
 * Defines if a message is already sent to server or not.
 */
public enum MessageStatus {
	UNSENT, SENT, UNKNOWN
}
