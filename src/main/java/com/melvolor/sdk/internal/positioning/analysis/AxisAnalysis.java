/*
 * Turns a stream of three-axis motion samples into per-axis step counts and speeds, a heading, and
 * a predicted latitude and longitude. The caller sets TStateVector and SampleCount for each sample
 * and calls SampleProcessing. SampleProcessing runs a 13-tap FIR filter, keeps moving sums, and
 * treats magnitude peaks in a short stack of windowed means as steps; the average gap between
 * recent peaks gives a speed per axis. TrackProcessing then tilts the magnetometer vector for a
 * heading and integrates a synthetic position. It fits cubics in sample count to the stored X and
 * Y history and extrapolates them to map coordinates. All state lives in shared static fields:
 * InitializeSettings must allocate the working arrays first, and the caller must fill StackPos,
 * StateVectorArr, CalibX, CalibFx and LocalPos.
 */
package com.melvolor.sdk.internal.positioning.analysis;

import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;

/**
 * The AxisAnalysis class analyzes accelerometer data along the X, Y, and Z axes to compute
 * step counts, speeds, and trajectory patterns on the individual axes.
 */
public class AxisAnalysis {

    /**
     * Number of entries in CalibX and CalibFx that DP sums over; TrackProcessing sets it to the
     * position-stack depth before each fit.
     */
    public static int NumberFitPoints;
    /**
     * Set true when DoCubicFit finishes the full normal-equation solve; the one- and two-point
     * paths and the early exits leave it as it was.
     */
    public static boolean CubicOkay;
    public static double CentroidStepCount, DeltaCount, PeakCount, ModeStepCount, meanStepCount;
    public static double[] HbPeakCountStack, PeakCountStack;
    public static boolean[] FlagBin;
    public static int NumHistogramBins, LocalHistPeakBin, LocalHistPeakSample, PeakBin, MaxBinNum, stackDex, MeanStackLimit, LocalPeakStackLimit;
    /**
     * Recent positions, newest at index 0; TrackProcessing shifts it every sample, so it needs
     * more elements than the configured depth.
     */
    public static StackPos[] StackPos;
    public static int PersistentState, CurrentStatus, ModeState, CurrentBin;
    public static double CentroidDen, CentroidNum;
    public static String strMode;
    public static StateVector TStateVector;
    public static StateVector[] StateVectorArr;
    public static double PeakStepCount;
    public static int VarStackCount, stDex;
    public static double xMean, yMean, zMean;
    public static double StepCountX, StepCountY, StepCountZ;
    public static double NormMeanX, NormMeanY, NormMeanZ;
    public static double DeltaXYVar, DeltaXZVar, DeltaZYVar, DeltaXYZY;
    public static double PrevStepCountX, PrevStepCountY, PrevStepCountz;
    public static double XaxisSpeed, YaxisSpeed, ZaxisSpeed;
    public static double xMax, xMin;
    public static double yMax, yMin;
    public static double zMax, zMin;
    public static double TempVarX, TempVarY;
    public static int VarStackLimit, FilterMidPoint, FirFilterLength, InputMultiplier, LocalPeakCountX, LocalPeakCountY, LocalPeakCountZ;
    public static int[] LocalPeakStackX, LocalPeakStackY, LocalPeakStackZ;
    /**
     * Position-stack depth used in test mode; otherwise the depth is the configured record time
     * times 4.
     */
    public static int StackLen = 100, AxisWindowSize, SampleCount;
    public static int PiecewiseStepCount, NumSteps;
    public static double RCvalue, SampleFrequency, WalkerHeight, PeriodX, PeriodY, PeriodZ, SensLat, SensLng, PointLat, PointLng, Predicted_X, Predicted_Y;
    public static double Period1, Period2, FilteredEvent, LowestFilteredEvent, PrevFilteredEvent;
    public static double MeanSpeed;
    public static boolean UseSDsum;
    public static double[] Xarray, XfiltStack;
    public static double[] Yarray, yfiltStack;
    public static double[] Zarray, zfiltStack;
    public static double[] xVarStack, yVarStack, zVarStack;
    public static double[] xMeanStack, yMeanStack, zMeanStack;
    public static double[] CubicSet;
    public static double Multiplier;
    public static LocalPos LocalPos;
    public static double StaticRotation, StepHeading, AppliedHeading;
    public static double FiltMx, FiltMy, FiltMz;
    public static short WalkRunThreshold;
    public static double InitLat, InitLng;
    public static double CalibLat, CalibLng;
    public static double SynthX, SynThY, SynthZ;
    public static int AzimuthDegrees = 125;
    /**
     * Scale factor in the axis-speed formula MajorMoment * 0.125 * SampleFrequency / period.
     */
    public static double MajorMoment = 6;
    public static double IntBgradX, IntBgradY, IntBgradZ;
    public static double BsynthX, BsynthY, BsynthZ;
    public static int Kdex;
    public static short restwalkthreshold = 0;
    public static boolean UseComputedHeading;

    /**
     * Fit inputs: CalibX holds sample counters and CalibFx the matching X or Y positions, filled
     * by TrackProcessing.
     */
    public static double[] CalibFx, CalibX;
    public static double[] FirCoef;

    static {
        // Cubic coefficients in ascending powers, c0 + c1*x + c2*x^2 + c3*x^3, shared by every
        // fit, so callers copy them before the next fit overwrites them.
        CubicSet = new double[4];
    }

    /**
     * Applies a cubic fit using the calibration data if available.
     */
    public static void DoCubicFit() {
        double[] b = new double[15];
        double Det;

        // With one point the line goes through the origin, e.g. (2, 6) gives slope 3.
        if (NumberFitPoints == 1 && CalibX[0] != 0) {
            // Only slope will be non-zero
            CubicSet[0] = 0;
            CubicSet[2] = 0;
            CubicSet[3] = 0;
            CubicSet[1] = CalibFx[0] / CalibX[0];
            return;
        }

        // Two distinct x values define a line exactly, e.g. (1, 3) and (2, 5) give slope 2 and
        // intercept 1.
        if (NumberFitPoints == 2 && CalibX[0] != CalibX[1]) {
            // Slope and intercept through the two points
            CubicSet[1] = (CalibFx[0] - CalibFx[1]) / (CalibX[0] - CalibX[1]);
            CubicSet[0] = CalibFx[0] - CubicSet[1] * CalibX[0];
            return;
        }

        // Determinant term
        Det = DP(0, 0);

        // Now initialize cubic terms
        CubicSet[0] = 0;
        CubicSet[1] = 0;
        CubicSet[2] = 0;
        CubicSet[3] = 0;

        // Each degenerate exit returns with the coefficients zeroed just above.
        if (Det == 0) return;

        // Eliminate the constant term
        b[0] = DP(1, 2) - ((DP(0, 2) * DP(1, 0)) / Det);
        b[1] = DP(1, 1) - ((DP(0, 1) * DP(1, 0)) / Det);
        b[2] = ((DP(0, 1) * DP(2, 0)) / Det) - DP(2, 1);
        b[3] = ((DP(0, 1) * DP(3, 0)) / Det) - DP(3, 1);
        b[4] = DP(-1, 1) - ((DP(0, 1) * DP(-1, 0)) / Det);
        b[5] = DP(2, 2) - ((DP(0, 2) * DP(2, 0)) / Det);
        b[6] = DP(3, 2) - ((DP(0, 2) * DP(3, 0)) / Det);
        b[7] = DP(-1, 2) - ((DP(0, 2) * DP(-1, 0)) / Det);

        // b[1] divides almost every later term, so a zero here stops the fit.
        if (b[1] == 0) return;

        b[8] = (DP(1, 3) * b[2]) / b[1] + DP(2, 3) - ((DP(0, 3) * DP(1, 0) * b[2]) / Det) / b[1] - ((DP(2, 0) * DP(0, 3)) / Det);
        b[9] = (DP(1, 3) * b[3]) / b[1] + DP(3, 3) - ((DP(0, 3) * DP(1, 0) * b[3]) / Det) / b[1] - ((DP(0, 3) * DP(3, 0)) / Det);
        b[10] = DP(-1, 3) - (DP(0, 3) / Det) * (DP(-1, 0) - (DP(1, 0) * b[4]) / b[1]) - DP(1, 3) * b[4] / b[1];
        b[11] = b[0] * b[2] / b[1] + b[5];
        b[12] = b[0] * b[3] / b[1] + b[6];
        b[13] = b[0] * b[4] / b[1];
        b[14] = b[13] - b[7];

        // The non-short-circuit | evaluates both tests; either zero divisor ends the fit with all
        // coefficients zero.
        if (b[11] == 0 | b[8] == 0) {
            return;
        }

        // Solves the cubic coefficient from the two remaining reduced equations, then
        // back-substitutes upward for c2, c1 and c0.
        CubicSet[3] = (b[14] + b[11] * b[10] / b[8]) / (b[11] * b[9] / b[8] - b[12]);
        // With fewer than four points the cubic term is forced to zero, so three points give a
        // quadratic.
        if (NumberFitPoints < 4) {
            CubicSet[3] = 0.0D;
        }
        CubicSet[2] = (b[7] - b[13] - b[12] * CubicSet[3]) / b[11];
        CubicSet[1] = (b[2] * CubicSet[2] + b[3] * CubicSet[3] + b[4]) / b[1];
        // The constant comes from the first normal equation: mean of f minus the other terms,
        // since Det is the point count.
        CubicSet[0] = (DP(-1, 0) - DP(1, 0) * CubicSet[1] - DP(2, 0) * CubicSet[2] - DP(3, 0) * CubicSet[3]) / Det;
        CubicOkay = true;
    }

    /**
     * Calculates a sum of power products over the fit points used in the cubic fit.
     *
     * @param Phi1 The first exponent, or negative to use the calibration values instead.
     * @param Phi2 The second exponent.
     * @return The computed term.
     */
    public static double DP(int Phi1, int Phi2) {
        // Each addition is cast to float, so the running sum is rounded to single precision at
        // every step.
        double Temp = 0.0D;

        if (NumberFitPoints > 1) {
            for (int cr = 0; cr < NumberFitPoints; cr++) {
                // A negative Phi1 sums f * x^Phi2 instead of x^(Phi1+Phi2); e.g. x = {1, 2}, f =
                // {3, 5} gives DP(-1, 1) = 13 and DP(1, 1) = 5.
                if (Phi1 < 0) {
                    Temp = (float) (Temp + CalibFx[cr] * Math.pow(CalibX[cr], Phi2));
                } else {
                    Temp = (float) (Temp + Math.pow(CalibX[cr], Phi1) * Math.pow(CalibX[cr], Phi2));
                }
            }
        } else {
            for (int cr = 0; cr < NumberFitPoints + 1; cr++) {
                if (Phi1 < 0) {
                    Temp = (float) (Temp + CalibFx[cr] * Math.pow(CalibX[cr], Phi2));
                } else {
                    Temp = (float) (Temp + Math.pow(CalibX[cr], Phi1) * Math.pow(CalibX[cr], Phi2));
                }
            }
        }
        return Temp;
    }

    /**
     * Initializes the settings and configuration for the axis analysis.
     */
    public static void InitializeSettings() {
        // The arrays below are sized from these limits, so changing a limit later without calling
        // this again leaves mismatched arrays.
        AxisWindowSize = 15;
        CurrentBin = 0;
        CurrentStatus = 0;
        VarStackLimit = 11;
        FilterMidPoint = 4;
        FirFilterLength = 13;
        InputMultiplier = 1;
        LocalPeakCountX = 0;
        LocalPeakCountY = 0;
        LocalPeakCountZ = 0;
        LowestFilteredEvent = 100000;
        MeanStackLimit = 11;
        LocalPeakStackLimit = 9;
        Multiplier = 1.0D;
        NormMeanX = 0.0D;
        NormMeanY = 0.0D;
        NormMeanZ = 0.0D;
        NumSteps = 0;
        PeriodX = 0.0D;
        PeriodY = 0.0D;
        PeriodZ = 0.0D;
        PiecewiseStepCount = 0;
        PrevStepCountX = 0.0D;
        PrevStepCountY = 0.0D;
        PrevStepCountz = 0.0D;
        RCvalue = 0.97D;

        // Shift loops write up to index FirFilterLength or AxisWindowSize, hence the extra slot in
        // those arrays.
        FirCoef = new double[FirFilterLength + 1];
        LocalPeakStackX = new int[LocalPeakStackLimit - 1 + 1];
        LocalPeakStackY = new int[LocalPeakStackLimit - 1 + 1];
        LocalPeakStackZ = new int[LocalPeakStackLimit - 1 + 1];
        Xarray = new double[FirFilterLength + 1];
        XfiltStack = new double[AxisWindowSize + 1];
        xMeanStack = new double[VarStackLimit + 1];
        Yarray = new double[FirFilterLength + 1];
        yfiltStack = new double[AxisWindowSize + 1];
        yMeanStack = new double[VarStackLimit + 1];
        Zarray = new double[FirFilterLength + 1];
        zfiltStack = new double[AxisWindowSize + 1];
        zMeanStack = new double[VarStackLimit + 1];
        xVarStack = new double[VarStackLimit + 1];
        yVarStack = new double[VarStackLimit + 1];
        zVarStack = new double[VarStackLimit + 1];

        SampleCount = 0;
        // Default sample frequency when none has been set
        if (SampleFrequency == 0) {
            SampleFrequency = 50.0D;
        }
        StepCountX = 0.0D;
        StepCountY = 0.0D;
        StepCountZ = 0.0D;
        WalkerHeight = 6.0D;
        WalkRunThreshold = 9;
        XaxisSpeed = 0.0D;
        // Extremes start at opposite sentinels, so the first real sample replaces both the maximum
        // and the minimum.
        xMax = -32700.0D;
        xMin = 32700.0D;
        YaxisSpeed = 0.0D;
        yMax = -32700.0D;
        yMin = 32700.0D;
        ZaxisSpeed = 0.0D;
        zMax = -32700.0D;
        zMin = 32700.0D;
        xMean = 0.0D;
        yMean = 0.0D;
        zMean = 0.0D;

        CentroidStepCount = 0.0D;
        DeltaCount = 0.0D;
        Period1 = 0.0D;
        Period2 = 0.0D;

        // The kernel is symmetric about index 6 and its taps sum to 8, so a constant input of 1
        // gives a filtered value of 8.
        FirCoef[0] = -3.0D;
        FirCoef[1] = -2.0D;
        FirCoef[2] = -2.0D;
        FirCoef[3] = 2.0D;
        FirCoef[4] = 2.0D;
        FirCoef[5] = 2.0D;
        FirCoef[6] = 10.0D;
        FirCoef[7] = 2.0D;
        FirCoef[8] = 2.0D;
        FirCoef[9] = 2.0D;
        FirCoef[10] = -2.0D;
        FirCoef[11] = -2.0D;
        FirCoef[12] = -3.0D;

        UseSDsum = true;
        FiltMx = 0.0D;
        FiltMy = 0.0D;
        FiltMz = 0.0D;
    }

    /**
     * Processes each sample, applies FIR filtering, and updates various statistics.
     */
    public static void SampleProcessing() {
        double FiltX, FiltY, FiltZ;
        boolean Flag1, Flag2, Flag3;
        int Period, Intervals;

        // Local aliases of the static arrays; writes through them change the shared arrays.
        int[] localPeakStackXArr = LocalPeakStackX;
        double[] xfiltStackArr = XfiltStack;
        double[] xMeanStackArr = xMeanStack;
        double[] xVarStackArr = xVarStack;
        double[] yfiltStackArr = yfiltStack;
        double[] yMeanStackArr = yMeanStack;
        double[] yVarStackArr = yVarStack;
        double[] zfiltStackArr = zfiltStack;
        double[] zMeanStackArr = zMeanStack;
        double[] zVarStackArr = zVarStack;

        for (int x = FirFilterLength; x > 0; x--) {
            Xarray[x] = Xarray[x - 1];
            Yarray[x] = Yarray[x - 1];
            Zarray[x] = Zarray[x - 1];
        }

        // TStateVector must already hold the current sample here; TrackProcessing reloads it from
        // StateVectorArr afterwards.
        Xarray[0] = TStateVector.getX() * InputMultiplier;
        Yarray[0] = TStateVector.getY() * InputMultiplier;
        Zarray[0] = TStateVector.getZ() * InputMultiplier;

        FiltX = 0.0D;
        FiltY = 0.0D;
        FiltZ = 0.0D;

        // Only indices 0 to FirFilterLength - 1 are convolved; the extra slot only receives the
        // shifted-out value.
        for (int x = 0; x < FirFilterLength; x++) {
            FiltX += (Xarray[x] * FirCoef[x]);
            FiltY += (Yarray[x] * FirCoef[x]);
            FiltZ += (Zarray[x] * FirCoef[x]);
        }

        for (int x = AxisWindowSize; x > 0; x--) {
            xfiltStackArr[x] = xfiltStackArr[x - 1];
            yfiltStackArr[x] = yfiltStackArr[x - 1];
            zfiltStackArr[x] = zfiltStackArr[x - 1];
        }

        xfiltStackArr[0] = FiltX;
        yfiltStackArr[0] = FiltY;
        zfiltStackArr[0] = FiltZ;

        // Running sums: the newest filtered value is added and the value now at index
        // AxisWindowSize - 1 is subtracted, avoiding a loop over the window.
        xMean += xfiltStackArr[0];
        xMean -= xfiltStackArr[AxisWindowSize - 1];
        yMean += yfiltStackArr[0];
        yMean -= yfiltStackArr[AxisWindowSize - 1];
        zMean += FiltZ;
        zMean -= zfiltStackArr[AxisWindowSize - 1];

        NormMeanX = xMean / AxisWindowSize;
        NormMeanY = yMean / AxisWindowSize;
        NormMeanZ = zMean / AxisWindowSize;

        for (int x = MeanStackLimit - 1; x > 0; x--) {
            xMeanStackArr[x] = xMeanStackArr[x - 1];
            yMeanStackArr[x] = yMeanStackArr[x - 1];
            zMeanStackArr[x] = zMeanStackArr[x - 1];
        }

        // Each stored mean is offset by the first variance-stack entry before peak detection.
        xMeanStackArr[0] = NormMeanX - xVarStackArr[0];
        yMeanStackArr[0] = NormMeanY - yVarStackArr[0];
        zMeanStackArr[0] = NormMeanZ - zVarStackArr[0];

        // A peak is tested at index 1, one sample back, by comparing magnitudes with both
        // neighbours.
        if (
                Math.abs(xMeanStackArr[1]) > Math.abs(xMeanStackArr[0]) &&
                        Math.abs(xMeanStackArr[1]) > Math.abs(xMeanStackArr[2])
        ) {
            // A peak counts only if no other value in the mean stack is larger
            Flag1 = true;
            // The scan includes index 1 itself and uses strict less-than, so equal magnitudes
            // elsewhere do not reject the peak.
            for (int x = 0; x < MeanStackLimit; x++) {
                if (Math.abs(xMeanStackArr[1]) < Math.abs(xMeanStackArr[x])) {
                    Flag1 = false;
                    break;
                }
            }

            if (Flag1) {
                // X
                for (int x1 = LocalPeakStackLimit - 1; x1 > 0; x1--) {
                    localPeakStackXArr[x1] = localPeakStackXArr[x1 - 1];
                }

                // Records the current SampleCount, one sample after the detected peak.
                localPeakStackXArr[0] = SampleCount;

                // Zero entries count as empty slots; e.g. stored counts 100, 75, 52 give gaps 25
                // and 23, and integer division gives a period of 24.
                Period = 0;
                Intervals = 0;
                for (int x1 = 0; x1 < LocalPeakStackLimit; x1++) {
                    if (x1 > 0 && localPeakStackXArr[x1] > 0) {
                        Intervals++;
                        Period += localPeakStackXArr[x1 - 1] - localPeakStackXArr[x1];
                    }
                }
                if (Intervals > 0) {
                    PeriodX = Period / Intervals;

                    // With the default MajorMoment 6 and 50 Hz, a period of 24 gives 6 * 0.125 *
                    // 50 / 24 = 1.5625.
                    XaxisSpeed = (float) (MajorMoment * 0.125D * (SampleFrequency / PeriodX));
                }
                StepCountX += 1.0D;
            }
        }

        // Same peak, period and speed logic as X, applied to the Y means.
        if (
                Math.abs(yMeanStackArr[1]) > Math.abs(yMeanStackArr[0]) &&
                        Math.abs(yMeanStackArr[1]) > Math.abs(yMeanStackArr[2])
        ) {
            Flag2 = true;
            for (int x = 0; x < MeanStackLimit; x++) {
                if (Math.abs(yMeanStackArr[1]) < Math.abs(yMeanStackArr[x])) {
                    Flag2 = false;
                    break;
                }
            }

            if (Flag2) {
                // Y
                for (int x1 = LocalPeakStackLimit - 1; x1 > 0; x1--) {
                    LocalPeakStackY[x1] = LocalPeakStackY[x1 - 1];
                }

                LocalPeakStackY[0] = SampleCount;

                Period = 0;
                Intervals = 0;
                for (int x1 = 0; x1 < LocalPeakStackLimit; x1++) {
                    if (x1 > 0 && LocalPeakStackY[x1] > 0) {
                        Intervals++;
                        Period += LocalPeakStackY[x1 - 1] - LocalPeakStackY[x1];
                    }
                }
                if (Intervals > 0) {
                    PeriodY = Period / Intervals;

                    YaxisSpeed = (float) (MajorMoment * 0.125D * (SampleFrequency / PeriodY));
                }
                StepCountY += 1.0D;
            }
        }

        // Same peak, period and speed logic as X, applied to the Z means.
        if (
                Math.abs(zMeanStackArr[1]) > Math.abs(zMeanStackArr[0]) &&
                        Math.abs(zMeanStackArr[1]) > Math.abs(zMeanStackArr[2])
        ) {
            Flag3 = true;
            for (int x = 0; x < MeanStackLimit; x++) {
                if (Math.abs(zMeanStackArr[1]) < Math.abs(zMeanStackArr[x])) {
                    Flag3 = false;
                    break;
                }
            }

            if (Flag3) {
                // Z
                for (int x1 = LocalPeakStackLimit - 1; x1 > 0; x1--) {
                    LocalPeakStackZ[x1] = LocalPeakStackZ[x1 - 1];
                }

                LocalPeakStackZ[0] = SampleCount;
                Period = 0;
                Intervals = 0;
                for (int x1 = 0; x1 < LocalPeakStackLimit; x1++) {
                    if (x1 > 0) {
                        if (LocalPeakStackZ[x1] > 0) {
                            Intervals++;
                            Period += LocalPeakStackZ[x1 - 1] - LocalPeakStackZ[x1];
                        }
                    }
                }
                if (Intervals > 0) {
                    PeriodZ = Period / Intervals;

                    ZaxisSpeed = (float) (MajorMoment * 0.125D * (SampleFrequency / PeriodZ));
                }
                StepCountZ += 1.0D;
            }
        }

        // Axes without a new peak keep their last speed; three axes at 1.5625 average 1.5625, then
        // times 4 gives 6.25.
        MeanSpeed = (float) ((XaxisSpeed + YaxisSpeed + ZaxisSpeed) / 3);
        MeanSpeed *= 4;

        TrackProcessing();
    }

    /**
     * Copies the newest stack entry into the shared LocalPos and returns that same object, so a
     * held reference changes on later calls.
     */
    public static LocalPos GetCurrentPosition() {
        LocalPos.setCounter(StackPos[0].getCounter());
        LocalPos.setX(StackPos[0].getX());
        LocalPos.setY(StackPos[0].getY());
        LocalPos.setZ(StackPos[0].getZ());
        LocalPos.setLat(StackPos[0].getLat());
        LocalPos.setLng(StackPos[0].getLng());

        return LocalPos;
    }

    public static void TrackProcessing() {
        double FiltNorm, xxx, yyy, zzz;
        double[][] AltDCM = new double[3][3];
        double[][] H = new double[3][3];
        double[][] T = new double[3][3];
        double bX, bY, bZ;

        // StateVectorArr must contain an entry at SampleCount.
        TStateVector = StateVectorArr[SampleCount];

        bX = TStateVector.getbX();
        bY = TStateVector.getbY();
        bZ = TStateVector.getbZ();

        // FiltNorm is the sum of squared running sums, not its square root.
        FiltNorm = (Math.pow(xMean, 2) + Math.pow(yMean, 2) + Math.pow(zMean, 2));

        // Math.asin returns NaN when the ratio falls outside [-1, 1], and the NaN then carries
        // into the rotation and heading.
        xxx = Math.asin(TStateVector.getX() / FiltNorm);

        yyy = Math.asin(TStateVector.getY() / FiltNorm);

        // Rotation about the X axis by the first tilt angle.
        AltDCM[0][0] = 1.0D;
        AltDCM[0][1] = 0.0D;
        AltDCM[0][2] = 0.0D;
        AltDCM[1][0] = 0.0D;
        AltDCM[1][1] = Math.cos(xxx);
        AltDCM[1][2] = Math.sin(xxx);
        AltDCM[2][0] = 0.0D;
        AltDCM[2][1] = -Math.sin(xxx);
        AltDCM[2][2] = Math.cos(xxx);

        // Rotation about the Y axis by the second tilt angle.
        H[0][0] = Math.cos(yyy);
        H[0][1] = 0.0D;
        H[0][2] = -Math.sin(yyy);
        H[1][0] = 0.0D;
        H[1][1] = 1.0D;
        H[1][2] = 0.0D;
        H[2][0] = Math.sin(yyy);
        H[2][1] = 0.0D;
        H[2][2] = Math.cos(yyy);

        // Matrix product AltDCM × H, written out element by element.
        T[0][0] = AltDCM[0][0] * H[0][0] + AltDCM[0][1] * H[1][0] + AltDCM[0][2] * H[2][0];
        T[0][1] = AltDCM[0][0] * H[0][1] + AltDCM[0][1] * H[1][1] + AltDCM[0][2] * H[2][1];
        T[0][2] = AltDCM[0][0] * H[0][2] + AltDCM[0][1] * H[1][2] + AltDCM[0][2] * H[2][2];
        T[1][0] = AltDCM[1][0] * H[0][0] + AltDCM[1][1] * H[1][0] + AltDCM[1][2] * H[2][0];
        T[1][1] = AltDCM[1][0] * H[0][1] + AltDCM[1][1] * H[1][1] + AltDCM[1][2] * H[2][1];
        T[1][2] = AltDCM[1][0] * H[0][2] + AltDCM[1][1] * H[1][2] + AltDCM[1][2] * H[2][2];
        T[2][0] = AltDCM[2][0] * H[0][0] + AltDCM[2][1] * H[1][0] + AltDCM[2][2] * H[2][0];
        T[2][1] = AltDCM[2][0] * H[0][1] + AltDCM[2][1] * H[1][1] + AltDCM[2][2] * H[2][1];
        T[2][2] = AltDCM[2][0] * H[0][2] + AltDCM[2][1] * H[1][2] + AltDCM[2][2] * H[2][2];

        // Rotates the magnetometer vector by the combined tilt.
        xxx = T[0][0] * bX + T[0][1] * bY + T[0][2] * bZ;
        yyy = T[1][0] * bX + T[1][1] * bY + T[1][2] * bZ;
        zzz = T[2][0] * bX + T[2][1] * bY + T[2][2] * bZ;

        // FiltNorm is reused as a smoothing weight: each step keeps 90 percent of the old value,
        // so from 0 an input of 10 gives 1.0.
        FiltNorm = 0.9D;
        FiltMx = FiltMx * FiltNorm + (1 - FiltNorm) * xxx;
        FiltMy = FiltMy * FiltNorm + (1 - FiltNorm) * yyy;
        FiltMz = FiltMz * FiltNorm + (1 - FiltNorm) * zzz;

        // The filtered X only gates the heading; atan2 uses the unfiltered rotated components, and
        // only 0.4 of StaticRotation is added.
        if (FiltMx != 0) {
            StepHeading = Math.atan2(yyy, xxx);

            StepHeading += StaticRotation * 0.4D;
        } else {
            StepHeading = 0;
        }

        // Test mode reads the UseComputedHeading field; otherwise the inertial settings decide.
        // The azimuth branch converts degrees to radians and adds the full StaticRotation.
        if (AnalysisDataParser.isTestMode ? UseComputedHeading : AlgorithmSettingsManager.get().inertial().isUseComputedHeadingEnabled()) {
            AppliedHeading = StepHeading;
        } else {
            AppliedHeading = TStateVector.getAzimuth() * Math.PI / 180 + StaticRotation;
        }

        // Each sample moves by MeanSpeed / SampleFrequency, e.g. 6.25 / 50 = 0.125, split by
        // heading.
        SynThY += MeanSpeed * Math.sin(AppliedHeading) / SampleFrequency;
        // The sign of pitch scales the X step, so zero pitch adds no X motion and negative pitch
        // reverses it.
        SynthX += MeanSpeed * Math.cos(AppliedHeading) / SampleFrequency * Math.signum(TStateVector.getPitch());
        SynthZ += MeanSpeed * Math.cos(TStateVector.getPitch()) / SampleFrequency;

        // Euclidean norm of the per-axis counts, e.g. 3, 4 and 0 give 5.
        meanStepCount = Math.sqrt(Math.pow(StepCountX, 2) + Math.pow(StepCountY, 2) + Math.pow(StepCountZ, 2));

        stDex = AnalysisDataParser.isTestMode ? StackLen : AlgorithmSettingsManager.get().inertial().getRecordTime() * 4;

        // Shifting from the top frees index 0; until index 0 is replaced below, indices 0 and 1
        // refer to the same record.
        while (stDex > 0) {
            StackPos[stDex] = StackPos[stDex - 1];

            stDex--;
        }

        // Fit points are collected oldest first from index stDex down to 1, so CalibX and CalibFx
        // need at least that many slots and each stack element must be non-null.
        NumberFitPoints = 0;
        stDex = AnalysisDataParser.isTestMode ? StackLen : AlgorithmSettingsManager.get().inertial().getRecordTime() * 4;

        // Collect the stacked X positions for the fit
        while (stDex > 0) {
            CalibX[NumberFitPoints] = StackPos[stDex].getCounter();
            CalibFx[NumberFitPoints] = StackPos[stDex].getX();

            NumberFitPoints += 1;
            stDex -= 1;
        }

        // The X fit uses past records only; its coefficients are copied out before the Y fit
        // reuses CubicSet.
        DoCubicFit();

        // Most current reading, stored as the first record
        StackPos TempPosition = new StackPos();

        TempPosition.setX(SynthX);
        TempPosition.setY(SynThY);
        TempPosition.setZ(SynthZ);

        TempPosition.setTime(TStateVector.getTime());
        TempPosition.setCounter(SampleCount);
        TempPosition.setBearing(AppliedHeading);
        TempPosition.setC0X(CubicSet[0]);
        TempPosition.setC1X(CubicSet[1]);
        TempPosition.setC2X(CubicSet[2]);
        TempPosition.setC3X(CubicSet[3]);
        TempPosition.setMeanStepCount(meanStepCount);

        NumberFitPoints = 0;
        // The Y fit uses the same counters with Y positions.
        stDex = AnalysisDataParser.isTestMode ? StackLen : AlgorithmSettingsManager.get().inertial().getRecordTime() * 4;

        while (stDex > 0) {
            CalibX[NumberFitPoints] = StackPos[stDex].getCounter();
            CalibFx[NumberFitPoints] = StackPos[stDex].getY();
            NumberFitPoints += 1;
            stDex -= 1;
        }

        DoCubicFit();

        TempPosition.setC0Y(CubicSet[0]);
        TempPosition.setC1Y(CubicSet[1]);
        TempPosition.setC2Y(CubicSet[2]);
        TempPosition.setC3y(CubicSet[3]);

        // Both cubics are evaluated at the current SampleCount, beyond every counter in the fit,
        // so the prediction extrapolates the history.
        Predicted_X = TempPosition.getC0X() + (TempPosition.getC1X() * (double) SampleCount) + (TempPosition.getC2X() * Math.pow(SampleCount, 2)) + (TempPosition.getC3X() * Math.pow(SampleCount, 3));
        Predicted_Y = TempPosition.getC0Y() + (TempPosition.getC1Y() * (double) SampleCount) + (TempPosition.getC2Y() * Math.pow(SampleCount, 2)) + (TempPosition.getC3y() * Math.pow(SampleCount, 3));

        // Converts predicted offsets to degrees: scale / 60, divided by CalibLat or CalibLng, plus
        // the sensor origin.
        PointLat = (Predicted_Y * ((AnalysisDataParser.isTestMode ? AnalysisDataParser.MaxScaleY : AlgorithmSettingsManager.get().inertial().getScaleY()) / (float) 60)) / CalibLat + SensLat;
        PointLng = (Predicted_X * ((AnalysisDataParser.isTestMode ? AnalysisDataParser.MaxScaleX : AlgorithmSettingsManager.get().inertial().getScaleX()) / (float) 60)) / CalibLng + SensLng;

        TempPosition.setLat(PointLat);
        TempPosition.setLng(PointLng);
        TempPosition.setPredictedX(Predicted_X);
        TempPosition.setPredictedY(Predicted_Y);
        // The new record enters the stack only after both fits, so it is excluded from this
        // sample's fits.
        StackPos[0] = TempPosition;

        TempVarX = (float) Predicted_X;
        TempVarY = (float) Predicted_Y;

        // Magnetometer components projected with the azimuth in radians.
        BsynthY = TStateVector.getbX() * Math.sin(TStateVector.getAzimuth() * Math.PI / 180);
        BsynthX = TStateVector.getbY() * Math.cos(TStateVector.getAzimuth() * Math.PI / 180);
        BsynthZ = TStateVector.getbZ() * Math.cos(TStateVector.getAzimuth() * Math.PI / 180);

        // Gradients need the previous sample, so at SampleCount 0 they keep their earlier values.
        if (SampleCount > 0) {
            IntBgradX = (StateVectorArr[SampleCount].getbX() - StateVectorArr[SampleCount - 1].getbX())
                    * Math.cos(TStateVector.getAzimuth() * Math.PI / 180);
            IntBgradY = -(StateVectorArr[SampleCount].getbY() - StateVectorArr[SampleCount - 1].getbY())
                    * Math.sin(TStateVector.getAzimuth() * Math.PI / 180);
            IntBgradZ = (StateVectorArr[SampleCount].getbZ() - StateVectorArr[SampleCount - 1].getbZ())
                    * Math.cos(TStateVector.getAzimuth() * Math.PI / 180);
        }
    }
}
