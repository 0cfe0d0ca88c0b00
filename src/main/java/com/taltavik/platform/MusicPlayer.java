/*
 * Wraps one MediaPlayer per music asset. The constructor prepares it synchronously and throws if
 * that fails. After that, play restarts from the beginning, pause and resume hold and continue
 * playback, and release frees the player. After release the player field is null, so any further
 * call throws and a new instance is needed.
 */
package com.taltavik.platform;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class MusicPlayer {
    public MediaPlayer player;
    public int volume;
    public String path;
    public int loops;
    public boolean loaded;

    public static int instanceCount = 0;

    public MusicPlayer(int volume, String path, int numLoops) throws Exception {
        if (path.startsWith("/")) path = path.substring(1);

        this.volume = volume;
        this.path = path;
        this.loops = numLoops;
        loaded = false;

        if (!load(volume, path, numLoops)) {
            throw new Exception("Can't load music-> " + path);
        }

        Log.print(path + " loaded.");
    }

    /**
     * Prepares the asset for playback; loops forever when loops is negative.
     *
     * @return true On success
     */
    private boolean load(int volume, String path, int loops) {
        boolean result = false;
        AssetFileDescriptor afd = null;

        try {

            player = new MediaPlayer();

            afd = GameMIDlet.instance.getAssets().openFd(path);

            // The offset and length select this asset inside the app package, and the descriptor
            // can be closed once the data source is set.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

            afd.close();

            player.prepare();
            // Callers pass the volume in percent, as to SoundPlayer; the player takes 0 to 1.
            player.setVolume(volume / 100f, volume / 100f);
            // Only the sign of loops is used: a negative value loops forever, and anything else
            // plays once.
            player.setLooping(loops < 0);

            result = true;
        } catch (Exception e) {
            // The failed player and the descriptor are let go; closing the descriptor twice is harmless.
            try { if (afd != null) afd.close(); } catch (Exception closing) {}
            player.release();
        }

        return result;
    }

    public boolean release() {

        player.stop();
        player.release();
        player = null;

        return true;
    }

    public void play() {
        player.seekTo(0);
        player.start();
    }

    public void pause() {
		// pause is only issued while playing, because MediaPlayer rejects it in states such as
		// prepared or stopped.
		if(player.isPlaying())
        	player.pause();
    }

    public void resume() {
    	// start continues from the paused position, unlike play, which seeks to 0 first.
    	player.start();
    }
}
