/*
 * Tests RouteCalculator on small hand-built graphs and LocationEstimator's room map on the shipped
 * data. planRoute gets a start and target marker named by label, so the search must find nodes by
 * name. Results are read back from routeValid, routeSteps, totalCost and errorMessage. A file
 * named no-aliases.xml is passed wherever aliases play no part.
 */
package de.dalremex.unipin.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.dalremex.unipin.Localization.LocationEstimator;
import de.dalremex.unipin.Localization.Marker;
import de.dalremex.unipin.Localization.PositionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The search and the name matching the routing dialog rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteCalculatorTest {

	/**
	 * Builds a door node whose links are indices into the array later given to RouteCalculator. A
	 * link must be listed on both ends by hand, as in node(0, "A", 1) with node(10, "B", 0). The
	 * link type and length arrays are sized to the neighbour count and left at zero.
	 */
	private static PositionInfo node(double east, String label, int... neighbours) {
		PositionInfo p = new PositionInfo();
		p.latitude = 8.7678616 + east / 68980.0;
		p.longitude = 51.708889;
		p.type = "door";
		p.label = label;
		p.links = neighbours;
		p.linkTypes = new int[neighbours.length];
		p.linkLengths = new float[neighbours.length];
		return p;
	}

	@Test
	public void unreachableStartGivesNoRoute() {
		// A and B are joined, C stands apart
		RouteCalculator router = new RouteCalculator(new PositionInfo[] {
				node(0, "A", 1), node(10, "B", 0), node(20, "C") }, new File("no-aliases.xml"));
		// C has no links, so starting there must end in the error text and a null step list rather
		// than an empty route.
		router.planRoute(new Marker(-1, -1, -100, "C"), new Marker(-1, -1, -100, "A"));
		assertFalse(router.routeValid);
		assertNull(router.routeSteps);
		assertEquals("No Route to target found", router.errorMessage);
	}

	@Test
	public void nameIsCompletedToTheClosestOne() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Rooms.xml is copied into the app's UniPIN directory so the room map can read it when the
		// model loads.
		Files.copy(new File("src/main/mapdata/Rooms.xml").toPath(),
				new File(app.getDir("UniPIN", Context.MODE_PRIVATE), "Rooms.xml").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		LocationEstimator model = new LocationEstimator();
		model.loadModel("src/main/mapdata/NavDataBase.byf");
		// the first letter counts as much as the others
		assertEquals("Tutor", model.roomMap.resolveTarget("T"));
	}

	@Test
	public void missingToiletTypeFallsBackToTheNameNotTheFirstNode() {
		// no node is a men's toilet; the name search finds the node called so
		RouteCalculator router = new RouteCalculator(new PositionInfo[] {
				node(0, "A", 1), node(10, "men_wc", 0) }, new File("no-aliases.xml"));
		router.planRoute(new Marker(-1, -1, -100, "A"), new Marker(-1, -1, -100, "men_wc"));
		assertTrue(router.routeValid);
		// A cost above 5 shows the route really crosses to the second node rather than stopping at
		// the first.
		assertTrue(router.totalCost > 5);
	}

	@Test
	public void aliasFileThatDoesNotParseGivesNoAliases() throws Exception {
		File aliases = File.createTempFile("aliases", ".xml");
		// The content stops in the middle of an attribute, so it cannot parse; the constructor
		// must still succeed and getAliases return an empty collection.
		Files.write(aliases.toPath(), "<Aliases><RoomAlias Name=".getBytes());
		RouteCalculator router = new RouteCalculator(new PositionInfo[] { node(0, "A") }, aliases);
		assertTrue(router.getAliases().isEmpty());
	}
}
