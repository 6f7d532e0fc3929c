package de.dalremex.unipin.Social.LearningGroups;

import de.dalremex.unipin.Util.DoublePoint;
import de.dalremex.unipin.Util.IntPair;

public final class LearningGroupEntry {
	public String name;
	public DoublePoint location;
	public IntPair pixel;
	public int floor;
	public String room;
	public int ttl;
	
	
	/**
	 * Dieser Konstruktor dient zur Konstruktion von Lerngruppen-Objekten mit für die Datenbankabfrage notwendigen
	 * Default-Werten.
	 */
	public LearningGroupEntry() {
		// -1 and empty strings mark unset values. ItemActionDialogListener treats a latitude or
		// longitude of -1 as no location.
		this.name = "";
		this.location = new DoublePoint(-1D, -1D);
		this.pixel = new IntPair(-1, -1);
		this.floor = -1;
		this.room = "";
		this.ttl = -1;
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
	 * @param room
	 * 			Raum der Lerngruppe
	 * @param ttl
	 * 			Dauer (TTL) der Lerngruppe
	 */
	public LearningGroupEntry(String name, double latitude, double longitude, int floor, String room, int ttl) {
		this.name = name;
		this.location = new DoublePoint(latitude, longitude);
		// The pixel position is not given here and starts at -1, -1.
		this.pixel = new IntPair(-1, -1);
		this.floor = floor;
		this.room = room;
		this.ttl = ttl;
	}
	
	
}
