package unnamed;

import javax.microedition.lcdui.Image;

public final class Effect {
	public int damage;
	public int range;
	public int ammo;
	public long cooldown;
	public Image image;

	public Effect(int damage, int range, long cooldown) {
		this.damage = damage;
		this.range = range;
		this.cooldown = cooldown;
		// -1 means unlimited ammo. Otherwise the weapon is inactive once ammo reaches 0.
		this.ammo = -1;
		this.image = null;
	}

	public Effect(int damage, int range, long cooldown, String path) {
		this.damage = damage;
		this.range = range;
		this.cooldown = cooldown;
		this.ammo = -1;
		this.image = ResManager.getImage(path);
	}

	public final boolean isActive() {
		if (this.ammo != -1 && this.ammo <= 0) {
			return false;
		}
		return true;
	}

	public final boolean isInRange(int srcX, int dstX, int facing) {
		// The sign of facing sets the direction. A negative product is always in range.
		if ((dstX - srcX) * facing <= this.range) {
			return true;
		}
		return false;
	}
}
