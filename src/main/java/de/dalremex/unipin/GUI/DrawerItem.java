/*
 * Holds the title, icon resource and background colour of a drawer row in public, mutable fields.
 */
package de.dalremex.unipin.GUI;

/**
 * One row of the navigation drawer, shown by DrawerAdapter.
 */
public final class DrawerItem {
	public String title;
	public int iconResource;
	public int backgroundColor;

	public DrawerItem(String title, int iconResource, int backgroundColor) {
		this.title = title;
		this.iconResource = iconResource;
		this.backgroundColor = backgroundColor;
	}
}
