/*
 * One second-order IIR stage in transposed direct form II. Its numerator is b0, b1, b0, and two
 * state values carry over from one process call to the next.
 */
package de.dalremex.unipin.positioning;

public final class BiquadSection {
    private double[] feedforwardCoeffs = new double[2];
    private double[] feedbackCoeffs = new double[2];
    private double[] delayState = new double[2];

    public BiquadSection() {
        this.delayState[0] = 0.0;
        this.delayState[1] = 0.0;
    }

    public final double process(double sample) {
        //biquad has 2 feedforward and/or 2 feedback coefficients
        double output = this.feedforwardCoeffs[0] * sample + this.delayState[0];
        this.delayState[0] = this.feedforwardCoeffs[1] * sample + this.delayState[1] - this.feedbackCoeffs[0] * output;
        this.delayState[1] = this.feedforwardCoeffs[0] * sample - this.feedbackCoeffs[1] * output;
        return output;
    }

    /**
     * Example: pK 1 and pNorm √2 give b0 0.293, b1 0.586, a1 0 and a2 0.172. The gain at zero
     * frequency is then (0.293 + 0.586 + 0.293) / (1 + 0 + 0.172) = 1.
     */
    public final void setLowPass(double pK, double pNorm) {
        this.feedforwardCoeffs[0] = 1.0D / (pK + pNorm + 1.0D);
        this.feedforwardCoeffs[1] = 2.0D / (pK + pNorm + 1.0D);
        this.feedbackCoeffs[0] = (2.0D - 2.0D * pK) / (pK + pNorm + 1.0D);
        this.feedbackCoeffs[1] = (pK - pNorm + 1.0D) / (pK + pNorm + 1.0D);
    }

    /**
     * Uses the same denominator as the low pass, with the signs of b1 and a1 flipped.
     */
    public final void setHighPass(double pK, double pNorm) {
        this.feedforwardCoeffs[0] = 1.0D / (pK + pNorm + 1.0D);
        this.feedforwardCoeffs[1] = (-2.0D / (pK + pNorm + 1.0D));
        this.feedbackCoeffs[0] = (2.0D * pK - 2.0D) / (pK + pNorm + 1.0D);
        this.feedbackCoeffs[1] = (pK - pNorm + 1.0D) / (pK + pNorm + 1.0D);
    }
}
