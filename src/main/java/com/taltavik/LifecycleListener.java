/*
 * Callbacks for ads in AdManager.activeAds; AdManager calls onResume, onPause and onDestroy but
 * never onCreate.
 */
package com.taltavik;

/**
 * An ad that follows the activity's lifecycle while it is in AdManager.activeAds.
 */
public interface LifecycleListener {
    void onCreate(Object e);

    void onResume(Object e);

    void onPause(Object e);

    void onDestroy(Object e);
}
