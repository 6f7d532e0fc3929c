/*
 * A two-state Kalman filter with order fixed at 2, using 2x2 Jama matrices. The constructor stores
 * the model matrices, and initialize derives a predicted state and covariance from the initial
 * state. Each update folds in a measurement pair, returns a two-element estimate, and advances the
 * prediction by the transition matrix. When the first measurement jumps across ±π, the predicted
 * first state is shifted by 2π. The calls must come in the order construct, initialize, update.
 */
package de.dalremex.unipin.positioning;

import android.util.Log;

import Jama.Matrix;

public final class KalmanFilter {
    private static String logTag = "KalmanFilter";
    private boolean firstRun = true;
    private boolean anglePiClipping;

    private int order;
    private double[] lastAngles;
    private Matrix transitionMatrix;
    private Matrix controlMatrix;
    private Matrix observationMatrix;
    private Matrix processNoise;
    private Matrix measurementNoise;
    private Matrix identityMatrix;
    private Matrix stateVector;
    private Matrix covariance;
    private Matrix predictedState;
    private Matrix estimate;
    private Matrix predictedCovariance;

    public KalmanFilter(double[][] pTransitionModel, double[][] pControlModel, double[][] pMeasurementModel, double[][] pProcessNoise, double[][] pMeasurementNoise) {
        this.lastAngles = new double[2];
        this.order = 2;
        this.anglePiClipping = true;
        this.identityMatrix = createIdentity();

        // A matrix of the wrong size is logged and its field stays null. checkDimensions checks
        // only the row count and the length of the first row.
        if (checkDimensions(pTransitionModel)) {
            this.transitionMatrix = new Matrix(pTransitionModel);
        }

        if (checkDimensions(pControlModel)) {
            this.controlMatrix = new Matrix(pControlModel);
        }

        if (checkDimensions(pMeasurementModel)) {
            this.observationMatrix = new Matrix(pMeasurementModel);
        }

        if (checkDimensions(pProcessNoise)) {
            this.processNoise = new Matrix(pProcessNoise);
        }

        if (checkDimensions(pMeasurementNoise))
            this.measurementNoise = new Matrix(pMeasurementNoise);
    }

    /**
     * Relies on order already being 2, which the constructor sets before calling this.
     */
    private Matrix createIdentity() {
        double[][] array = new double[this.order][this.order];

        for (int i = 0; i < this.order; i++) {
            array[i][i] = 1.0D;
        }

        return new Matrix(array);
    }

    private boolean checkDimensions(double[][] pMatrix) {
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
     * Any Boolean sets pi clipping and returns 1; any other type returns -1 and leaves the flag as
     * it was.
     */
    public final int setParam(Object paramValue) {
        if (!(paramValue instanceof Boolean)) {
            Log.w(logTag, "setParam() : " + paramValue.getClass().getName() + " is wrong type for " + 0);
            return -1;
        }
        this.anglePiClipping = (Boolean) paramValue;
        Log.d(logTag, "setParam() : FLAG_PI_CLIPPING -> " + paramValue);
        return 1;
    }

    /**
     * Call this after the constructor and before update, which relies on predictedState and
     * predictedCovariance set here. It returns false on a size mismatch, and stateVector may
     * already be replaced when only the covariance fails.
     */
    public final boolean initialize(double[] pVector, double[][] pInitialCovariance) {
        if (!checkVectorSize(pVector)) {
            return false;
        }
        this.stateVector = new Matrix(pVector, this.order);
        if (!checkDimensions(pInitialCovariance)) {
            return false;
        }
        this.covariance = new Matrix(pInitialCovariance);

        // predictedState = F·x and predictedCovariance = F·P·Fᵀ + H·Q·Hᵀ, with observationMatrix
        // as H and processNoise as Q.
        this.predictedState = this.transitionMatrix.times(this.stateVector);
        Matrix temp = this.transitionMatrix.times(this.covariance);
        Matrix temp2 = this.transitionMatrix.transpose();
        temp = temp.times(temp2);
        temp2 = this.observationMatrix.times(this.processNoise);
        temp2 = temp2.times(this.observationMatrix.transpose());
        this.predictedCovariance = temp.plus(temp2);
        return true;
    }

    public final double[] update(double[] pVector) {
        if (!checkVectorSize(pVector)) {
            return null;
        }

        // unwrap a jump of the angle over +-pi
        if ((this.anglePiClipping) && (!this.firstRun)) {
            // Example: a last value of 3.1 and a new value of -3.1 give a delta of -6.2, beyond π.
            // The predicted first state then drops by 2π, from 3.1 to about -3.18, close to the
            // new measurement.
            double anglesDelta = pVector[0] - this.lastAngles[0];
            if (Math.abs(anglesDelta) > Math.PI) {
                this.predictedState.set(0, 0, this.predictedState.get(0, 0) + 2.0D * Math.PI * Math.signum(anglesDelta));
            }
        }

        this.lastAngles[0] = pVector[0];
        this.lastAngles[1] = pVector[1];

        Matrix measurementVector = new Matrix(pVector, this.order);

        // The gain h1 = Pp·C·(Cᵀ·Pp·C + R)⁻¹ uses controlMatrix as C and measurementNoise as R.
        // update never changes predictedCovariance, so the gain is the same on every call.
        Matrix h1 = this.predictedCovariance.times(this.controlMatrix);
        Matrix h2 = this.controlMatrix.transpose().times(h1);
        h2 = h2.plus(this.measurementNoise);
        h2 = h2.inverse();
        h1 = h1.times(h2);
        Matrix h3 = this.controlMatrix.transpose().times(this.predictedState);
        // h3 is the innovation: the measurement minus Cᵀ times the predicted state.
        h3 = measurementVector.minus(h3);
        this.estimate = this.identityMatrix.minus(h1);
        h2 = this.controlMatrix.transpose().times(this.predictedState);
        h2 = h2.plus(h1.times(measurementVector));
        // The returned estimate is (I - K)·(Cᵀ·xp + K·z), computed before the state is corrected.
        this.estimate = this.estimate.times(h2);
        h2 = h1.times(h3);
        this.predictedState = this.predictedState.plus(h2);
        // The prediction for the next call is F·(xp + K·innovation).
        this.predictedState = this.transitionMatrix.times(this.predictedState);
        this.firstRun = false;
        return new double[]{this.estimate.get(0, 0), this.estimate.get(1, 0)};
    }
}
