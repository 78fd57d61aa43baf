package unnamed;

import com.nokia.mid.sound.Sound;

public final class SoundPlayer {

	public int loopCount = 0;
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

	/**
	 * Returns false when nothing is loaded, when the state blocks playing, or on a rejected
	 * argument.
	 */
	public final synchronized boolean play(int loop) {
		if (loaded == false) {
			return false;
		}
		try {
			if ((sound.getState() != 0)) {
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
			if ((sound.getState() == 0)) {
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

	public final boolean isStopped() {
		// Requires a prior successful load, since sound is null before one.
		if (sound.getState() == 0) {
			return true;
		}
		return false;
	}

	public final boolean load(byte[] data) {
		return loadWithType(data, 0);
	}

	public final boolean loadWithType(byte[] data, int type) {
		int SampledAudio = 0;
		// Type 1 selects format 1; any other type selects format 5.
		if (type == 1) {
			SampledAudio = 1;
		} else {
			SampledAudio = 5;
		}

		try {
			// If building fails, the previous sound and loaded flag are kept.
			sound = new Sound(data, SampledAudio);
			sound.init(data, SampledAudio);
			loaded = true;
			return true;
		} catch (IllegalArgumentException e) {
			System.out.println("ERR: Build sound " + e);
			return false;
		}

	}

}
