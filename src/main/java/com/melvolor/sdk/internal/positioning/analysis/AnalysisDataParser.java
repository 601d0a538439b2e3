/*
 * Converts a list of StateVector samples into a track of LatLng points by driving the static state
 * held in AxisAnalysis. getPoints copies the samples into AxisAnalysis.StateVectorArr and sets the
 * static rotation. TrackWalkingEmulation then sizes the calibration and StackPos buffers, resets
 * AxisAnalysis, and feeds each sample to SampleProcessing, projecting each nonzero prediction onto
 * a drawing surface through PlotStep. The result is read back from the StackPos slots that were
 * filled. Because the shared state lives in statics, each call replaces what the previous call
 * left there, whichever instance makes it.
 */
package com.melvolor.sdk.internal.positioning.analysis;

import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;
import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;
import java.util.List;

public class AnalysisDataParser {

    // 初始化默认实例
    private static AnalysisDataParser defaultInstance = null;
    /**
     * When true, buffer sizes, scales and rotation come from AxisAnalysis constants and
     * MaxScaleX/MaxScaleY instead of AlgorithmSettingsManager.
     */
    public static boolean isTestMode = false;

    /**
     * Drawing surface size used by PlotStep; it stays 0 until TrackWalkingEmulation sets it to 516
     * by 457.
     */
    public static float PhorizontalRange = 0.0F;
    public static float PVerticalRange = 0.0F;
    public static float MaxScaleX = 70.0F;
    public static float MaxScaleY = 50.0F;

    float Xvar = 0;
    float Yvar = 0;
    /**
     * PrevVar and LngVar hold the last projected point in surface coordinates; tempVar holds the
     * current prediction before projection.
     */
    float tempVarX, tempVarY, PrevVarX, PrevVarY, LngVarX, LngVarY;
    int Decimation;
    /**
     * Set by getPoints to the number of samples; it bounds the processing loop.
     */
    int MaxAllowedSamples;
    float MaximumCorrelation;

    /**
     * Only the first instance constructed becomes the default, unless setDefaultInstance replaces
     * it later.
     */
    public AnalysisDataParser() {
        if (defaultInstance == null) {
            defaultInstance = this;
        }
    }

    //获取默认实例
    public static AnalysisDataParser getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new AnalysisDataParser();
        }
        return defaultInstance;
    }

    //设置默认实例
    public static void setDefaultInstance(AnalysisDataParser parser) {
        defaultInstance = parser;
    }

    private void PopulateStateVectorList() {
        // Walks the leading samples that are non-null and have positive time, leaving TStateVector
        // on the last of them; for times 5, 7, 0, 9 it stops at the third sample and leaves the
        // second.
        for (int i = 0; AxisAnalysis.StateVectorArr != null && !(i >= AxisAnalysis.StateVectorArr.length || AxisAnalysis.StateVectorArr[i] == null) && AxisAnalysis.StateVectorArr[i].getTime() > 0; i++) {
            AxisAnalysis.TStateVector = AxisAnalysis.StateVectorArr[i];
        }
    }

    //以下代码是模拟移动的算法===========================================
    private void TrackWalkingEmulation() {
        AxisAnalysis.SensLat = AxisAnalysis.InitLat;
        AxisAnalysis.SensLng = AxisAnalysis.InitLng;
        // Metres per degree of longitude shrink with the cosine of latitude; at latitude 60 this
        // gives 111141 × 0.5 ≈ 55570.5.
        AxisAnalysis.CalibLng = 111141 * Math.abs(Math.cos(AxisAnalysis.SensLat / 180.0 * Math.PI)); //Approximate size of longitude corresponding to an angle
        AxisAnalysis.CalibLat = 111141; // Approximate size of latitude corresponding to an angle
        PhorizontalRange = 516F; //The horizontal size of the drawing surface
        PVerticalRange = 457F; //The vertical size of the drawing surface

        AxisAnalysis.SynthX = 0;
        AxisAnalysis.SynThY = 0; //Synthesized acceleration along axes X and Z, taking into account the deviation of the gravity vector
        AxisAnalysis.SynthZ = 0;

        //Dynamic dimension!Please, note!
        AxisAnalysis.CalibFx = new double[(isTestMode ? AxisAnalysis.StackLen : AlgorithmSettingsManager.get().inertial().getRecordTime() * 4) * 2];
        AxisAnalysis.CalibX = new double[(isTestMode ? AxisAnalysis.StackLen : AlgorithmSettingsManager.get().inertial().getRecordTime() * 4) * 2];

        Decimation = 1;

        // One extra slot is added, and every slot is filled so that getPoints can call getC0X on
        // each one without a null check; record time 30 gives 121 slots.
        AxisAnalysis.StackPos = new StackPos[(isTestMode ? AxisAnalysis.StackLen : AlgorithmSettingsManager.get().inertial().getRecordTime() * 4) + 1];
        for (int index = 0; index < AxisAnalysis.StackPos.length; index++)
            AxisAnalysis.StackPos[index] = new StackPos();

        // SampleCount is reset after InitializeSettings because it doubles as the index into
        // StateVectorArr in the loop below.
        AxisAnalysis.InitializeSettings();
        AxisAnalysis.SampleCount = 0;
        PrevVarX = 0.0F;
        PrevVarY = 0.0F;

        while (AxisAnalysis.SampleCount < MaxAllowedSamples) {

            AxisAnalysis.TStateVector = AxisAnalysis.StateVectorArr[AxisAnalysis.SampleCount];
            // A null sample or one with X equal to 0 is not processed, but Predicted_X/Y are still
            // read, so the previous prediction is projected again.
            if ((AxisAnalysis.TStateVector != null) && (AxisAnalysis.TStateVector.getX() != 0))
                AxisAnalysis.SampleProcessing();
            tempVarX = (float) AxisAnalysis.Predicted_X;
            tempVarY = (float) AxisAnalysis.Predicted_Y;
            if (tempVarX != 0) {
                PlotStep();
            }
            AxisAnalysis.SampleCount++;
        }
    }

    /**
     * Computes the endpoints of 12 horizontal and 12 vertical lines spaced at range/12, for
     * example 457/12 ≈ 38.08 for the first horizontal step; each iteration overwrites the same
     * fields.
     */
    private void PlotCenterGrid() {

        final int X_Lines = 12;
        final int Y_Lines = 12;

        PrevVarX = PhorizontalRange / 2;
        PrevVarY = 0;
        LngVarX = PhorizontalRange / 2;
        LngVarY = PVerticalRange;

        for (int i = 0; i < X_Lines; i++) {
            PrevVarX = 0;
            PrevVarY = (PVerticalRange * i / X_Lines);
            LngVarX = PhorizontalRange;
            LngVarY = (PVerticalRange * i / X_Lines);
        }

        for (int j = 0; j < Y_Lines; j++) {
            PrevVarX = PhorizontalRange * j / Y_Lines;
            PrevVarY = 0;
            LngVarX = PhorizontalRange * j / Y_Lines;
            LngVarY = PVerticalRange;
        }
    }

    /**
     * 绘制轨迹的代码
     */
    private void PlotStep() {

        // A zero scale would divide by zero below, so the step is skipped; the single | operator
        // evaluates all three conditions.
        if ((isTestMode ? MaxScaleX : AlgorithmSettingsManager.get().inertial().getScaleX()) == 0
                | (isTestMode ? MaxScaleY : AlgorithmSettingsManager.get().inertial().getScaleY()) == 0
                | Math.abs((short) PrevVarY) > 100000000)
            return;

        // Dividing by the scale and adding 0.5 puts a zero prediction at the centre; with tempVarX
        // 35 and scale 70 the result is 1.0, which maps to 516.
        float scaledX = (float) (tempVarX / (isTestMode ? MaxScaleX : AlgorithmSettingsManager.get().inertial().getScaleX()) + 0.5);
        float scaledY = (float) (tempVarY / (isTestMode ? MaxScaleY : AlgorithmSettingsManager.get().inertial().getScaleY()) + 0.5);

        LngVarX = scaledX * PhorizontalRange;
        // Y is flipped so that positive predictions move up; tempVarY 0 gives 0.5, which maps to
        // 228.5.
        LngVarY = PVerticalRange * (1 - scaledY);
        PrevVarX = LngVarX;
        PrevVarY = LngVarY;

        // Only PrevVarY is clamped at the top edge; LngVarY keeps the negative value.
        if (PrevVarY < 0)
            PrevVarY = 0;
    }

    public LinkedList<LatLng> getPoints(List<StateVector> samples) {
        // An empty list gives a zero-length array, so no samples are processed, but the buffers
        // are still allocated.
        AxisAnalysis.StateVectorArr = new StateVector[samples.size()];
        for (int i = 0; i < AxisAnalysis.StateVectorArr.length; i++) {
            AxisAnalysis.StateVectorArr[i] = samples.get(i);
        }
        MaxAllowedSamples = AxisAnalysis.StateVectorArr.length;

        PopulateStateVectorList();

        // Converts degrees to radians, so 90 becomes π/2.
        AxisAnalysis.StaticRotation = (isTestMode ? AxisAnalysis.AzimuthDegrees : AlgorithmSettingsManager.get().inertial().getAzimuthRotation()) * Math.PI / 180;
        TrackWalkingEmulation();

        LinkedList<LatLng> data = new LinkedList<>();
        for (StackPos pos : AxisAnalysis.StackPos) {
            // Slots whose C0X is still 0 are treated as unfilled; the points keep slot order.
            if (pos.getC0X() != 0) {
                double lat = pos.getLat();
                double lng = pos.getLng();
                data.add(new LatLng(lat, lng));
            }
        }
        return data;
    }
}
