package de.dalremex.unipin.Social.LearningGroups;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class LearningGroupsListItem implements Parcelable {
	

	/**
	 * The creator rebuilds items through the Parcel constructor, so field order must match
	 * writeToParcel.
	 */
	public static final Parcelable.Creator CREATOR = new LearningGroupsListItemCreator();
	
	private String name;

	private String room;

	private String ttl;
	
	/**
	 * The data constructor sets this to -1. The empty constructor leaves it 0, and no setter
	 * exists.
	 */
	private int index;
	
	private int color;
	
	private double latitude;
	
	private double longitude;
	
	private int floor;
	
	/**
	 * Konstruiert ein leeres LearningGroupsListItem.
	 */
	public LearningGroupsListItem() {
		
	}
	
	/**
	 * Konstruiert ein neues LearningGroupsListItem. Erzeugt ein neues
	 * LearningGroupsListItem-Objekt mit gegebenen Daten.
	 * 
	 * @param name
	 *            Name der Lerngruppe
	 * @param room 
	 * 			  Raum der Lerngruppe
	 * @param ttl
	 *            Dauer (TTL) der Lerngruppe als String
	 * @param color
	 *            Farbe des Eintrags
	 * @param latitude
	 *            latitude der Lerngruppe
	 * @param longitude
	 *            longitude der Lerngruppe
	 * @param floor
	 *            Etage der Lerngruppe
	 */
	public LearningGroupsListItem(String name, String room, String ttl, int color, 
			double latitude, double longitude, int floor) {
		// Every construction logs the group name under the ActiveAccount tag.
		Log.v("ActiveAccount", name);
		this.name = name;
		index = -1;
		this.room = room;
		this.ttl = ttl;
		this.color = color;
    	this.latitude = latitude;
    	this.longitude = longitude;
    	this.floor = floor;
	}
	
	/**
	 * Erzeugt ein neues Lerngruppen-Objekt aus einem Parcel-Objekt.
	 * 
	 * @param Parcel
	 *            {@link Parcel}-Objekt, welches die Lerngruppen-Daten enthält
	 */
	public LearningGroupsListItem(Parcel parcel) {
		// Read order must be exactly name, room, ttl, index, color, latitude, longitude,
		// floor, the same as writeToParcel. Any mismatch shifts all later fields.
		name = parcel.readString();
		room = parcel.readString();
		ttl = parcel.readString();
		index = parcel.readInt();
		color = parcel.readInt();
		latitude = parcel.readDouble();
		longitude = parcel.readDouble();
		floor = parcel.readInt();
		
	}
	
	/**
	 * Gibt den Namen der Lerngruppe zurück
	 * 
	 * @return name; Name der Lerngruppe
	 */
	public final String getName() {
		return name;
	}
	
	/**
	 * Setzt latitude der Lerngruppe
	 * 
	 * @param latitude der Lerngruppe
	 */
	public final void setLatitude(double latitude) {
		this.latitude = latitude;
		
	}
	
	/**
	 * Setzt die Etage der Lerngruppe
	 * 
	 * @param floor Etage der Lerngruppe
	 */
	public final void setFloor(int floor) {
		this.floor = floor;
		
	}

	/**
	 * Setzt den Namen der Lerngruppe
	 * 
	 * @param name
	 *            Name der Lerngruppe
	 */
	public final void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Gibt den Raum der Lerngruppe zurück
	 * 
	 * @return room: Raum der Lerngruppe
	 */
	public final String getRoom() {
		return room;
	}
	
	/**
	 * Setzt longitude der Lerngruppe
	 * 
	 * @param longitude der Lerngruppe
	 */
	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	/**
	 * setzt den Raum der Lerngruppe
	 * 
	 * @param room Raum der Lerngruppe als String
	 */
	public final void setRoom(String room) {
		this.room = room;
	}
	
	/**
	 * Gibt die Dauer (TTL) der Lerngruppe als String zurück
	 * 
	 * @return ttl: Dauer der Lerngruppe als String
	 */
	public final String getTtl() {
		return ttl;
	}
	
	/**
	 * setzt die Dauer (TTL) der Lerngruppe
	 * 
	 * @param ttl Dauer der Lerngruppe als String
	 */
	public final void setTtl(String ttl) {
		this.ttl = ttl;
	}
	
	public final int getIndex() {
		return index;
	}
	

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}
	
	public final int getColor() {
		return color;
	}
	
	/**
	 * Gibt latitude der Lerngruppe aus
	 * 
	 * @return latitude der Lerngruppe
	 */
	public final double getLatitude() {
		return latitude;	
	}

	/**
	 * Gibt longitude der Lerngruppe aus
	 * 
	 * @return longitude der Lerngruppe
	 */
	public final double getLongitude() {
		return longitude;	
	}

	/**
	 * Gibt die Etage der Lerngruppe aus
	 * 
	 * @return floor
	 */
	public final int getFloor() {
		return floor;	
	}

	/**
	 * Schreibt die Daten des LearninggroupsListItems in ein gegebenes
	 * {@link Parcel}-Objekt. Schreibt alle Felder der Lerngruppe in das
	 * gegebene Parcel-Objekt.
	 * 
	 * @param Parcel
	 *            Parcel-Objekt, in welches die Daten des ListITems geschrieben
	 *            werden sollen
	 */
	
	@Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Keep this order in step with the Parcel constructor. Adding a field means adding it at
        // the same position in both.
        parcel.writeString(name);
        parcel.writeString(room);
        parcel.writeString(ttl);
        parcel.writeInt(index);
        parcel.writeInt(color);
    	parcel.writeDouble(latitude);
    	parcel.writeDouble(longitude);
    	parcel.writeInt(floor);
        

    }

}
