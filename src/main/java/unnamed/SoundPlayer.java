/*
 * Wraps one Nokia Sound object built from WAV or tone bytes. loaded becomes true only after a
 * successful build. play and stop return false when nothing is loaded, when the sound is already
 * in the requested state, or on IllegalArgumentException. Both methods are synchronized on the
 * player.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

public final class SoundPlayer {

	public int priority = 0;
	public boolean loaded = false;
	private Sound sound = null;

	public SoundPlayer() {

	}

	public SoundPlayer(byte[] data) {
		load(data);
	}

	public SoundPlayer(byte[] data, int type) {
		loadWithType(data, type);
	}

	public final synchronized boolean play(int loop) {
		if (loaded == false) {
			return false;
		}
		try {
			// Starts only when not already playing, so repeated calls do not restart the sound.
			if ((sound.getState() != Sound.SOUND_PLAYING)) {
				sound.play(loop);
			} else {
				return false;
			}
		} catch (IllegalArgumentException e) {
			System.out.println("ERR: Play sound " + e);
			return false;
		}

		return true;
	}

	public final synchronized boolean stop() {
		if (loaded == false) {
			return false;
		}
		try {
			if ((sound.getState() == Sound.SOUND_PLAYING)) {
				sound.stop();
			} else {
				return false;
			}
		} catch (IllegalArgumentException e) {
			System.out.println("ERR: Stop sound " + e);
			return false;
		}

		return true;
	}

	public final boolean isPlaying() {
		if (sound.getState() == Sound.SOUND_PLAYING) {
			return true;
		}
		return false;
	}

	public final boolean load(byte[] data) {
		return loadWithType(data, 0);
	}

	public final boolean loadWithType(byte[] data, int type) {
		int format = 0;
		// Type 1 selects the tone format; any other type selects WAV.
		if (type == 1) {
			format = Sound.FORMAT_TONE;
		} else {
			format = Sound.FORMAT_WAV;
		}

		try {
			// The same data and format go to both the constructor and init. On failure, loaded
			// keeps its previous value.
			sound = new Sound(data, format);
			sound.init(data, format);
			loaded = true;
			return true;
		} catch (IllegalArgumentException e) {
			System.out.println("ERR: Build sound " + e);
			return false;
		}

	}

}
