package de.dalremex.unipin.routing;

// an alias name and the room it refers to
public final class RouteAlias
{
	public String name;
	/**
	 * Node label this alias resolves to through findNodeIndex.
	 */
	public String room;
    final RouteCalculator route;

    public RouteAlias(RouteCalculator route_)
    {
        this.route = route_;
    }
}
