/*
 * A single-pole IIR stage whose one state value persists between process calls. setLowPass or
 * setHighPass derives its two coefficients from the prewarped factor k.
 */
package de.dalremex.unipin.positioning;

public final class FirstOrderSection {
    private double state;
    private double feedforwardCoeff;
    private double feedbackCoeff;

    public FirstOrderSection() {
        this.state = 0.0;
    }

    /**
     * Example: pK 1 gives feedforward 0.5 and feedback 0, so process returns the average of the
     * current and previous samples.
     */
    public final void setLowPass(double pK) {
        this.feedforwardCoeff = (1.0D / (1.0D + pK));
        this.feedbackCoeff = ((1.0D - pK) / (1.0D + pK));
    }

    public final void setHighPass(double k) {
        this.feedforwardCoeff = (-(1.0D / (1.0D + k)));
        this.feedbackCoeff = ((k - 1.0D) / (1.0D + k));
    }

    final double process(double sample) {
        double output = this.feedforwardCoeff * sample + this.state;
        this.state = (this.feedforwardCoeff * sample - this.feedbackCoeff * output);
        return output;
    }
}
