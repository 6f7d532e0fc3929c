package de.dalremex.unipin.Social.LearningGroups;

/**
 * Ein Menueeintrag mit Titel, Beschreibung, Hintergrundfarbe und Symbol. Wird fuer das Menue der
 * Lerngruppen und fuer die Kontoeinstellungen verwendet.
 * 
 */
public final class LearningGroupItem {
	private String title;
	private String description;
	private int color;
	/**
	 * No caller passes an icon, so 0 stays: setImageResource(0) shows no image.
	 */
	private int icon = 0;

	public LearningGroupItem(String title, String description, int color) {
		this.title = title;
		this.description = description;
		this.color = color;
	}

	public final String getTitle() {
		return title;
	}

	public final String getDescription() {
		return description;
	}

	public final int getIcon() {
		return icon;
	}

	public final int getColor() {
		return color;
	}
}
