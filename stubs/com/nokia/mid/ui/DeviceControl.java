/*
 * Stand-in for Nokia's UI API device control, which no registry serves: the vibrator is a device,
 * so a vibration prints one line of what was vibrated.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    /**
     * Only prints; Nokia's DeviceControl runs the vibrator.
     */
    public static void startVibra(int freq, long duration) {
        System.out.println("Vibra: frequency " + freq + ", " + duration + " ms");
    }
}
