/*
 * Decides whether one Pawn can hit or reach another, and applies the hit. Every check needs both
 * pawns in the same room and compares their cells from getSpriteLeft and getSpriteTop. Vertical
 * overlap means some row of the attacker's motion lines up with some row of the target's. canHitAt
 * uses a fixed cell range plus a wall scan, while canReach and applyHit use the attacker's weapon
 * range. lastHitTime belongs to each instance, so the cooldown is kept by whichever checker
 * applies the hit.
 */
package unnamed;

// --------- OBSLUGA UDERZEN GRACZA

public final class HitChecker {

	/**
	 * range is in cells. reset restores 15 cells and an 8-tick cycle.
	 */
	public int alertState, range, ticks, maxTicks;
	private long lastHitTime = 0;

	public final void reset() {
		alertState = 0;
		range = 15;
		maxTicks = 8;
		ticks = 0;
	}

	public HitChecker() {
		reset();
	}

	// Counts ticks; returns false and wraps once maxTicks is passed
	public final boolean tick() {
		// With maxTicks 8, calls 1 to 8 return true. The 9th returns false and restarts the count.
		ticks++;
		if (ticks > maxTicks) {
			ticks = 0;
			return false;
		}
		return true;
	}

	public final boolean canHit(Pawn from, Pawn to) {
		return this.canHitAt(from, to, false);
	}

	public final boolean canHitAt(Pawn from, Pawn to, boolean rigid) {
		int srcX = from.getSpriteLeft();
		int srcY = from.getSpriteTop();
		int dstX = to.getSpriteLeft();
		int dstY = to.getSpriteTop();
		int distX = Math.abs(srcX - dstX);
		int distY = Math.abs(srcY - dstY);

		// Musza byc na tych samych polach
		if ((from.tileX == to.tileX) && (from.tileY == to.tileY)) {
			// rigid also accepts targets that are already dead.
			if (!rigid && to.health.isDead()) return false;

			int firstRow = 0;
			// A one-row motion also tests the row below it (u = -1).
			if (from.motions[from.mode].rows == 1) firstRow = -1;
			for (int u = firstRow; u < from.motions[from.mode].rows; u++) {
				for (int w = 0; w < to.motions[to.mode].rows; w++) {
					int rowPos = srcY - u;
					int probePos = dstY - w; // sprite overlapping shift...
					if (rowPos - probePos == 0) {
						int xDir = from.facing;
						// Scans for walls along the attacker's facing on the matched row. The
						// target must be nearer than the first solid cell.
						int clearDistance = Math.abs(from.scanDistance(xDir * range, -u));

						// Example facing right with range 15, srcX 10 and dstX 14: 14 < 25 passes,
						// but a wall at x 12 gives clearDistance 2, which is not above 4, so there
						// is no hit. Facing away fails both branches.
						if (srcX < dstX) { // ------------ inwards (>)
							if (((dstX) - (srcX + (xDir * range)) < 0) && (clearDistance > distX)) return true;
						} else { // ------------ outwards (<)
							if (((srcX + (xDir * range)) - dstX < 0) && (clearDistance > distX)) return true;
						}
					}
				}
			}

		}

		return false;
	}

	public final boolean canReach(Pawn from, Pawn to) {
		int srcX = from.getSpriteLeft();
		int srcY = from.getSpriteTop();
		int dstX = to.getSpriteLeft();
		int dstY = to.getSpriteTop();

		// Musza byc na tych samych polach
		if (((from.tileX == to.tileX) && (from.tileY == to.tileY)) && (!to.health.isDead())) {
			// Tracking attackers skip the row test. Others test rows from 1 upward, or row 0 for a
			// one-row motion.
			if (!from.tracking) {
				int firstRow = 1;
				if (from.motions[from.mode].rows == 1) firstRow = 0;
				for (int u = firstRow; u < from.motions[from.mode].rows; u++) {
					for (int w = 0; w < to.motions[to.mode].rows; w++) {
						int rowPos = srcY - u;
						int probePos = dstY - w; // sprite overlapping shift...
						if (rowPos - probePos == 0 && from.weapon.isInRange(srcX, dstX, from.facing)) return true;
					}
				}
			} else if (from.weapon.isInRange(srcX, dstX, from.facing)) return true;
		}
		return false;
	}

	public final void applyHit(Pawn from, Pawn to) {
		if ((from.tileX == to.tileX) && (from.tileY == to.tileY) && (!to.health.isDead())) {
			
			int srcX = from.getSpriteLeft();
			
			int dstX = to.getSpriteLeft();

			if (!from.weapon.isInRange(srcX, dstX, from.facing)) return;

			int dir = (dstX > srcX) ? 1 : -1;

			// Hits only when facing the target, and at most once per weapon.cooldown for this
			// checker.
			if ((to.health.current > 0) && (from.facing == dir))
				if ((GameCanvas.frameTime - lastHitTime) > from.weapon.cooldown) {
				lastHitTime = GameCanvas.frameTime;

				// A tracking target takes no damage while cheats are enabled or while it is in
				// mode 1.
				if ((!to.tracking || !GameController.cheatsEnabled) && (!to.tracking || (to.mode != 1))) to.health.damage(from.weapon.damage);

				if (to.health.isDead() == false) {
					// A living non-tracking target plays got_bullet. A tracking one does so unless
					// its mode is 1, 16, 17, 18, 19, 30 or 37.
					if (!to.tracking) to.playMode(0, 0, "got_bullet", true, true);
					else if ((to.mode == 16)
						|| (to.mode == 19)
						|| (to.mode == 30)
						|| (to.mode == 17)
						|| (to.mode == 18)) {
					} else if (to.mode == 1) {
					} else if (to.mode != 37) {
						to.playMode(0, 0, "got_bullet", true, true);
					}
				} else {
					// Sound 7 plays only for tracking targets not in mode 35. Every dead target
					// plays die.
					if (to.tracking && (to.mode != 35)) GameController.sound.playSound(7);

					to.playMode(0, 0, "die", true, true);
				}
			}
		}
	}

}
