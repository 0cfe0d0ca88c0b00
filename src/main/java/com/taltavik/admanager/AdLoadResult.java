/*
 * Carries a load thread's ad and completion flag back to the caller that waits on it.
 */
package com.taltavik.admanager;

class AdLoadResult {
    public Ad ad;
    public volatile boolean finished;
}
