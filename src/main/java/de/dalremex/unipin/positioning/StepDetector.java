/*
 * Holds step-detection settings and builds the low-pass ButterworthFilter used on acceleration
 * frames. setParam stores one setting per numeric id after checking its boxed type.
 * initButterworthFilter then creates the filter from the current buffer length, with a fixed
 * sample frequency, cutoff and order. Call setParam first and initButterworthFilter last, because
 * the filter receives the buffer length only when it is created.
 */
package de.dalremex.unipin.positioning;

import android.util.Log;

public final class StepDetector {

    private static String logTag;

    static {
        logTag = "StepDetector";
    }

    private ButterworthFilter filter;
    private double sampleFrequency;
    private double cutoffFrequency;
    private int filterOrder;
    private int bufferLength;
    private double[] lastSample;
    private int sampleIndex;
    private double thresholdFactor;
    private double safetyThreshold;

    public StepDetector() {
        Log.v(logTag, "setting default values");
        this.sampleFrequency = 50D;
        this.cutoffFrequency = 5D;
        this.filterOrder = 20;
        this.bufferLength = 64;

        this.sampleIndex = 0;
        this.thresholdFactor = 0.6D;
        this.safetyThreshold = 0.5D;

        this.lastSample = new double[2];
        this.lastSample[0] = 0.0D;
        this.lastSample[1] = 0.0D;
    }

    public final int setParam(int pParamId, Object pParamValue) {
        // Ids: 0 buffer length, 1 threshold factor, 2 safety threshold, 3 sample frequency, 4
        // filter order, 5 cutoff. Ids 0 and 4 need a boxed Integer and the others a Double, so
        // setParam(1, 1) returns -1 while setParam(1, 1.0) is stored. Unknown ids also return -1.
        switch (pParamId) {
            case 0:
                if (!(pParamValue instanceof Integer)) {
                    Log.w(logTag, "setParam() : " + pParamValue.getClass().getName() + " is wrong type for " + pParamId);
                    return -1;
                }
                // This must equal the frame length later given to processData, which rejects any
                // other length.
                this.bufferLength = ((Integer) pParamValue);
                Log.d(logTag, "setParam() : buffer_length -> " + pParamValue);
                break;
            case 3:
                if (!(pParamValue instanceof Double)) {
                    Log.w(logTag, "setParam() : " + pParamValue.getClass().getName() + " is wrong type for " + pParamId);
                    return -1;
                }
                this.sampleFrequency = ((Double) pParamValue);
                Log.d(logTag, "setParam() : sample_frequency -> " + pParamValue);
                break;
            case 4:
                if (!(pParamValue instanceof Integer)) {
                    Log.w(logTag, "setParam() : " + pParamValue.getClass().getName() + " is wrong type for " + pParamId);
                    return -1;
                }
                this.filterOrder = ((Integer) pParamValue);
                Log.d(logTag, "setParam() : filter_order -> " + pParamValue);
                break;
            case 5:
                if (!(pParamValue instanceof Double)) {
                    Log.w(logTag, "setParam() : " + pParamValue.getClass().getName() + " is wrong type for " + pParamId);
                    return -1;
                }
                this.cutoffFrequency = ((Double) pParamValue);
                Log.d(logTag, "setParam() : filter_cuttoff_frequency -> " + pParamValue);
                break;
            case 1:
                if (!(pParamValue instanceof Double)) {
                    Log.w(logTag, "setParam() : " + pParamValue.getClass().getName() + " is wrong type for " + pParamId);
                    return -1;
                }
                this.thresholdFactor = ((Double) pParamValue);
                Log.d(logTag, "setParam() : threshold_factor -> " + pParamValue);
                break;
            case 2:
                if (!(pParamValue instanceof Double)) {
                    Log.w(logTag, "setParam() : " + pParamValue.getClass().getName() + " is wrong type for " + pParamId);
                    return -1;
                }
                this.safetyThreshold = ((Double) pParamValue);
                Log.d(logTag, "setParam() : safty_threshold -> " + pParamValue);
                break;
            default:
                Log.w(logTag, "setParam() : " + pParamId + " is not a valued PARAM_ID");
                return -1;
        }
        return 1;
    }

    /**
     * This resets sample frequency, cutoff and order to 50, 5 and 20, overriding ids 3, 4 and 5.
     * Of the setParam values, only buffer length reaches the filter.
     */
    public final void initButterworthFilter() {
        this.sampleFrequency = 50.0D;
        this.cutoffFrequency = 5.0D;
        this.filterOrder = 20;

        Log.d(logTag, "initBtterworthFilter() : creating Butterworthfilter");
        // The cutoff is normalised to the Nyquist frequency: 5 / (50 / 2) = 0.2, which the filter
        // prewarps as tan(0.1π).
        double normalizedFrequency = this.cutoffFrequency / (this.sampleFrequency / 2.0D);
        // Order 20 gives ten biquad sections and no first-order stage. Calling this again replaces
        // the filter and discards its accumulated state.
        this.filter = new ButterworthFilter(this.bufferLength, this.filterOrder, normalizedFrequency);
    }
}
