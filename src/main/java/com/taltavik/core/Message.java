/*
 * Holder for one floating text, with its position, velocity, font choice and duration; startTime
 * is taken when it is built.
 */
package com.taltavik.core;

import com.taltavik.platform.NativeBridge;

/**
 * One floating text of MessageQueue, timed from its creation.
 */
public class Message {
	public String text;
	public int duration;
	public Point position;
	public Point velocity;
	public boolean font;
	public long startTime = NativeBridge.currentTimeMillis();

	public Message(String text, int duration, Point position, Point velocity, boolean font) {
		this.text = text;
		this.duration = duration;
		this.position = position;
		this.velocity = velocity;
		this.font = font;
	}
}
