package de.dalremex.unipin.routing;

import android.location.Location;
import android.util.Log;

import de.dalremex.unipin.Localization.Marker;
import de.dalremex.unipin.Localization.PositionInfo;
import de.dalremex.unipin.Util.IntPair;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
 * class that computes a route by running a shortest path algorithm with the positions embedded in the test area
 */
public final class RouteCalculator
{

    // variables to store embedded graph
    private PositionInfo[] nodes;

    // variables to hold computed cost values and such
    private float[] costs;
    /**
     * Walked meters from each node to the target, summed from raw edge lengths and kept apart from
     * the weighted costs.
     */
    private float[] distances;
    /**
     * Next node toward the target; following it from the start reaches the target.
     */
    private int[] predecessors;
    /**
     * Type of the edge leaving each node toward its predecessor; buildRoute turns 1 and 101 into
     * stairs, 2 and 102 into elevator.
     */
    private int[] edgeTypes;
    /**
     * Endpoints of the last search, -1 when none; used to skip a repeated search.
     */
    private int lastTargetIndex;
    private int lastStartIndex;

    // the last computed route
    public ArrayList<RouteNode> routeSteps = null;
    /**
     * Marks nodes not yet reached; buildRoute treats totals above 1e19 as no route.
     */
    private float unreachableCost = 1.e20f;

    // distance to target when route was last computed
    public float distanceToTarget;
    /**
     * True only after buildRoute succeeded for lastStartIndex and lastTargetIndex.
     */
    public boolean routeValid;

    // the actual cost to walk the last route
    public float totalCost = 0;

    // control variables to pick which kind of way to use (elevator/stairs)
    private boolean allowElevators = true;
    private boolean allowStairs = true;

    /**
     * Read by loadAliases; a missing file leaves the alias lists empty.
     */
    private File aliasFile;
    public String errorMessage = ""; // error message from route computation
	

    /**
     * Maps val linearly from [minVal, maxVal] onto [0, size * MAX_WIDTH], clamping only the top,
     * so values below minVal go negative. Val halfway, size 2, MAX_WIDTH 100 gives 100.
     */
    private static int scalePixel(double val, double minVal, double maxVal, int size, int MAX_WIDTH)
    {
        double p = (val - minVal) / (maxVal - minVal) * size * MAX_WIDTH - 0;
        if ((int) p > 0 + size * MAX_WIDTH)
            p = 0 + size * MAX_WIDTH;
        return (int) p;
    }

    // helper function to find the nearest toilet node of the given type from a specified point
    private int findNearestToilet(double x, double y, int floor, int type)
    {
        // -1 when no toilet matches, so the caller's fallbacks run.
        int index = -1;
        float distToRef = unreachableCost;

        PositionInfo pos = new PositionInfo();
        pos.floor = floor;
        pos.latitude = x;
        pos.longitude = y;

        for (int i = 0; i < nodes.length; ++i)
        {
            // Type 1 matches women_wc, 2 special_wc, 3 men_wc; only nodes labelled toilets count.
            if (nodes[i].label.compareTo("toilets") == 0 && ((type == 1 && nodes[i].type.compareTo("women_wc") == 0) || (type == 2 && nodes[i].type.compareTo("special_wc") == 0) || (type == 3 && nodes[i].type.compareTo("men_wc") == 0)))
            {
                // check if node is near to current location
                float dist = (float) GeoDistance.distance(nodes[i], pos);
                if (dist < distToRef)
                {
                    distToRef = dist;
                    index = i;
                }
            }
        }
        return index;
    }

    // compute edit distance between given strings
    private static int editDistance(String str, String str2)
    {
        // d1 holds the previous row and d0 the current one; insert, delete and substitute each
        // cost 1, so "ab" against "ac" gives 1. Entry i stands for the first i characters of str.
        int[] d0 = new int[str.length() + 1];
        int[] d1 = new int[str.length() + 1];

        int i_str2, i_str, cost;
        // initial row
        for (i_str = 0; i_str <= str.length(); ++i_str)
            d1[i_str] = i_str;

        for (i_str2 = 1; i_str2 <= str2.length(); ++i_str2)
        {
            d0[0] = i_str2;
            for (i_str = 1; i_str <= str.length(); ++i_str)
            {
                if (str.charAt(i_str - 1) == str2.charAt(i_str2 - 1))
                    d0[i_str] = d1[i_str - 1];
                else
                {
                    cost = d1[i_str - 1] + 1;

                    if (d1[i_str] + 1 < cost)
                        cost = d1[i_str] + 1;
                    if (d0[i_str - 1] + 1 < cost)
                        cost = d0[i_str - 1] + 1;
                    d0[i_str] = cost;
                }
            }

            // The current row becomes the previous row for the next character of str2.
            for (i_str = 0; i_str <= str.length(); ++i_str)
                d1[i_str] = d0[i_str];
        }
        return d1[str.length()];
    }

    /**
     * Queue entry: a node index with the cost it had when queued.
     */
    private class QueueNode
    {
        float cost;     // the value of this node, in other words, the cost to get to this node
        int index;      // the index of the node it represents

    }

    public static Comparator comparator = new NodeComparator();

    private static final class NodeComparator implements Comparator<QueueNode>
    {

        /**
         * Higher node index is polled first; the cost field takes no part in the order.
         */
        public final int compare(QueueNode x, QueueNode y)
        {
            return y.index - x.index;
        }
    }

    // compute the shortest path values towards the given target
    private void computeRoute(int startIndex, int targetIndex)
    {
        // update the distance to target

        if (startIndex >= 0 && targetIndex >= 0)
        {
            double dd = GeoDistance.distance(nodes[startIndex], nodes[targetIndex]);
            double df = (nodes[startIndex].floor - nodes[targetIndex].floor);
            // Each floor counts as 4 m on top of the ground distance: dd 30 and one floor give
            // sqrt(900 + 16), about 30.27.
            distanceToTarget = (float) Math.sqrt(dd * dd + df * df * 16.0);
        }
        // Same endpoints and a valid route: the stored costs still hold, so only the step list is
        // rebuilt.
        if (startIndex == lastStartIndex && targetIndex == lastTargetIndex && routeValid)
        {
            // no recomputation of the costs necessary
            routeValid = buildRoute(startIndex, targetIndex);
            return;
        }

        // The search runs from the target outward: an edge stored at node u toward v is walked
        // from v to u, so predecessors[v] = u is the next step toward the target.
        if (startIndex >= 0 && targetIndex >= 0)
        {
            // first reset the currently stored  route
            resetRoute();

            // update this target's values
            costs[targetIndex] = 0.0f;
            distances[targetIndex] = 0.0f;

            // Priority Queue to store nodes with their cost
            Queue priorityQueue = new PriorityQueue(30, comparator);
            QueueNode qn = new QueueNode();
            qn.cost = 0.0f;
            qn.index = targetIndex;
            priorityQueue.add(qn);


            while (priorityQueue.size() > 0)
            {
                QueueNode currentNode = (QueueNode) priorityQueue.poll();
                for (int i = 0; i < nodes[currentNode.index].links.length; ++i)
                {
                    int connectionIndex = nodes[currentNode.index].links[i];
                    float pathCost = 0;
                    // linkLengths[i] is the length of the edge in meters. Disallowed stairs or
                    // elevators only cost more and stay usable; a 4 m type 2 edge costs 6 when
                    // allowed and 206 when not.
                    switch (nodes[currentNode.index].linkTypes[i])
                    {
                        case 100:
                            pathCost = 500.0f + nodes[currentNode.index].linkLengths[i];
                            break;
                        case 101:
                            pathCost =  allowStairs ? 50 : 150.0f;
                            break;
                        case 102:
                            pathCost = allowElevators ? 300 + 1.5f * nodes[currentNode.index].linkLengths[i] : 500 + 1.5f * nodes[currentNode.index].linkLengths[i];
                            break;
                        case 1:
                            pathCost = allowStairs ? 3.0f : 50.0f;
                            break;
                        case 2:
                            pathCost = allowElevators ? 1.5f * nodes[currentNode.index].linkLengths[i] : 200.0f + 1.5f * nodes[currentNode.index].linkLengths[i];
                            break;
                        default:
                            pathCost = nodes[currentNode.index].linkLengths[i];
                            break;
                    }
					
					pathCost += costs[currentNode.index];

                    // A node is queued again each time its cost drops, so the results do not
                    // depend on the order in which the queue yields nodes.
                    if (pathCost < costs[connectionIndex])
                    {
                        costs[connectionIndex] = pathCost;
                        // Raw meters, not the weighted cost, so totalCost reports walking length.
                        distances[connectionIndex] = distances[currentNode.index] + nodes[currentNode.index].linkLengths[i];
                        predecessors[connectionIndex] = currentNode.index;
                        edgeTypes[connectionIndex] = nodes[currentNode.index].linkTypes[i];
                        QueueNode childNode = new QueueNode();
                        childNode.cost = costs[connectionIndex];
                        childNode.index = connectionIndex;
                        priorityQueue.add(childNode);
                    }
                }
            }
            // update route with the current settings
            routeValid = buildRoute(startIndex, targetIndex);
            // Stored only after a full search, so the cache check above matches these costs.
            lastTargetIndex = targetIndex;
            lastStartIndex = startIndex;
        }
        else
        {
            // reset the stored values
            lastTargetIndex = -1;
            lastStartIndex = -1;
            routeValid = false;

            // report which point is unknown
            errorMessage = startIndex < 0 ? "Unknown start point" : errorMessage;
            errorMessage = targetIndex < 0 ? "Unknown target point" : errorMessage;
            errorMessage = startIndex < 0 && targetIndex < 0 ? "Unknown start and target points" : errorMessage;
        }
    }


    // helper function to find the nearest node from a specified point
    private int findNearestNode(double x, double y, int floor)
    {
        // Never -1: index 0 is kept when no node is closer than unreachableCost, even with an
        // empty node array.
        int index = 0;
        float distToRef = unreachableCost;

        PositionInfo pos = new PositionInfo();
        pos.floor = floor;
        // x goes into latitude and y into longitude; callers pass the Marker longitude as x.
        pos.latitude = x;
        pos.longitude = y;

        for (int i = 0; i < nodes.length; ++i)
        {
            // check if node is near to current location
            float dist = (float) GeoDistance.distance(nodes[i], pos);
            if (dist < distToRef)
            {
                distToRef = dist;
                index = i;
            }
        }
        return index;
    }

    // helper function to find node given the room
    private int findNodeIndex(String nodeName)
    {
        // Exact label match: a node tagged door is returned at once, otherwise the last match, or
        // -1 when none matches.
        int index = -1;
        // search for a node with this name
        for (int i = 0; i < nodes.length; ++i)
        {
            if (nodeName.compareTo(nodes[i].label) == 0)
            {
                if (nodes[i].type.compareTo("door") == 0)
                    return i;
                index = i;
            }
        }
        return index;
    }

    private boolean buildRoute(int startIndex, int targetIndex)
    {
        boolean success = false;

        routeSteps = new ArrayList<>();
        // Walked meters from start to target from the last search.
        totalCost = distances[startIndex];

        // Unreached nodes keep unreachableCost in costs; distances is never reset.
        if (costs[startIndex] > 1.e19f)
        {
            routeSteps = null;
            errorMessage = "No Route to target found";
        }
        else
        {
            int counter = 0;
            int prevIndex = -1;
            // The walk is capped at nodes.length steps because unreached nodes keep predecessor 0
            // and a cycle would never reach the target.
            while (startIndex != targetIndex && counter < nodes.length)
            {

                Marker m = new Marker();

                m.floor = nodes[startIndex].floor;
                // Marker axes are the reverse of PositionInfo; planRoute swaps them back when
                // looking up nodes.
                m.latitude = nodes[startIndex].longitude;
                m.longitude = nodes[startIndex].latitude;

                RouteNode rn = new RouteNode(m);
                rn.valid = nodes[startIndex].valid;

                // The flag goes on the step whose outgoing edge is stairs or elevator.
                switch (edgeTypes[startIndex])
                {
                    case 1:
                        rn.stairs = true;
                        break;
                    case 101:
                        rn.stairs = true;
                        break;
                    case 2:
                        rn.elevator = true;
                        break;
                    case 102:
                        rn.elevator = true;
                        break;
                    default:
                        break;
                }

                routeSteps.add(rn);
                prevIndex = startIndex;
                startIndex = predecessors[prevIndex];
                counter++;
            }
            // The target has no outgoing edge, so it is appended after the walk.
            if (targetIndex >= 0)
            {
                Marker sc = new Marker();
                sc.floor = nodes[targetIndex].floor;
                sc.latitude = nodes[targetIndex].longitude;
                sc.longitude = nodes[targetIndex].latitude;

                RouteNode rn = new RouteNode(sc);
                rn.valid = nodes[targetIndex].valid;
                routeSteps.add(rn);
            }
            // Hitting the cap discards the list and leaves routeSteps null.
            if (counter >= nodes.length)
            {
                routeSteps.clear();
                routeSteps = null;

                errorMessage = "Infinite Loop in Route detected";
            }
            else
            {
                success = true;
            }
        }
        return success;
    }

    // alias variables
    private ArrayList aliases = null;
    private ArrayList primaryNodeNames = null;

    private int findAliasNodeIndex(String aliasName)
    {
        // The first alias with this exact name decides; -1 when none matches or its room names no
        // node. aliases must be loaded, which the constructor does.
        int index = -1;

        // search for a node with this name
        for (int i = 0; i < aliases.size(); ++i)
        {
            if (((RouteAlias) aliases.get(i)).name.compareTo(aliasName) == 0)
            {
                index = findNodeIndex(((RouteAlias) aliases.get(i)).room);
                break;
            }
        }
        return index;
    }


    private void rerouteFromPosition(double x, double y, int floor)
    {
        // get the index of the node nearest to the current position
        int pos_ind = findNearestNode(x, y, floor);
        if (pos_ind >= 0)
        {
            Log.v("UNIPIN", "Update Route");

            // The target of the last route stays; after a reset it is -1 and computeRoute reports
            // an unknown target.
            computeRoute(pos_ind, lastTargetIndex);
        }
    }

    private int findClosestNode(String nodeName)
    {
        // Best node label and best alias name are found separately; an alias wins only with a
        // strictly smaller edit distance, so ties go to the node. Its room is resolved by
        // findNodeIndex, which can return -1.
        int min_distance = 9999999;
        int node_ind = 0;
        int room_ind = 0;
        int min_edist = 9999999;

        // search for a node with this name
        for (int i = 0; i < nodes.length; ++i)
        {
            String candidateName = nodes[i].label;

            // Empty names are skipped.
            if (candidateName.length() > 0)
            {
                int str_edist = editDistance(candidateName, nodeName);
                if (min_edist > str_edist)
                {
                    min_edist = str_edist;
                    node_ind = i;
                }
            }
        }

        for (int i = 0; i < aliases.size(); ++i)
        {
            String candidateName = ((RouteAlias) aliases.get(i)).name;
            if (candidateName.length() > 0)
            {
                int str_edist = editDistance(candidateName, nodeName);
                if (min_distance > str_edist)
                {
                    min_distance = str_edist;
                    room_ind = i;
                }
            }
        }

        if (min_distance < min_edist)
            node_ind = findNodeIndex(((RouteAlias) aliases.get(room_ind)).room);

        return node_ind;
    }

    private void rerouteToTarget(double x, double y, int floor)
    {
        // get the index of the new target node
        int pos_ind = findNearestNode(x, y, floor);
        if (pos_ind >= 0)
        {
            // The start of the last route stays; if none exists it is -1 and computeRoute reports
            // an unknown start.
            Log.v("UNIPIN", "Update Route");
            // since we now have a position and a target, we can search for a route
            computeRoute(lastStartIndex, pos_ind);
        }
    }

    public RouteCalculator(PositionInfo[] graphNodes, File alias)
    {
        // The array is kept as given; computeEdgeWeights writes into its linkLengths.
        nodes = graphNodes;

        // generate arrays for dynamic programming

        costs = new float[nodes.length];
        distances = new float[nodes.length];
        predecessors = new int[nodes.length];
        edgeTypes = new int[nodes.length];

        aliasFile = alias;
        // The arrays must exist before resetRoute fills them.
        resetRoute();

        // Edge lengths must be set before any search reads them.
        computeEdgeWeights();

        // Also loads aliases, which the name lookups need to be non-null.
        buildNodeNames();
    }

    private void resetRoute()
    {

        for (int i = 0; i < nodes.length; ++i)
        {
            costs[i] = unreachableCost;
            predecessors[i] = 0;
            edgeTypes[i] = 0;
        }
        routeValid = false;
        // -1 endpoints force the next computeRoute into a full search.
        lastTargetIndex = -1;
        lastStartIndex = -1;
		errorMessage = "";
    }

    private void loadAliases()
    {
        DocumentBuilderFactory dbFact = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuild = null;
        Document doc = null;

        // do not resolve external entities
        try
        {
            // Set on the factory before newDocumentBuilder so the builder made below uses them;
            // unsupported features are only logged.
            dbFact.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException e)
        {
            Log.v("RouteCalculate", "External entity features not supported");
        }

        // Created before the file check, so a missing file leaves them empty, not null.
        aliases = new ArrayList();
        primaryNodeNames = new ArrayList();
        // create document builder factory to read and parse the file
        if (aliasFile.exists())
        {
            StringBuilder fileText = new StringBuilder();

            BufferedReader reader = null;

            try
            {
                // open the file for reading
                reader = new BufferedReader(new FileReader(aliasFile));

                // read the entire file into a sb
                int c;
                while ((c = reader.read()) != -1)
                {
                    fileText.append((char) c);
                }
            }
            catch (Exception e)
            {
                Log.v("RouteCalculate", "Error reading file");

            }
            // close the file
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
                Log.v("RouteCalculate", "Error closing file");
            }

            try
            {
                docBuild = dbFact.newDocumentBuilder();
            }
            catch (ParserConfigurationException e)
            {
                Log.v("RouteCalculate", "Error during document builder alias rooms");
            }
            doc = docBuild.newDocument();

            ByteArrayInputStream inputStream = new ByteArrayInputStream(fileText.toString().getBytes());
            // parse the file and retrieve the nodes
            try
            {
                doc = docBuild.parse(inputStream);
            }
            catch (SAXException e)
            {
                Log.v("RouteCalculate", "SAX Error during builder alias rooms");
            }
            catch (IOException e)
            {
                Log.v("RouteCalculate", "IO Error during document builder alias rooms");
            }

            // A file that doesn't parse leaves the empty document: no aliases.
            if (doc.getDocumentElement() != null)
                doc.getDocumentElement().normalize();
            // Room and person aliases share one list; each element needs Name and Room attributes.
            NodeList aliasList = doc.getElementsByTagName("RoomAlias");
            int i = 0;
            for (i = 0; i < aliasList.getLength(); ++i)
            {
                RouteAlias alias = new RouteAlias(this);
                alias.name = aliasList.item(i).getAttributes().getNamedItem("Name").getTextContent();
                alias.room = aliasList.item(i).getAttributes().getNamedItem("Room").getTextContent();
                aliases.add(alias);
            }

            aliasList = doc.getElementsByTagName("PersonAlias");
            for (i = 0; i < aliasList.getLength(); ++i)
            {
                RouteAlias alias = new RouteAlias(this);
                alias.name = aliasList.item(i).getAttributes().getNamedItem("Name").getTextContent();
                alias.room = aliasList.item(i).getAttributes().getNamedItem("Room").getTextContent();
                aliases.add(alias);
            }

            // Primary nodes
            aliasList = doc.getElementsByTagName("PrimaryNodeName");
            for (i = 0; i < aliasList.getLength(); ++i)
            {
                // Primary names need only a Name attribute and are listed regardless of length.
                primaryNodeNames.add(aliasList.item(i).getAttributes().getNamedItem("Name").getTextContent());
            }
        }
    }

    private String[] nodeNames = null;
    private boolean namesBuilt = false;

    private void buildNodeNames()
    {
        // The set drops duplicates between primary names and labels; the result is sorted in
        // String natural order.
        Set<String> names = new HashSet<>();

        // Reloads aliases, replacing both lists on every call.
        loadAliases();
        for (int i = 0; i < primaryNodeNames.size(); i++)
        {
            names.add((String) primaryNodeNames.get(i));
        }
        for (int i = 0; i < nodes.length; i++)
        {
            // Labels shorter than 2 characters are left out.
            if (nodes[i].label.length() >= 2)
            {
                names.add(nodes[i].label);
            }
        }
        ArrayList<String> real_names = new ArrayList<String>(names);
        Collections.sort(real_names);

        nodeNames = new String[real_names.size()];

        for (int i = 0; i < real_names.size(); i++)
        {
            nodeNames[i] = real_names.get(i);
        }
        namesBuilt = true;
    }

    private void computeEdgeWeights()
    {
        for (int i = 0; i < nodes.length; ++i)
        {
            for (int j = 0; j < nodes[i].links.length; ++j)
            {
                // Each edge gets the GeoDistance of its two nodes, floor term included: 3 m apart
                // and one floor apart gives 7. links[j] must index into nodes.
                nodes[i].linkLengths[j] = (float) GeoDistance.distance(nodes[i], nodes[nodes[i].links[j]]);
            }
        }
    }


    public final String findNearestNodeName(double x, double y, int floor)
    {
        String name = "";
        float distToRef = unreachableCost;

        PositionInfo pos = new PositionInfo();
        pos.floor = floor;
        pos.latitude = x;
        pos.longitude = y;

        Log.v("UNIPIN", "Searching closest node from " + nodes.length + " nodes");

        for (int i = 0; i < nodes.length; ++i)
        {
            // check if node is near to current location
            float dist = (float) GeoDistance.distance(nodes[i], pos);
            // Only labels of 2 or more characters count; "" comes back when none qualifies.
            if (dist < distToRef && nodes[i].label.length() > 1)
            {
                distToRef = dist;
                name = nodes[i].label;
            }
        }

        Log.v("UNIPIN", "Searching closest node from " + nodes.length + " nodes - done");

        return name;
    }

    public final String resolveTarget(String name)
    {
        Log.v("UNIPIN", name);

        // These names pass through unchanged for planRoute to handle.
        if (name.compareTo("Aktuelle Position") == 0 ||
                name.compareTo("Ziel") == 0 ||
                name.compareTo("women_wc") == 0 ||
                name.compareTo("men_wc") == 0 ||
                name.compareTo("special_wc") == 0)
            return name;

        // check if this room can directly be found
        int pos_ind = findNodeIndex(name);
        if (pos_ind >= 0)
        {
            Log.v("UNIPIN", "Found target within normal nodes");
            // if yes, we don't need to do more
            return nodes[pos_ind].label;
        }

        // otherwise check if we can find it within the alias list
        int alias_ind = findAliasNodeIndex(name);
        if (alias_ind >= 0)
        {
            Log.v("UNIPIN", "Found target within alias");
            // An alias match returns the alias name itself, not its room.
            return name;
        }

        // if neither works, try to find the closest match within node and alias names and return that one

        int min_distance = 9999999;
        int min_edist = 9999999;
        int node_ind = 0;
        int room_ind = 0;

        // search for a node with this name
        for (int i = 0; i < nodes.length; ++i)
        {
            String candidateName = nodes[i].label;

            if (candidateName.length() > 0)
            {
                int str_edist = editDistance(candidateName, name);
                if (min_edist > str_edist)
                {
                    min_edist = str_edist;
                    node_ind = i;
                }
            }
        }

        for (int i = 0; i < aliases.size(); ++i)
        {
            String candidateName = ((RouteAlias) aliases.get(i)).name;
            if (candidateName.length() > 0)
            {
                int str_edist = editDistance(candidateName, name);
                if (min_distance > str_edist)
                {
                    min_distance = str_edist;
                    room_ind = i;
                }
            }
        }

        // Strictly smaller is required, so ties return the node label.
        if (min_distance < min_edist)
            name = ((RouteAlias) aliases.get(room_ind)).name;
        else
            name = nodes[node_ind].label;

        return name;
    }

    public final ArrayList getAliases()
    {
        return aliases;
    }

    public final void updatePixelCoordinates(double minX, double maxX, double minY, double maxY, int sizeX, int sizeY, int scaleX, int scaleY)
    {
        try
        {
            // row comes from marker.longitude on the X range, col from marker.latitude on the Y
            // range. Any exception, such as a null routeSteps, is logged and the remaining steps
            // keep their old pixels.
            for (RouteNode rn : routeSteps)
            {
                if (rn != null && rn.pixel != null)
                {

                    rn.pixel.row = scalePixel(rn.marker.longitude, minX, maxX, sizeX, scaleX);
                    rn.pixel.col = scalePixel(rn.marker.latitude, minY, maxY, sizeY, scaleY);
                }
                else if (rn != null && rn.pixel == null)
                {
                    rn.pixel = new IntPair();

                    rn.pixel.row = scalePixel(rn.marker.longitude, minX, maxX, sizeX, scaleX);
                    rn.pixel.col = scalePixel(rn.marker.latitude, minY, maxY, sizeY, scaleY);
                }
            }
        }
        catch (Exception e)
        {
            Log.v("UNIPIN", "updatePixelCoordinates failed: " + e.getMessage());
        }
    }

    /**
     * A longitude or latitude of -1.0 or floor -100 means no position, and the marker is resolved
     * by name. Node lookups take longitude first, matching the swap in buildRoute.
     */
    public final void planRoute(Marker sc, Marker tc)
    {
        // get the index of the start node
        int pos_ind = -1;
        // check if we have aa valid position for the start marker
        if (sc.longitude != -1.0 && sc.latitude != -1.0 && sc.floor != -100)
        {
            // since we have a position, we can search for the nearest node
            pos_ind = findNearestNode(sc.longitude, sc.latitude, sc.floor);
        }
        else
        {
            // we don't have a position, then we search with a special name that the node should have
            pos_ind = findNodeIndex(sc.name);
        }
        // Reached only without a start position, since findNearestNode never returns -1.
        if (pos_ind < 0)
        {
            // not found yet, so try to find within the aliases
            pos_ind = findAliasNodeIndex(sc.name);
        }
        if (pos_ind < 0)
        {
            // still not found, go find the one with the closest names
            pos_ind = findClosestNode(sc.name);
        }

        // get the index of the target node
        int pos_targetind = -1;
        // toilets are searched near the start position
        if (tc.name.compareTo("women_wc") == 0)
        {
            // Toilets are searched around the start position; without a toilet of that type the
            // later fallbacks run.
            pos_targetind = findNearestToilet(sc.longitude, sc.latitude, sc.floor, 1);
        }

        if (tc.name.compareTo("men_wc") == 0)
        {
            pos_targetind = findNearestToilet(sc.longitude, sc.latitude, sc.floor, 3);
        }

        if (tc.name.compareTo("special_wc") == 0)
        {
            pos_targetind = findNearestToilet(sc.longitude, sc.latitude, sc.floor, 2);
        }

        // Without a target position the name is tried first; with one, the nearest node is taken.
        if (pos_targetind < 0 && (tc.longitude == -1.0 || tc.latitude == -1.0 || tc.floor == -100))
        {
            // we don't have a position, then we search with a special name that the node should have
            pos_targetind = findNodeIndex(tc.name);
        }

        if (pos_targetind < 0 && tc.longitude != -1.0 && tc.latitude != -1.0 && tc.floor != -100)
        {
            // still not found, go find the closest one
            pos_targetind = findNearestNode(tc.longitude, tc.latitude, tc.floor);
        }
        if (pos_targetind < 0)
        {
            // still not found, try to find within the aliases
            pos_targetind = findAliasNodeIndex(tc.name);
        }
        if (pos_targetind < 0)
        {
            // still not found, go find the one with the closest names
            pos_targetind = findClosestNode(tc.name);
        }
        // since we now have a position and a target, we can search for a route
        computeRoute(pos_ind, pos_targetind);
    }

    public final void setRoutingOptions(boolean elevators, boolean stairs)
    {
        // Costs depend on these flags, so a change drops the cached route; unchanged flags keep
        // it.
        if (elevators != allowElevators || stairs != allowStairs)
            resetRoute();

        allowElevators = elevators;
        allowStairs = stairs;
    }

    public final boolean rerouteIfMoved(Marker cm, Marker sm)
    {
        Location pl = new Location("Marker");
        Location ml = new Location("Route");
        boolean has_changed = false;
        if (cm != null && sm != null && routeSteps != null && routeSteps.size() > 0)
        {
            pl.setLongitude(cm.longitude);
            pl.setLatitude(cm.latitude);

            ml.setLongitude(sm.longitude);
            ml.setLatitude(sm.latitude);
            // Reroutes once the marker is more than 2 m from sm or on another floor; the target
            // stays. Only runs while a route with steps exists.
            if (pl.distanceTo(ml) > 2 || cm.floor != sm.floor)
            {
                rerouteFromPosition(cm.longitude, cm.latitude, cm.floor);
                updateDisplayedRoute();
                has_changed = true;
            }
        }
        return has_changed;
    }

    public final String[] getNodeNames()
    {
        // The constructor already builds the names.
        if (!namesBuilt)
        {
            buildNodeNames();
        }
        return nodeNames;
    }

    public final void clearRoute()
    {
        // routeValid false makes the next computeRoute run a full search even for the same
        // endpoints.
        routeValid = false;
        if (routeSteps != null)
        {
            routeSteps.clear();
        }
        routeSteps = null;
    }

    public final boolean rerouteToIfMoved(Marker cm, Marker sm)
    {
        Location pl = new Location("Marker");
        Location ml = new Location("Route");
        boolean has_changed = false;
        if (cm != null && sm != null && routeSteps != null && routeSteps.size() > 0)
        {
            pl.setLongitude(cm.longitude);
            pl.setLatitude(cm.latitude);

            ml.setLongitude(sm.longitude);
            ml.setLatitude(sm.latitude);
            // Same test as rerouteIfMoved, but the marker becomes the new target and the start
            // stays.
            if (pl.distanceTo(ml) > 2 || cm.floor != sm.floor)
            {
                rerouteToTarget(cm.longitude, cm.latitude, cm.floor);
                updateDisplayedRoute();
                has_changed = true;
            }
        }
        return has_changed;
    }

    public final void updateDisplayedRoute()
    {
        try
        {
            for (int i = 0; i < routeSteps.size() - 1; i++)
            {
                RouteNode r1 = routeSteps.get(i);
                RouteNode r2 = routeSteps.get(i + 1);

                // Floor -10 is handled apart: a change to or from it flags floorChange and shows
                // the higher floor.
                if ((r1.marker.floor == -10 || r2.marker.floor == -10) && r1.marker.floor != r2.marker.floor)
                {
                    r1.floorChange = true;
                    r1.displayFloor = Math.max(r1.marker.floor, r2.marker.floor);
                }
                if (r1.marker.floor != -10 && r2.marker.floor != -10)
                {
                    // Consecutive floor changes form a run whose nodes all show its final floor:
                    // floors 0, 1, 2, 2 give nodes 0 and 1 display floor 2.
                    if (r1.marker.floor != r2.marker.floor)
                    {
                        r1.displayFloor = 0;
                        int lastFloor = routeSteps.get(i + 1).marker.floor;
                        for (int k = i; k < routeSteps.size() - 1; k++)
                        {
                            if (routeSteps.get(k).marker.floor != routeSteps.get(k + 1).marker.floor)
                                lastFloor = routeSteps.get(k + 1).marker.floor;
                            else
                                break;
                        }
                        // assign the final floor to all nodes of this floor change
                        while (r1.marker.floor != r2.marker.floor)
                        {
                            r1.displayFloor = lastFloor;
                            // Advancing i here makes the outer loop skip the run.
                            ++i;
                            r1 = routeSteps.get(i);
                            r2 = routeSteps.get(i + 1);
                        }
                    }

                }
            }
        }
        catch (Exception e)
        {
            Log.v("UNIPIN", "updateDisplayedRouteList failed:" + e.getLocalizedMessage());
        }
    }
}
