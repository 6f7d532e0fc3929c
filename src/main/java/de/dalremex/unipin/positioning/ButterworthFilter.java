/*
 * Runs a cascade of Butterworth sections over fixed-size frames, sample by sample, from an order
 * and a cutoff given as a fraction of the Nyquist frequency. initFilter computes the coefficients
 * once: filterOrder/2 BiquadSection objects, plus one FirstOrderSection when the order is odd.
 * processData passes each sample through the biquads in order and then through the first-order
 * stage. Section state survives between calls, so consecutive frames are filtered as one
 * continuous stream.
 */
package de.dalremex.unipin.positioning;

import android.util.Log;

import java.lang.reflect.Array;

public final class ButterworthFilter {
    private static String logTag = "Butter";
    private double normalizedCutoff;
    private BiquadSection[][] sections;
    private FirstOrderSection[] firstOrderSections;
    private int filterOrder;
    private int bufferLength;
    private double[] outputBuffer;
    private double tanPrewarp;
    private double gain;
    private double recipKappa;
    // 0: low pass, 1: high pass
    private int filterType;
    private int channelCount;

    public ButterworthFilter(int pBufferLength, int pOrder, double pNormalizedCutoff) {
        this.bufferLength = pBufferLength;
        this.channelCount = 1;
        this.filterOrder = pOrder;
        this.normalizedCutoff = pNormalizedCutoff;
        // The first dimension is 1, matching channelCount, and the second holds filterOrder/2
        // sections; order 20 gives 10.
        this.sections = ((BiquadSection[][]) Array.newInstance(BiquadSection.class, new int[]{1, pOrder / 2}));
        this.outputBuffer = new double[pBufferLength];
        initFilter();
    }

    private boolean initFilter() {
        // filterType is only read in this class and keeps its default of 0, so the low-pass
        // branches are the ones taken.
        if (this.filterType == 0)
            this.tanPrewarp = Math.tan(Math.PI * this.normalizedCutoff / 2.0D);
        else if (this.filterType == 1) {
            this.tanPrewarp = Math.tan(Math.PI * (1.0D - this.normalizedCutoff) / 2.0D);
        }
        // an odd order needs one additional first order section
        if (this.filterOrder % 2 != 0) {
            this.firstOrderSections = new FirstOrderSection[this.channelCount];
            this.gain = 1.0D;
            this.gain /= this.tanPrewarp;
            for (int j = 0; j < this.channelCount; j++) {
                this.firstOrderSections[j] = new FirstOrderSection();
                if (this.filterType == 0)
                    this.firstOrderSections[j].setLowPass(this.gain);
                else if (this.filterType == 1) {
                    this.firstOrderSections[j].setHighPass(this.gain);
                }
            }
        }
        int i = 1;
        while (i <= this.filterOrder / 2) {
            this.gain = 1.0D;
            // Example with order 20 and cutoff 0.2: tanPrewarp = tan(0.1π) ≈ 0.325 and gain ≈
            // 9.47. For i = 1, -2cos(21π/40) ≈ 0.157, so recipKappa ≈ 0.48.
            this.recipKappa = (-2.0D * Math.cos((2 * i + this.filterOrder - 1) * Math.PI / (2 * this.filterOrder)));
            this.gain /= this.tanPrewarp * this.tanPrewarp;
            this.recipKappa /= this.tanPrewarp;

            for (int j = 0; j < this.channelCount; j++) {
                this.sections[j][(i - 1)] = new BiquadSection();
                if (this.filterType == 0)
                    this.sections[j][(i - 1)].setLowPass(this.gain, this.recipKappa);
                else if (this.filterType == 1) {
                    this.sections[j][(i - 1)].setHighPass(this.gain, this.recipKappa);
                }

            }
            // With the i = 1 numbers, rStability = 1 - √(9.99/10.95) ≈ 0.045, which passes.
            // Returning false stops the loop, so any later sections stay null.
            double rStability = 1.0D - Math.sqrt((this.gain - this.recipKappa + 1.0D) / (this.gain + this.recipKappa + 1.0D));
            if (rStability < 0.001D) {
                Log.e(logTag, "Filter is unstable");
                return false;
            }
            i++;
        }

        Log.v(logTag, "init() : Filter initialized");
        return true;
    }

    public final double[] processData(double[] inputBuffer) {
        if (inputBuffer.length != this.bufferLength) {
            Log.e(logTag, "processData() : size of inputBuffer do not match frameSize");
            return null;
        }
        for (int jj = 0; jj < this.channelCount; jj++) {
            // With channelCount 1, k runs from 0 to bufferLength-1; more channels would read the
            // buffer as interleaved samples.
            for (int k = jj; k < this.bufferLength * this.channelCount; k += this.channelCount) {
                double next_in = inputBuffer[k];
                for (int i = 0; i < this.filterOrder / 2; i++) {
                    next_in = this.sections[jj][i].process(next_in);
                }
                if (this.filterOrder % 2 != 0)
                    next_in = this.firstOrderSections[jj].process(next_in);
                this.outputBuffer[k] = next_in;
            }
        }
        // The same array is returned on every call and overwritten by the next one, so callers
        // that keep the values must copy them.
        return this.outputBuffer;
    }


}
