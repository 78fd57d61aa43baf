/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves. The vibra
 * and the lights are a device that the emulator does not have: the calls are accepted and do
 * nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int freq, long duration) {
    }

    public static void flashLights(long duration) {
    }
}
