package com.callafen.halas.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

/**
 * Records 16-bit mono PCM from the microphone on its own thread and hands each frame to the
 * listener, on that thread. A stopped thread finishes its current read, then releases its recorder.
 */
public class MicrophoneInput {
    private static final int SAMPLE_RATE = 8000;

    private final MicrophoneInputListener listener;
    /**
     * The thread allowed to record; any other recording thread ends.
     */
    private volatile Thread thread;

    public MicrophoneInput(MicrophoneInputListener listener) {
        this.listener = listener;
    }

    public void start() {
        thread = new Thread(this::record, "MicrophoneInput");
        thread.start();
    }

    public void stop() {
        thread = null;
    }

    private void record() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        short[] frame = new short[bufferSize / 2];
        recorder.startRecording();
        while (thread == Thread.currentThread()) {
            int read = recorder.read(frame, 0, frame.length);
            if (read > 0) {
                listener.processAudioFrame(read == frame.length ? frame : Arrays.copyOf(frame, read));
            }
        }
        recorder.stop();
        recorder.release();
    }
}
