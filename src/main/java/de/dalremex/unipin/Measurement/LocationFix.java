/*
 * Plain holder for one fix: coordinates, strength and level, plus a second strength and level
 * pair. -1 and -100 mark unset values; the four-argument constructor resets the second pair to
 * them.
 */
package de.dalremex.unipin.Measurement;

public final class LocationFix
{
	public double	latitude		= -1;
	public double	longitude		= -1;
	public int	strength		= -100;
	public int	level			= -1;
	public int	altStrength		= -100;
	public int	altLevel		= -1;
	
	public LocationFix()
	{
		
	}
	public LocationFix(double _latitude, double _longitude, int _strength, int _level)
	{
		latitude = _latitude;
		longitude = _longitude;
		strength = _strength;
		level = _level;
		
		altStrength = -100;
		altLevel = -1;
	}
}
