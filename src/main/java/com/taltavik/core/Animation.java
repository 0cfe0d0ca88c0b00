/*
 * Frame-based animation for one GameObject. addAnimation appends frame sets, setAnimation picks
 * one, and update, called once a game tick, steps the frames by wall-clock time from NativeBridge.
 * When a limited loop count runs out, update freezes on the last frame and tells the owner through
 * onMessage. getWidth and getHeight report the current frame's size, which CollisionRect uses.
 */
package com.taltavik.core;

import com.taltavik.platform.GameBitmap;
import com.taltavik.platform.NativeBridge;

/**
 * Frame sets added in order become states 0, 1, 2... A state set with loops 1 stops on its last
 * frame and then sends owner.onMessage(state); a negative count loops forever.
 */
public class Animation {
	public GameBitmap[][] frames = new GameBitmap[0][];
	public int[][] frameDurations = new int[0][];
	public int state;
	public int frame;
	/**
	 * A count of -1 loops forever; 0 means stopped, and update then returns at once.
	 */
	private int loops = -1;
	private long frameStart = NativeBridge.currentTimeMillis();
	private final GameObject owner;

	public Animation(GameObject owner) {
		this.owner = owner;
	}

	/**
	 * ms is the time of the whole set, shared evenly by its frames.
	 */
	public void addAnimation(GameBitmap[] images, int ms) {
		// Both arrays grow by one, and the new set takes index count. For example, the third call
		// makes state 2.
		int count = frames.length;
		GameBitmap[][] grownFrames = new GameBitmap[count + 1][];
		int[][] grownDurations = new int[count + 1][];
		System.arraycopy(frames, 0, grownFrames, 0, count);
		System.arraycopy(frameDurations, 0, grownDurations, 0, count);
		grownFrames[count] = images;
		grownDurations[count] = new int[images.length];
		// Integer division, so 500 ms over 3 frames gives each frame 166 ms.
		java.util.Arrays.fill(grownDurations[count], ms / images.length);
		frames = grownFrames;
		frameDurations = grownDurations;
	}

	/**
	 * Restarts the set unless it is already playing and restart is false; the loop count is
	 * taken either way.
	 */
	public void setAnimation(int state, boolean restart, int loops) {
		// Taking loops even without a restart lets a caller change how often the playing set
		// repeats without jumping back to frame 0.
		this.loops = loops;
		if (this.state != state || restart) {
			this.state = state;
			frame = 0;
			frameStart = NativeBridge.currentTimeMillis();
		}
	}

	public void update() {
		long now = NativeBridge.currentTimeMillis();
		// Returns early while the frame's time has not passed, or when the animation is stopped.
		if (loops == 0 || now - frameStart < frameDurations[state][frame]) return;
		// The next frame is timed from this update, not from when the previous frame was due.
		frameStart = now;
		if (frame < frames[state].length - 1) {
			frame++;
		} else if (loops > 0 && --loops == 0) {
			owner.onMessage(state);
		} else {
			frame = 0;
		}
	}

	public int getWidth() {
		return frames[state][frame].getWidth();
	}

	public int getHeight() {
		return frames[state][frame].getHeight();
	}
}
