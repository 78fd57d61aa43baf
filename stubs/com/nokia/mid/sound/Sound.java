/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound), which no registry serves. The
 * sound chip is a device that the emulator does not have: nothing is heard, but the state moves
 * as the game reads it (stopped after init, playing after play, stopped after stop).
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 5;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int SOUND_UNINITIALIZED = 3;

    private int state = SOUND_UNINITIALIZED;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        if (data == null || (type != FORMAT_TONE && type != FORMAT_WAV)) {
            throw new IllegalArgumentException("bad sound data or type " + type);
        }
        state = SOUND_STOPPED;
    }

    public void play(int loop) {
        if (loop < 0) {
            throw new IllegalArgumentException("loop " + loop);
        }
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }
}
