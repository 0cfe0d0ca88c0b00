package com.facebook.ads;

/**
 * STAND-IN for Facebook Audience Network's ad type: the ad a callback is about.
 */
public interface Ad {
}
