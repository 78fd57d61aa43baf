package unnamed;

import javax.microedition.lcdui.Image;

public final class Effect {
	public int posX;
	public int range;
	public int lifeTicks;
	public long createdTime;
	public Image image;

	public Effect(int x, int range, long time) {
		this.posX = x;
		this.range = range;
		this.createdTime = time;
		// -1 means unlimited life. Otherwise the effect is inactive once lifeTicks reaches 0.
		this.lifeTicks = -1;
		this.image = null;
	}

	public Effect(int x, int range, long time, String path) {
		this.posX = x;
		this.range = range;
		this.createdTime = time;
		this.lifeTicks = -1;
		this.image = ResManager.getImage(path);
	}

	public final boolean isActive() {
		if (this.lifeTicks != -1 && this.lifeTicks <= 0) {
			return false;
		}
		return true;
	}

	public final boolean isInRange(int x, int y, int pmode) {
		// The sign of pmode sets the direction. A negative product is always in range.
		if ((y - x) * pmode <= this.range) {
			return true;
		}
		return false;
	}
}
