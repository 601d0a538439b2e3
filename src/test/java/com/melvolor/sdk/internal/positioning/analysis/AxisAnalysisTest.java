package com.melvolor.sdk.internal.positioning.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Axis analysis: the inertial track that sensor samples of a walk give from its anchor. */
@RunWith(RobolectricTestRunner.class)
public class AxisAnalysisTest {

    private static final LatLng ANCHOR = new LatLng(32.879, -117.22468);

    @Test
    public void aWalkOfStepsLeadsAwayFromTheAnchor() {
        LinkedList<LatLng> track = analyse(walk(60, 90f));

        // One point a sample after the first ten, newest first; the oldest is at the anchor.
        assertEquals(51, track.size());
        assertTrue(SphericalUtil.computeDistanceBetween(track.getLast(), ANCHOR) < 1);
        assertTrue(SphericalUtil.computeDistanceBetween(track.getFirst(), ANCHOR) > 10);
    }

    @Test
    public void standingStillGivesNoTrack() {
        List<StateVector> still = walk(60, 90f);
        for (StateVector sample : still) {
            sample.setX(0f);
        }
        assertTrue(analyse(still).isEmpty());
    }

    private static LinkedList<LatLng> analyse(List<StateVector> samples) {
        AxisAnalysis.InitLat = ANCHOR.latitude;
        AxisAnalysis.InitLng = ANCHOR.longitude;
        return new AnalysisDataParser().getPoints(samples);
    }

    /** Accelerometer samples every 300 ms of a step each 900 ms, facing the given azimuth. */
    private static List<StateVector> walk(int samples, float azimuth) {
        List<StateVector> walk = new ArrayList<>();
        for (int i = 0; i < samples; i++) {
            double phase = i * 2 * Math.PI / 3;
            StateVector sample = new StateVector();
            sample.setTime(1000L + i * 300);
            sample.setX((float) (0.5 + 2 * Math.sin(phase)));
            sample.setY((float) (9.8 + 3 * Math.sin(phase)));
            sample.setZ((float) (0.3 + 1.5 * Math.cos(phase)));
            sample.setbX(20f);
            sample.setbY(-5f);
            sample.setbZ(-40f);
            sample.setAzimuth(azimuth);
            sample.setPitch(0.2f);
            walk.add(sample);
        }
        return walk;
    }
}
