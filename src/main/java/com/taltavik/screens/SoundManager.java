/*
 * Keeps one SoundPlayer per sound id in a static map that gameplay objects play, pause and query
 * by id. loadAll must run after LevelScreen.gameMode is set, since it picks the end-of-level set
 * for mode 601 and the high-score sound otherwise. unloadAll releases every player and drops the
 * map, after which calls return without effect until loadAll runs again.
 */
package com.taltavik.screens;

import com.taltavik.platform.Log;
import com.taltavik.platform.NativeBridge;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.SoundPlayer;

/**
 * Static registry of sound players keyed by id. Every method does nothing while
 * GameFlow.soundEnabled is off or the map is null, which is the case before loadAll and after
 * unloadAll.
 */
public class SoundManager {
	public static ObjectMap sounds;

	public static void loadAll() {
		// Load all the sounds
		if (GameFlow.soundEnabled) {
			sounds = new ObjectMap();
			// A load that throws ends the batch here: sounds already loaded stay in the map, the
			// rest are skipped, and only a log line and stack trace remain.
			try {

				loadSound(SoundIds.JUMP, 100, "/Audio/Gameplay/jump.ogg", 1);
				loadSound(SoundIds.DIE, 100, "/Audio/Gameplay/die.ogg", 1);
                loadSound(SoundIds.STAR, 100, "/Audio/Gameplay/star.ogg", 1);
                loadSound(SoundIds.SPRING, 100, "/Audio/Gameplay/spring.ogg", 1);
                // The railing sound alone gets volume 30 and loops -1; both values go straight to
                // SoundPlayer.
                loadSound(SoundIds.RAILING, 30, "/Audio/Gameplay/railing.ogg", -1);
                loadSound(SoundIds.TROPHY, 100, "/Audio/Gameplay/trophy.ogg", 1);
                loadSound(SoundIds.JUMP_STUNT, 100, "/Audio/Gameplay/jumpstunt.ogg", 1);
				if (LevelScreen.gameMode == 601) {
					loadSound(SoundIds.END_OF_LEVEL, 100, "/Audio/Gameplay/endoflevel.ogg", 1);
					loadSound(SoundIds.THREE_STARS, 100, "/Audio/Gameplay/3stars.ogg", 1);
					loadSound(SoundIds.CHECKPOINT, 100, "/Audio/Gameplay/checkpoint.ogg", 1);
					loadSound(SoundIds.FAIL_SCREEN, 100, "/Audio/Gameplay/failscreen.ogg", 1);
				}
				else {
					loadSound(SoundIds.HIGHSCORE, 100, "/Audio/Gameplay/highscore.ogg", 1);
				}
			} catch (Exception e) {
				Log.print("Could not load sounds in SoundManager");
				e.printStackTrace();
			}
		}
	}

	public static void loadSound(Object type, int volume, String path, int loops) throws Exception {
		// Load the specified sound
		if (GameFlow.soundEnabled && sounds != null && !sounds.containsKey(type) && NativeBridge.isAdsEnabled() && GameFlow.clickSoundDuration >= 1) {
			sounds.put(type, new SoundPlayer(volume, path, loops));
		}
	}

	public static void play(Object type) {
		if (GameFlow.soundEnabled && sounds != null) {
			SoundPlayer player = (SoundPlayer) sounds.get(type);
			if (player != null) {
				player.play();
			}
		}
	}

	public static void stop(Object type) {
		if (GameFlow.soundEnabled && sounds != null) {
			SoundPlayer player = (SoundPlayer) sounds.get(type);
			if (player != null) {
				// Stopping pauses rather than releases, so the same player can be played again.
				player.pause();
			}
		}
	}

	public static void stopAll() {
		if (GameFlow.soundEnabled && sounds != null) {
			Object[] players = sounds.values();

			for (int i = 0; i < players.length; i++) {
				((SoundPlayer) players[i]).pause();
			}
		}
	}

	public static void unloadAll() {
		if (GameFlow.soundEnabled && sounds != null) {
			Object[] players = sounds.values();

			for (int i = 0; i < players.length; i++) {
				SoundPlayer player = (SoundPlayer) players[i];
				Log.print("Unloading: " + player.path);
				player.release();
			}

			// Clearing and nulling the map makes every other method a no-op until the next
			// loadAll.
			sounds.clear();
			sounds = null;
		}
	}

	public static boolean isPlaying(Object type) {
		if (GameFlow.soundEnabled && sounds != null) {
			boolean ret = false;
			SoundPlayer player = (SoundPlayer) sounds.get(type);
			if (player != null) {
				ret = player.isPlaying();
			}
			// An id that was never loaded reports false.
			return ret;
		}
		return false;
	}
}
