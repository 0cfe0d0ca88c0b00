package com.facebook.ads;

/**
 * STAND-IN for Facebook Audience Network's settings: test devices are ignored.
 */
public class AdSettings {
    /**
     * The SDK would register this hash so its device gets test ads.
     */
    public static void addTestDevice(String hash) {
    }
}
