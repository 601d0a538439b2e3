/*
 * Measures microphone loudness by running a MediaRecorder that writes AMR-NB audio to /dev/null,
 * so no recording is kept. start creates the recorder, stop releases it, and getAmplitude reads
 * the peak level between them.
 */
package com.melvolor.sdk.utils;

import android.media.MediaRecorder;

import com.melvolor.sdk.internal.utils.Log;

import java.io.IOException;

public class SoundMeter {

    public static final int POLL_INTERVAL = 300;
    private MediaRecorder mRecorder = null;

    public void start() {
        // Repeated start calls do nothing while a recorder exists. If prepare fails, the recorder
        // is released and left null so that start can be tried again.
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile("/dev/null");

            try {
                mRecorder.prepare();
            } catch (IllegalStateException | IOException e) {
                Log.e(SoundMeter.class.getName(), "Error of sound record");
                e.printStackTrace();
                mRecorder.release();
                mRecorder = null;
                return;
            }
            mRecorder.start();
        }
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                // A failing stop is logged, and reset and release still run afterwards.
                mRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(SoundMeter.class.getName(), "Error of sound record stop");
            }
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
    }

    public double getAmplitude() {
        if (mRecorder != null) {
            // Peak amplitude since the previous call, as MediaRecorder reports it. Returns 0 when
            // not recording.
            return (mRecorder.getMaxAmplitude());
        } else
            return 0;
    }

}
