package com.facebook.ads;

/**
 * STAND-IN for Facebook Audience Network's error; the stand-in's only error is "no fill".
 */
public class AdError {
}
