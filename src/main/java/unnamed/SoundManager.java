/*
 * Loads, plays and releases MIDI music and WAV effect players from /res, kept in static arrays
 * indexed by slot. One shared volume is applied to all of them through their VolumeControls. Music
 * slots 0 and 1 loop forever once loaded. Effects play once, and only while the volume is above 0.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {
	private static Player[] musicPlayers = new Player[2];
	/**
	 * Per-slot flag set by playMusic, cleared by stopMusic only when asked and always by
	 * releaseMusic.
	 */
	static boolean[] musicPlaying = new boolean[2];
	/**
	 * Shared control slots: 0 and 1 for music, 2 to 6 for effects 0 to 4; close clears them in the
	 * same layout.
	 */
	private static VolumeControl[] volumeControls = new VolumeControl[10];
	/**
	 * Starts at 0, which keeps effects muted until setVolume stores a positive level.
	 */
	public static int volume = 0;
	private static Player[] soundPlayers = new Player[5];

	/**
	 * Instance method that loads /res/<index>.mid once per slot, e.g. index 1 reads /res/1.mid;
	 * any failure is only printed.
	 */
	public final void loadMusic(int index) {
		try {
			if (musicPlayers[index] == null) {
				musicPlayers[index] = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append("/res/").append(index).append(".mid").toString()), "audio/midi");
				musicPlayers[index].realize();
				volumeControls[index] = (VolumeControl)musicPlayers[index].getControl("VolumeControl");
				musicPlayers[index].prefetch();
				musicPlayers[index].setLoopCount(-1);
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("load music = ").append(e).toString());
		}
	}

	/**
	 * Needs loadMusic to have filled the slot first; a null player throws NullPointerException,
	 * which the MediaException catch does not handle.
	 */
	public static void playMusic(int index) {
		try {
			musicPlayers[index].prefetch();
			musicPlayers[index].start();
			musicPlaying[index] = true;
		} catch (MediaException e) {
			System.err.println(new StringBuffer().append("music err: ").append(e).append(" ").append(index).toString());
		}
	}

	/**
	 * With updateState false the player stops but musicPlaying keeps its value.
	 */
	public static void stopMusic(int index, boolean updateState) {
		try {
			musicPlayers[index].prefetch();
			musicPlayers[index].stop();
			if (updateState) {
				musicPlaying[index] = false;
			}
		} catch (MediaException e) {
		}
	}

	public static int getVolume() {
		return volume;
	}

	/**
	 * Levels outside 0 to 70 are ignored; volume is stored only after every loaded control took
	 * the level.
	 */
	public static void setVolume(int v) {
		if (v > 70 || v < 0) {
			return;
		}
		try {
			for (int i = 0; i < volumeControls.length; i++) {
				if (volumeControls[i] != null) {
					volumeControls[i].setLevel(v);
				}
			}
			volume = v;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("setVolume ").append(e).toString());
		}
	}

	static void loadSoundEffects() {
		try {
			String[] soundFiles = {"0", "1", "2", "3", "4"};
			// One try covers the whole loop, so a failed file leaves it and every later effect
			// unloaded; slots already loaded are skipped on a retry.
			for (int i = 0; i < soundPlayers.length; i++) {
				if (soundPlayers[i] == null) {
					soundPlayers[i] = Manager.createPlayer("".getClass().getResourceAsStream(new StringBuffer().append("/res/soundeffect/").append(soundFiles[i]).append(".wav").toString()), "audio/x-wav");
					soundPlayers[i].realize();
					volumeControls[i + 2] = (VolumeControl)soundPlayers[i].getControl("VolumeControl");
					soundPlayers[i].prefetch();
				}
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("load sound effect ex = ").append(e).toString());
		}
	}

	static void playSoundEffect(int index) {
		if (!isSoundEnabled()) {
			return;
		}
		// An effect still playing is not restarted, and setLoopCount is not allowed on a started
		// player.
		if (soundPlayers[index] != null && soundPlayers[index].getState() != Player.STARTED) {
			soundPlayers[index].setLoopCount(1);
			try {
				soundPlayers[index].prefetch();
				soundPlayers[index].start();
			} catch (Exception e) {
				System.err.println(new StringBuffer().append("play sound effect err: ").append(e).append(" ").append(index).toString());
			}
		}
	}

	/** Closes and drops the effect players. */
	static void releaseSoundEffects() {
		close(soundPlayers, 2);
	}

	/** Closes and drops the music players. */
	static void releaseMusic() {
		close(musicPlayers, 0);
		musicPlaying[0] = false;
		musicPlaying[1] = false;
	}

	/**
	 * Clears the matching control slot for every index, even where the player was already null.
	 */
	private static void close(Player[] players, int firstControl) {
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				players[i].close();
				players[i] = null;
			}
			volumeControls[firstControl + i] = null;
		}
	}

	public static boolean isSoundEnabled() {
		if (volume <= 0) {
			return false;
		}
		return true;
	}
}
