package de.dalremex.unipin.Social.Account;

import java.security.Key;
import java.util.ArrayList;

/**
 * Representation of an account session.
 */
public final class AccountSession {

	public void clear() {
		username = "";
		password = "";
		email = "";
		avatarUrl = "";
		token = "";
		friends = new ArrayList();
		this.pendingRequests = null;
		this.blockedUsers = null;
		this.publicKey = null;
		this.privateKey = null;
	}

	public String username = "";
	public String password = "";
	public String email = "";
	public String avatarUrl = "";
	public String token = "";
	public ArrayList friends = new ArrayList();
	public ArrayList pendingRequests = null;
	public ArrayList blockedUsers = null;
	public Key publicKey = null;
	public Key privateKey = null;
}
