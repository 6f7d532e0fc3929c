/*
 * Pairs a list of items with a Key and a username; the no-argument constructor leaves both null,
 * and the getters return them unchanged.
 */
package de.dalremex.unipin.Social.Account;

import de.dalremex.unipin.Util.ItemHolder;

import java.security.Key;
import java.util.ArrayList;

public final class KeyedAccountGroup extends ItemHolder {

	public KeyedAccountGroup() {
	}

	public KeyedAccountGroup(Key key, String username, ArrayList items) {
		super(items);
		this.key = key;
		this.username = username;
	}

	public final Key getKey() {
		return key;
	}
	
	public final String getUsername() {
		return username;
	}

	private Key key;
	private String username;
}
