/*
 * Holds the logged-in account's name, hashes, email, friends list, chat logs and key pair as
 * public mutable fields that other code reads and writes directly. clear() returns every field to
 * its initial value, so a cleared session matches a newly built one.
 */
package de.dalremex.unipin.Social.Account;

import java.security.Key;
import java.util.ArrayList;

/**
 * Representation of an account session.
 */
public final class AccountSession {

	/**
	 * Gives friends a fresh empty list instead of emptying the old one, so code still holding the
	 * old list keeps its entries.
	 */
	public void clear() {
		username = "";
		usernameHash = "";
		passwordHash = "";
		email = "";
		encryptedEmail = "";
		friends = new ArrayList();
		this.chatLogs = null;
		this.unsentChatLogs = null;
		this.publicKey = null;
		this.privateKey = null;
	}

	public String username = "";
	public String usernameHash = "";
	public String passwordHash = "";
	public String email = "";
	public String encryptedEmail = "";
	public ArrayList friends = new ArrayList();
	public ArrayList chatLogs = null;
	public ArrayList unsentChatLogs = null;
	public Key publicKey = null;
	public Key privateKey = null;
}
