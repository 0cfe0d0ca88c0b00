/*
 * Callbacks for library parts; AdManager hands on only onPause and onDestroy, and never calls
 * onStart or onStop.
 */
package com.taltavik;

/**
 * A part of the library that follows the activity while it is in AdManager.listeners.
 */
public interface ActivityListener {
    void onStart(Object e);

    void onPause(Object e);

    void onStop(Object e);

    void onDestroy(Object e);
}
