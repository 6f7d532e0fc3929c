/*
 * Pairs a name with a list of items held by the ItemHolder base; the no-argument constructor
 * leaves the name null.
 */
package de.dalremex.unipin.Social.Account;

import de.dalremex.unipin.Util.ItemHolder;

import java.util.ArrayList;

public final class AccountGroup extends ItemHolder {

	public AccountGroup() {
	}

	public AccountGroup(String name, ArrayList items) {
		super(items);
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	private String name;
}
