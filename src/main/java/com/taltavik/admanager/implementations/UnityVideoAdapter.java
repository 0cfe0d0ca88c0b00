package com.taltavik.admanager.implementations;

/**
 * The "unityVideo" entry of the video order: a Unity ad whose zone is the config entry
 * "unity_" + spot, e.g. "unity_video". Everything else, initSdk included, is UnityAd's.
 */
public class UnityVideoAdapter extends UnityAd {
}
