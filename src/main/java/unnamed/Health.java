/*
 * Tracks hit points. -1 is the only dead marker, so damage that reaches zero or below becomes -1.
 * Each damage call also asks the HUD to redraw.
 */
package unnamed;

public final class Health {

	public int max;
	public int current;

	public Health(int current, int max) {
		this.max = max;
		this.current = current;
	}

	public final void damage(int hitStrength) {
		this.current -= hitStrength;
		if (current <= 0) this.kill();
		Hud.visible = true;
	}

	public final void kill() {
		current = -1;
	}

	public final boolean isDead() {
		if (this.current == -1) return true;
		return false;
	}

}
