/*
 * Holds one provider in a spot's order: its registered name and its load timeout.
 */
package com.taltavik.admanager;

class AdEntry {
    public String name;
    public int timeout;

    public AdEntry(String name, int timeout) {
        this.name = name;
        this.timeout = timeout;
    }
}
