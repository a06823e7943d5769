package com.example.audio_trimmer;

public class Utils {

    /**
     * The frame nearest to the given time.
     */
    public static int secondsToFrames(double seconds, int sampleRate, int samplesPerFrame) {
        return (int) (seconds * sampleRate / samplesPerFrame + 0.5);
    }
}
