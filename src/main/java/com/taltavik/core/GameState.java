/*
 * Holds the level's live objects and steps them each tick. The player updates first, then the
 * object list, then contact is tested, and the message queue updates last. objects and
 * messageQueue are static and are replaced each time a GameState is built, so only the newest
 * level's state is live. The static flags are shared signals that object updates read or set.
 */
package com.taltavik.core;

import android.graphics.Canvas;

import com.taltavik.platform.ObjectList;
import com.taltavik.screens.LevelScreen;
import com.taltavik.screens.Player;

/**
 * The player and the objects TileMap spawns. An object that sets removeCurrent during its own
 * update is dropped after it; every pair of objects with collision boxes that touch is told of
 * the contact both ways.
 */
public class GameState {
	public Player player;
	public static ObjectList objects;
	public static MessageQueue messageQueue;
	/**
	 * removeCurrent is set by the object being updated; resetting is raised only during reset.
	 */
	public static boolean removeCurrent, resetting, splashActive, splashing, respawning;

	public GameState(LevelScreen level) {
		objects = new ObjectList();
		messageQueue = new MessageQueue();
		player = new Player(level);
	}

	public void update() {
		player.update();
		updateObjects();
		// The player is tested against every object, and each pair of objects is tested once
		// because j starts above i.
		for (int i = 0; i < objects.size(); i++) {
			GameObject object = (GameObject) objects.get(i);
			touch(player, object);
			for (int j = i + 1; j < objects.size(); j++) {
				touch(object, (GameObject) objects.get(j));
			}
		}
		messageQueue.update();
	}

	private static void updateObjects() {
		for (int i = 0; i < objects.size(); i++) {
			// Cleared before each object so a flag from the previous one cannot remove this one.
			removeCurrent = false;
			((GameObject) objects.get(i)).update();
			if (removeCurrent) {
				// i is stepped back so the object that moves into slot i is not skipped.
				objects.removeAt(i--);
			}
		}
		// Left false so nothing outside this loop sees a stale flag.
		removeCurrent = false;
	}

	private static void touch(GameObject a, GameObject b) {
		if (a.collision != null && b.collision != null && a.collision.intersects(b.collision)) {
			// Both sides are told, and the return values of onHit are not used here.
			a.onHit(b);
			b.onHit(a);
		}
	}

	public void draw(Canvas g) {
		for (int i = 0; i < objects.size(); i++) {
			((GameObject) objects.get(i)).draw(g);
		}
		// The player is drawn last, over the objects.
		player.draw(g);
	}

	/**
	 * One update pass with resetting raised, so each object removes itself as its update says.
	 */
	public static void reset() {
		resetting = true;
		updateObjects();
		resetting = false;
	}

	public void release() {
		objects.clear();
		messageQueue.clear();
		player = null;
	}
}
