/*
 * Carries one sensor reading: a WiFi scan, beacon records, a GPS fix, a computed map position with
 * floor, and a map offset. Each constructor fills one group and raises its has flag. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must change
 * together. Only hasOffset is written as such; the other flags are rebuilt from counts and
 * sentinel values.
 */
package de.dalremex.unipin.Localization;

import android.location.Location;
import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SensorInformation implements Parcelable {

    /**
     * The Parcelable framework reads this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new SensorInformationCreator();
    public List wifiList = null;
    public Boolean hasWifi = false;
    public List beaconList = null;
    public Boolean hasBeacons = false;
    public double longitude = -1.0;
    public double latitude = -1.0;
    public double accuracy = 1000.0;
    public double altitude = 0.0;
    /**
     * gpsLevel -100 means no GPS and floor -100 means no floor; the Parcel constructor derives
     * hasGps and hasFloor from these values.
     */
    public int gpsLevel = -100;
    public Boolean hasGps = false;
    public double posX = -1.0;
    public double posY = -1.0;
    public int floor = -100;
    public double score = 1000.0;
    public String label = "";
    public Boolean hasFloor = false;
    public double offsetX = 0.0;
    public double offsetY = 0.0;
    public Boolean hasOffset = false;

    public SensorInformation() {
    }

    public SensorInformation(double mapOffsetX, double mapOffsetY) {
        offsetX = mapOffsetX;
        offsetY = mapOffsetY;
        hasOffset = true;
    }

    public SensorInformation(double x, double y, int level, String node, double error) {
        posX = x;
        posY = y;
        floor = level;
        score = error;
        label = node;
        // hasFloor is not parcelled, so a position built with level -100 comes back from a Parcel
        // with hasFloor false.
        hasFloor = true;
    }

    public SensorInformation(Location location) {
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        accuracy = location.getAccuracy();
        altitude = location.getAltitude();
        // Level 0 is above the -100 sentinel, so hasGps survives a parcel round trip.
        gpsLevel = 0;
        hasGps = true;
    }

    public SensorInformation(List wlanInfo) {
        wifiList = new ArrayList();
        // Keeps the SSID, BSSID and level of each ScanResult; an empty scan still sets hasWifi.
        for (ScanResult result : (List<ScanResult>) wlanInfo)
            wifiList.add(new InfoRecord(this, result.SSID, result.BSSID, result.level));
        hasWifi = true;
    }

    public SensorInformation(Parcel in) {
        int i;
        int numResults = in.readInt();
        // A count of 0 leaves wifiList null and hasWifi false, so an empty scan sent with hasWifi
        // true arrives without it.
        if (numResults > 0) {
            wifiList = new ArrayList();
            for (i = 0; i < numResults; i++)
                wifiList.add(new InfoRecord(this, in.readString(), in.readString(), in.readInt()));
            hasWifi = true;
        }
        longitude = in.readDouble();
        latitude = in.readDouble();
        gpsLevel = in.readInt();
        accuracy = in.readDouble();
        altitude = in.readDouble();
        if (gpsLevel > -100)
            hasGps = true;
        posX = in.readDouble();
        posY = in.readDouble();
        floor = in.readInt();
        score = in.readDouble();
        label = in.readString();
        if (floor > -100)
            hasFloor = true;
        numResults = in.readInt();
        if (numResults > 0) {
            beaconList = new ArrayList();
            // Beacon fields come back in the order they were written: uuid, address, major, minor,
            // txPower.
            for (i = 0; i < numResults; i++)
                beaconList.add(new BeaconRecord(this, in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt()));
            hasBeacons = true;
        }
        if (in.readInt() > 0)
            hasOffset = true;
        else
            hasOffset = false;
        offsetX = in.readDouble();
        offsetY = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (wifiList != null) {
            out.writeInt(wifiList.size());
            for (InfoRecord record : (List<InfoRecord>) wifiList) {
                out.writeString(record.ssid);
                out.writeString(record.bssid);
                out.writeInt(record.level);
            }
        } else
            out.writeInt(0);
        out.writeDouble(longitude);
        out.writeDouble(latitude);
        out.writeInt(gpsLevel);
        out.writeDouble(accuracy);
        out.writeDouble(altitude);
        out.writeDouble(posX);
        out.writeDouble(posY);
        out.writeInt(floor);
        out.writeDouble(score);
        out.writeString(label);
        if (beaconList != null) {
            out.writeInt(beaconList.size());
            for (BeaconRecord record : (List<BeaconRecord>) beaconList) {
                out.writeString(record.uuid);
                out.writeString(record.address);
                out.writeInt(record.major);
                out.writeInt(record.minor);
                out.writeInt(record.txPower);
            }
        } else
            out.writeInt(0);
        // The flag is written as 1 or 0, and both offsets follow even when it is 0, because the
        // reader always consumes both doubles.
        if (hasOffset)
            out.writeInt(1);
        else
            out.writeInt(0);
        out.writeDouble(offsetX);
        out.writeDouble(offsetY);
    }
}
