/*
 * Axis-aligned hit box for a GameObject. It is centred on the owner's position and sized from the
 * current animation frame minus an inset, so update has to run again whenever the position or
 * frame changes.
 */
package com.taltavik.core;

/**
 * Box centred on the owner's position: the current frame's size less the given width and height.
 */
public class CollisionRect {
	public float left, top, right, bottom;

	public CollisionRect(GameObject owner, int width, int height) {
		update(owner, width, height);
	}

	public void update(GameObject owner, int width, int height) {
		// A 64x48 frame with a width inset of 16 gives halfWidth 24, so the box spans x-24 to
		// x+24.
		float halfWidth = (owner.animation.getWidth() - width) / 2f;
		float halfHeight = (owner.animation.getHeight() - height) / 2f;
		left = owner.position.x - halfWidth;
		right = owner.position.x + halfWidth;
		top = owner.position.y - halfHeight;
		bottom = owner.position.y + halfHeight;
	}

	public float getWidth() {
		return right - left;
	}

	public float getHeight() {
		return bottom - top;
	}

	public boolean intersects(CollisionRect other) {
		// Strict comparisons, so boxes that only share an edge do not count as touching.
		return left < other.right && other.left < right && top < other.bottom && other.top < bottom;
	}
}
