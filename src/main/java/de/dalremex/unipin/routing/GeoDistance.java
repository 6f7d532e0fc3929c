/*
 * Estimates the distance in meters between two positions on a flat plane, and returns -1 when
 * either one is null. It scales degree differences by fixed meters-per-degree factors and adds 4 m
 * for each floor of difference.
 */
package de.dalremex.unipin.routing;

import de.dalremex.unipin.Localization.PositionInfo;

/*
 * helper class to compute distances between geo points
 */
public abstract class GeoDistance
{
    static double earthRadius = 6371000.0;
    static double metersPerDegreeLat = earthRadius * 2.0 * Math.PI / 360.0;
    static double degreesPerMeterLat = 1.0 / metersPerDegreeLat;
    /**
     * The longitude scale is computed once, from one fixed latitude, not for each point.
     */
    static double metersPerDegreeLon = earthRadius * 2.0 * Math.PI * Math.cos(Math.toRadians(51.708919525146484)) / 360.0; // multiplied by cos of latitude
    static double degreesPerMeterLon = 1.0 / metersPerDegreeLon;

    public static double distance(PositionInfo a, PositionInfo b)
    {
        double dist = -1.;

        if (a == null || b == null) return dist;

        double floorDistWeight = 4.0; // value in meters
        double floorDist = Math.abs((double) (a.floor - b.floor));

        dist = 0.;
        // The floor term is added only when both floors are -5 or higher. For example, floors 2
        // and 0 add 8 m.
        if (a.floor >= -5 && b.floor >= -5)
        {
            dist += floorDistWeight * floorDist;
        }

        double diffLat = (b.latitude - a.latitude) * metersPerDegreeLon;
        double diffLon = (b.longitude - a.longitude) * metersPerDegreeLat;
        dist += Math.sqrt(diffLat * diffLat + diffLon * diffLon);

        return dist;
    }
}
