/*
 * Contract for one ad network: load a spot, say whether the ad is shown, and show or dismiss it.
 */
package com.taltavik.admanager;

/**
 * Implementations are created by reflection, so each needs a public no-argument constructor.
 */
public abstract class Ad {

    public abstract boolean load(String spot);

    public abstract boolean isShown();

    public abstract void show();

    public abstract void dismiss();

}
