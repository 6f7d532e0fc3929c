package de.dalremex.unipin.positioning;

import android.util.Log;

import java.lang.reflect.Array;

/**
 * A two-state filter: order is fixed at 2, so every matrix must be 2x2 and every vector length 2.
 */
public final class KalmanFilter {
    private static String logTag = "KalmanFilter";
    private boolean firstRun = true;
    private boolean anglePiClipping;

    private int order;
    private double[] lastAngles;
    private a.b transitionMatrix;
    private a.b controlMatrix;
    private a.b observationMatrix;
    private a.b processNoise;
    private a.b measurementNoise;
    private a.b identityMatrix;
    private a.b stateVector;
    private a.b covariance;
    private a.b priorCovariance;
    private a.b estimate;
    private a.b gainMatrix;

    public KalmanFilter(double[][] pTransitionModel, double[][] pControlModel, double[][] pMeasurementModel, double[][] pProcessNoise, double[][] pMeasurementNoise) {
        this.lastAngles = new double[2];
        this.order = 2;
        this.anglePiClipping = true;
        this.identityMatrix = createIdentity();

        // A matrix that fails the check is logged and its field stays null.
        if (checkDimensions(pTransitionModel)) {
            this.transitionMatrix = new a.b(pTransitionModel);
        }

        if (checkDimensions(pControlModel)) {
            this.controlMatrix = new a.b(pControlModel);
        }

        if (checkDimensions(pMeasurementModel)) {
            this.observationMatrix = new a.b(pMeasurementModel);
        }

        if (checkDimensions(pProcessNoise)) {
            this.processNoise = new a.b(pProcessNoise);
        }

        if (checkDimensions(pMeasurementNoise))
            this.measurementNoise = new a.b(pMeasurementNoise);
    }

    private a.b createIdentity() {
        double[][] array = (double[][]) Array.newInstance(double.class, new int[]{this.order, this.order});

        for (int i = 0; i < this.order; i++) {
            array[i][i] = 1.0D;
        }

        return new a.b(array);
    }

    private boolean checkDimensions(double[][] pMatrix) {
        // An empty array fails on length before pMatrix[0] is read. Only the first row's length is
        // checked.
        if ((pMatrix.length != this.order) || (pMatrix[0].length != this.order)) {
            Log.e(logTag, "Matrix dimension do not match");
            return false;
        }
        return true;
    }

    private boolean checkVectorSize(double[] pVector) {
        if (pVector.length != this.order) {
            Log.e(logTag, "Vector dimension dos not match | ");
            return false;
        }
        return true;
    }

    /**
     * Only a Boolean is accepted, and it sets pi clipping. Any other type returns -1 and leaves
     * the flag unchanged.
     */
    public final int setParam2(Object paramValue) {
        if (!(paramValue instanceof Boolean)) {
            Log.w(logTag, new StringBuilder().append("setParam() : ").append(paramValue.getClass().getName()).append(" is wrong type for ").append(0).toString());
            return -1;
        }
        this.anglePiClipping = ((Boolean) paramValue).booleanValue();
        Log.d(logTag, new StringBuilder().append("setParam() : FLAG_PI_CLIPPING -> ").append((Boolean) paramValue).toString());
        return 1;
    }

    /**
     * Call this after the constructor and before update, which relies on priorCovariance and
     * gainMatrix set here. It returns false on a size mismatch, and stateVector may already be
     * replaced when only the covariance fails.
     */
    public final boolean initialize(double[] pVector, double[][] pInitialCovariance) {
        if (!checkVectorSize(pVector)) {
            return false;
        }
        this.stateVector = new a.b(pVector, this.order);
        if (!checkDimensions(pInitialCovariance)) {
            return false;
        }
        this.covariance = new a.b(pInitialCovariance);

        this.priorCovariance = (this.transitionMatrix.c(this.stateVector));
        a.b temp = this.transitionMatrix.c(this.covariance);
        a.b temp2 = this.transitionMatrix.e();
        temp = temp.c(temp2);
        temp2 = this.observationMatrix.c(this.processNoise);
        temp2 = temp2.c(this.observationMatrix.e());
        this.gainMatrix = (temp.a(temp2));
        return true;
    }

    public final double[] update(double[] pVector) {
        // A wrong-length vector returns null, so callers must check before indexing.
        if (!checkVectorSize(pVector)) {
            return null;
        }

        // unwrap a jump of the angle over +-pi
        if ((this.anglePiClipping) && (!this.firstRun)) {
            // The first run is skipped because lastAngles holds zeros, not a real previous
            // reading.
            double anglesDelta = pVector[0] - this.lastAngles[0];
            if (Math.abs(anglesDelta) > 3.141592653589793D) {
                // The shift is 2 pi in the direction of the jump. For example, last 3.1 and new
                // -3.1 gives a delta of -6.2, so the shift is -2 pi.
                this.priorCovariance.a(this.priorCovariance.a(0) + 2.0D * 3.141592653589793D * Math.signum(anglesDelta));
            }
        }

        // The raw measurement is stored, so the next jump is measured between raw readings.
        this.lastAngles[0] = pVector[0];
        this.lastAngles[1] = pVector[1];

        a.b measurementVector = new a.b(pVector, this.order);

        a.b h1 = this.gainMatrix.c(this.controlMatrix);
        a.b h2 = this.controlMatrix.e().c(h1);
        h2 = h2.a(this.measurementNoise);
        h2 = h2.f();
        h1 = h1.c(h2);
        a.b h3 = this.controlMatrix.e().c(this.priorCovariance);
        h3 = measurementVector.b(h3);
        this.estimate = this.identityMatrix.b(h1);
        h2 = this.controlMatrix.e().c(this.priorCovariance);
        h2 = h2.a(h1.c(measurementVector));
        this.estimate = this.estimate.c(h2);
        h2 = h1.c(h3);
        this.priorCovariance = this.priorCovariance.a(h2);
        h1 = this.transitionMatrix;
        h2 = this.priorCovariance;
        this.priorCovariance = h1.c(h2);
        // firstRun is cleared only once an update has gone through.
        this.firstRun = false;
        return new double[]{this.estimate.a(0), this.estimate.a(1)};
    }
}
