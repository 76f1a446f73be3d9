/*
 * Stand-in for Nokia's UI API sound class, which no registry serves: the phone's speaker is a
 * device, so playing a tone prints one line of what was played.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    private final int length;

    public Sound(byte[] data, int type) {
        length = data.length;
    }

    /**
     * Only prints, unlike Nokia's Sound, which plays the tone.
     */
    public void play(int loop) {
        System.out.println("Sound: tone of " + length + " bytes played " + loop + " time(s)");
    }
}
