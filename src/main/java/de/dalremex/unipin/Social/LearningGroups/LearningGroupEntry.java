package de.dalremex.unipin.Social.LearningGroups;

import de.dalremex.unipin.Util.DoublePoint;
import de.dalremex.unipin.Util.IntPair;

public final class LearningGroupEntry {
	public String name;
	public DoublePoint location;
	public IntPair size;
	public int floor;
	public String description;
	public int id;
	
	
	/**
	 * Dieser Konstruktor dient zur Konstruktion von Lerngruppen-Objekten mit für die Datenbankabfrage notwendigen
	 * Default-Werten.
	 */
	public LearningGroupEntry() {
		// -1 and empty strings mark unset values. ItemActionDialogListener treats a latitude or
		// longitude of -1 as no location.
		this.name = "";
		this.location = new DoublePoint(-1D, -1D);
		this.size = new IntPair(-1, -1);
		this.floor = -1;
		this.description = "";
		this.id = -1;
	}
	
	/**
	 * Dieser Konstruktor konstruiert ein Lerngruppen-Objekt von gegebenen Daten.
	 * 
	 * @param name
	 * 			Name der Lerngruppe
	 * @param latitude
	 * 			Breitengrad der Position der Lerngruppe
	 * @param longitude
	 * 			Laengengrad der Position der Lerngruppe
	 * @param floor
	 * 			Etage der Lerngruppe
	 * @param description
	 * 			Beschreibung der Lerngruppe
	 * @param id
	 * 			ID der Lerngruppe
	 */
	public LearningGroupEntry(String name, double latitude, double longitude, int floor, String description, int id) {
		this.name = name;
		this.location = new DoublePoint(latitude, longitude);
		// Size is never given here and is always set to -1, -1.
		this.size = new IntPair(-1, -1);
		this.floor = floor;
		this.description = description;
		this.id = id;
	}
	
	
}
