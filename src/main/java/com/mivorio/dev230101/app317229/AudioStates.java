/*
 * Holds the single playback state, Paused, whose name the broadcasts carry as a string.
 */
package com.mivorio.dev230101.app317229;

/**
 * Playback states named in the audio service's broadcasts.
 */
public final class AudioStates {

    public enum PlaybackState {
        Paused
    }

    private AudioStates() {
    }
}
