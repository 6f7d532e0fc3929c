/*
 * Estimates a position from a WiFi scan, using a fingerprint model read from a binary file.
 * loadModel fills nodes (positions with floor, labels and links) and macs (per-MAC Gaussian signal
 * statistics for each node that hears that MAC). It must run before estimateLocation, because
 * reset creates the macIndex and activeNodes the estimate relies on. estimateLocation scores only
 * the nodes that share a MAC with the scan, picks the best one and publishes match statistics in
 * public fields.
 */
package de.dalremex.unipin.Localization;

import android.util.Log;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.routing.RouteCalculator;
import de.dalremex.unipin.Util.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class LocationEstimator {
    PositionInfo[] nodes;
    SampleBuffer[] macs;
    private int nodeCount, macCount;
    private HashMap macIndex;
    /**
     * Node indices as Integer, in the order they first matched; position 0 seeds the search for
     * the best node.
     */
    private List activeNodes;
    BeaconList settings = null;
    public RouteCalculator roomMap = null;
    public int visibleMacCount = 0, matchedCount = 0, unknownMacCount = 0, activeNodeCount = 0, bestNodeMacs = 0;
    public String matchSummary;
    public float matchPercent;

    public LocationEstimator() {
        settings = new BeaconList();
    }

    private static int readCount(RandomAccessFile f, int bytesPerItem) throws IOException {
        int count = f.readInt();
        // Rejects a count that is negative or needs more bytes than remain, before any array is
        // sized from it. The long cast avoids int overflow: 100,000,000 items at 32 bytes need
        // 3.2e9 bytes, which is beyond the int range.
        if (count < 0 || (long) count * bytesPerItem > f.length() - f.getFilePointer())
            throw new IOException("Invalid count " + count);
        return count;
    }

    private void reset() {
        nodeCount = 0;
        nodes = null;
        macs = null;
        macIndex = new HashMap();
        activeNodes = new ArrayList();
    }

    /**
     * Each node's score is its running log score and matchedMacs its matched MAC count. Only
     * nodes touched by the previous call are reset, since no others were changed.
     */
    public final PositionInfo estimateLocation(SensorInformation sensorInfo) {
        for (int i = 0; i < activeNodes.size(); i++) {
            nodes[((Integer) activeNodes.get(i))].score = Constants.logMinProbability;
            nodes[((Integer) activeNodes.get(i))].matchedMacs = 0.0;
        }
        activeNodes.clear();
        int bestNode = -1;
        unknownMacCount = 0;
        double bestScore = 0.0, bestMatched = 0.0, sumPriors = 0.0, x;
        for (InfoRecord record : (List<InfoRecord>) sensorInfo.wifiList) {
            try {
                Integer macId = (Integer) macIndex.get(record.bssid);
                if (macId == null) {
                    unknownMacCount++;
                    continue;
                }
                // For a known MAC, x is the level above -120 dBm, and prior is a Gaussian log
                // density with variance 25, charged to nodes that do not model this MAC. At -70
                // dBm, x = 50 and prior = logNormConstant - 50.
                x = record.level - -120.0;
                double prior = Constants.logNormConstant - x * x / 2.0 / 25.0;
                for (int i = 0; i < activeNodes.size(); i++)
                    nodes[((Integer) activeNodes.get(i))].score += prior;
                for (int k = 0; k < macs[macId].nodeIds.length; k++) {
                    int nodeId = macs[macId].nodeIds[k];
                    boolean found = true;
                    for (int i = 0; i < activeNodes.size(); i++)
                        if (((Integer) activeNodes.get(i)) == nodeId)
                            found = false;
                    // found is true when nodeId is not yet active. A new node missed the priors of
                    // all earlier known MACs, so sumPriors catches it up. An active node has just
                    // received this MAC's prior, which is taken back because the node gets the
                    // Gaussian term instead.
                    if (found) {
                        activeNodes.add(nodeId);
                        nodes[nodeId].score += sumPriors;
                    } else
                        nodes[nodeId].score -= prior;
                    x = record.level - macs[macId].means[k];
                    // absentScores is subtracted here, and absentScoreSum (the node's absentScores summed over
                    // all its MACs) is added later. The net term therefore counts only the node's
                    // MACs absent from the scan.
                    nodes[nodeId].score += macs[macId].logNorms[k] - x * x / 2.0 / macs[macId].variances[k] - macs[macId].absentScores[k];
                    nodes[nodeId].matchedMacs += 1.0;
                }
                // Added after the node loop, so a node activated by this MAC never also receives
                // this MAC's prior.
                sumPriors += prior;
            } catch (Exception e) {
            }
        }
        // If no scanned MAC is in the model, activeNodes is empty and get(0) throws
        // IndexOutOfBoundsException to the caller.
        bestNode = (Integer) activeNodes.get(0);
        // The first active node seeds both the best candidate and the log-sum-exp total x with its
        // score plus absentScoreSum.
        bestScore = nodes[bestNode].score + nodes[bestNode].absentScoreSum;
        bestMatched = nodes[bestNode].matchedMacs;
        x = bestScore;
        for (int i = 1; i < activeNodes.size(); i++) {
            int nodeId = (Integer) activeNodes.get(i);
            nodes[nodeId].score += nodes[nodeId].absentScoreSum;
            // running log-sum-exp of the node scores
            double scale = 0, delta;
            delta = x;
            if (delta < nodes[nodeId].score) {
                scale = delta;
                delta = nodes[nodeId].score;
            } else
                scale = nodes[nodeId].score;
            // delta holds the larger of the two values and scale the smaller. A gap beyond 10 adds
            // less than exp(-10), about 4.5e-5, so it is skipped, and a total below -5e9 is
            // clamped to -1e10. Otherwise, with x = -3 and a score of -5, the total becomes -3 +
            // ln(1 + e^-2), about -2.873.
            if ((scale - delta) < -10) {
                if (delta < -5e+9)
                    delta = -1e+10;
            } else
                delta += Math.log(1.0 + Math.exp(scale - delta));
            x = delta;
            // The strict comparison keeps the earlier node on a tie.
            if (nodes[nodeId].score > bestScore && nodes[nodeId].matchedMacs > 0.0) {
                bestScore = nodes[nodeId].score;
                bestMatched = nodes[nodeId].matchedMacs;
                bestNode = nodeId;
            }
        }
        visibleMacCount = sensorInfo.wifiList.size();
        activeNodeCount = activeNodes.size();
        matchedCount = (int) bestMatched;
        bestNodeMacs = nodes[bestNode].knownMacs;
        // With 5 matches at the best node, 8 scanned MACs (unknown ones included) and 12 active
        // nodes, this gives "5/8[12]" and matchPercent 62.5; these fields are set even when null
        // is returned.
        matchSummary = (int) bestMatched + "/" + sensorInfo.wifiList.size() + "[" + activeNodes.size() + "]";
        matchPercent = (100.0f * (float) bestMatched) / sensorInfo.wifiList.size();
        // A best node that matches fewer than 4 MACs is rejected and null is returned, whatever
        // its score.
        if (bestMatched < 4.0)
            bestNode = -1;
        if (bestNode >= 0) {
            return nodes[bestNode];
        } else
            return null;
    }

    public final boolean loadModel(String fileName) {
        boolean result = true;
        reset();
        RandomAccessFile f;
        try {
            f = new RandomAccessFile(fileName, "r");
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            reset();
            return false;
        }
        try {
            Log.v("UniPIN", "Reading File " + fileName + " of size " + f.length());
            // RandomAccessFile reads big-endian values. 32 bytes is the smallest node record: two
            // doubles, the floor int, two string length ints and the link count int.
            nodeCount = readCount(f, 32);
            Log.v("UniPIN", "NumNodes: " + nodeCount);
            nodes = new PositionInfo[nodeCount];
            for (int n = 0; n < nodeCount; n++) {
                nodes[n] = new PositionInfo();
                nodes[n].score = Constants.logMinProbability;
                nodes[n].matchedMacs = 0;
                nodes[n].absentScoreSum = 0;
                nodes[n].knownMacs = 0;
                nodes[n].latitude = f.readDouble();
                nodes[n].longitude = f.readDouble();
                nodes[n].floor = f.readInt();
                byte name[] = null;
                // Each string is an int length followed by that many UTF-8 bytes, so each counted
                // item is one byte.
                int len = readCount(f, 1);
                name = new byte[len];
                f.read(name, 0, len);
                nodes[n].type = new String(name, "UTF-8");
                len = readCount(f, 1);
                name = new byte[len];
                f.read(name, 0, len);
                nodes[n].label = new String(name, "UTF-8");
                // Each link is two ints, the link target and then the link type, hence 8 bytes;
                // every length is set to 1.0.
                int numSat = readCount(f, 8);
                nodes[n].links = new int[numSat];
                nodes[n].linkTypes = new int[numSat];
                nodes[n].linkLengths = new float[numSat];
                for (int m = 0; m < numSat; m++) {
                    nodes[n].links[m] = f.readInt();
                    nodes[n].linkTypes[m] = f.readInt();
                    nodes[n].linkLengths[m] = 1.0f;
                }
            }
        } catch (Exception e) {
            Log.v("UniPIN", "Load Nodes failed " + e.getMessage());
            result = false;
        }
        try {
            // 21 bytes per MAC at minimum: the 17-byte label plus its entry count int. The label
            // is the macIndex key that scan BSSIDs are looked up by.
            macCount = readCount(f, 21);
            Log.v("UniPIN", "NumMACs: " + macCount);
            macs = new SampleBuffer[macCount];
            byte name[] = new byte[17];
            for (int n = 0; n < macCount; n++) {
                f.read(name, 0, 17);
                macs[n] = new SampleBuffer();
                macs[n].label = new String(name, "UTF-8");
                macIndex.put(macs[n].label, n);
                // Each entry is a node id int plus five doubles: 4 + 40 = 44 bytes.
                int numConfs = readCount(f, 44);
                macs[n].nodeIds = new int[numConfs];
                macs[n].means = new double[numConfs];
                macs[n].variances = new double[numConfs];
                macs[n].thirdDoubles = new double[numConfs];
                macs[n].logNorms = new double[numConfs];
                macs[n].absentScores = new double[numConfs];
                for (int m = 0; m < numConfs; m++) {
                    macs[n].nodeIds[m] = f.readInt();
                    macs[n].means[m] = f.readDouble();
                    macs[n].variances[m] = f.readDouble();
                    macs[n].thirdDoubles[m] = f.readDouble();
                    macs[n].logNorms[m] = f.readDouble();
                    macs[n].absentScores[m] = f.readDouble();
                    // Each entry also builds the node's absentScoreSum and knownMacs; the
                    // latter is reported as bestNodeMacs.
                    nodes[macs[n].nodeIds[m]].absentScoreSum += macs[n].absentScores[m];
                    nodes[macs[n].nodeIds[m]].knownMacs++;
                }
            }
        } catch (Exception e) {
            Log.v("UniPIN", "Load Mac failed " + e.getMessage());
            result = false;
        }
        try {
            // Per-node int flags, where a tag above 0 marks the node valid; a failure here is
            // logged but leaves result unchanged.
            nodeCount = readCount(f, 4);
            for (int n = 0; n < nodeCount; n++) {
                int validTag = f.readInt();
                if (validTag > 0)
                    nodes[n].valid = true;
                else
                    nodes[n].valid = false;
            }
            Log.v("UniPIN", "Load Node Video Info success ");
            f.close();
        } catch (Exception e) {
            Log.v("UniPIN", "Load Node Video Info failed " + e.getMessage());
        }
        File roomplanFile = MapScrollApplication.fileStore.getFileFromPrivateStorage("UniPIN", "Rooms.xml");
        roomMap = new RouteCalculator(nodes, roomplanFile);
        // True only when both the node section and the MAC section loaded without an exception.
        return result;
    }
}
