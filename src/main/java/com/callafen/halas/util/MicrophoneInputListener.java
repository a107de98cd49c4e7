package com.callafen.halas.util;

/**
 * Receives each frame that MicrophoneInput reads, on its recording thread.
 */
public interface MicrophoneInputListener {
    void processAudioFrame(short[] audioFrame);
}
