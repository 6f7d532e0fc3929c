package de.dalremex.unipin.routing;

import de.dalremex.unipin.Localization.Marker;
import de.dalremex.unipin.Util.IntPair;

/**
 * A search node that wraps a Marker. Both constructors start with cost -100 and every flag false.
 * The no-argument constructor leaves marker null.
 */
public final class RouteNode {
	/**
	 * the "real" node this relates to
	 */
	public Marker marker;
	/**
	 * the prior routenode for backtracking
	 */
	public IntPair predecessor;
	/**
	 * closed .. indicates expanded node
	 * prematurelyExpanded .. prematurely expanded
	 * endBuffer .. puffer at end of route
	 * separator .. is separator, is not route
	 */
	public boolean closed=false, prematurelyExpanded=false, endBuffer=false, separator=false;
	/**
	 * total route cost including this
	 */
	public int cost=-100;
	/**
	 * set by RouteCalculator: video available at this node, outgoing edge is stairs / elevator,
	 * floor change ahead and the floor to show for it, position in map pixels
	 */
	public boolean valid=false, stairs=false, elevator=false, floorChange=false;
	public int displayFloor;
	public IntPair pixel;

	public RouteNode(Marker marker) { this.marker=marker; closed=false; cost=-100; }
	public RouteNode() { marker=null; closed=false; cost=-100; }

}
