/*
 * Keeps objects in insertion order in a synchronized Vector; get and removeAt throw on
 * out-of-range indexes, and remove drops only the first equal element.
 */
package com.taltavik.platform;

import java.util.Vector;

public class ObjectList {
	private final Vector items = new Vector();

	public void add(Object object) {
		items.addElement(object);
	}

	
	public Object get(int index) {
		return items.elementAt(index);
	}

	public void remove(Object object) {
		items.removeElement(object);
	}

	public void removeAt(int index) {
		items.removeElementAt(index);
	}

	public void clear() {
		items.removeAllElements();		
	}

	public int size() {
		return items.size();
	}
}
