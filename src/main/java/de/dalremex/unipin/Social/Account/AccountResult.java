/*
 * Holds a public name beside an ItemHolder item list, so a list can be passed around with a name
 * that identifies it.
 */
package de.dalremex.unipin.Social.Account;

import de.dalremex.unipin.Util.ItemHolder;

import java.util.ArrayList;

/**
 * Named holder of a list of items.
 */
public final class AccountResult extends ItemHolder {
	
	/**
	 * Starts with an empty name, unlike AccountGroup, whose no-argument constructor leaves its
	 * name null.
	 */
	public AccountResult() {
		this.name = "";
	}
	/**
	 * Creates a new AccountResult.
	 * @param name A name used for identification.
	 * @param results The list of items.
	 */
	public AccountResult(String name, ArrayList results) {
		// Assigns the inherited items field directly instead of passing the list to the base
		// constructor, so the caller's list object itself is kept.
		this.items = results;
		this.name = name;
	}
	public String name;
}
