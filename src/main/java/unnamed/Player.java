package unnamed;

public final class Player extends TimedStateMachine {
	public Player() {
	}

	public Player(String name) {
		super(name);
	}

	/**
	 * Picks the next mode from the current state. In state 8 startMode is not called and the
	 * result is false.
	 */
	public final boolean tick() {
		boolean b = false;
		if (this.mode == 0 || this.mode == 3) {
			b = this.startMode(0, 0, 4, true, false);
		} else if (this.mode == 4) {
			b = this.startMode(0, 0, 3, false, false);
		} else if (this.mode == 5) {
			b = this.startMode(0, 0, 3, false, false);
		} else if (this.mode == 3) {
			b = this.startMode(0, 0, 0, false, false);
		} else if (this.mode == 7) {
			b = this.startMode(0, 0, 8, false, false);
		} else if (this.mode != 8) {
			b = this.startMode(0, 0, 0, false, false);
		}
		return b;
	}

	/**
	 * axis is passed straight to the isBlocked and isSolidAt offsets, and doubled for the second
	 * tile.
	 */
	public final boolean handleInput(int axis) {
		boolean b = false;
		if (this.mode == 0 || this.mode == 6) {
			if (!isBlocked(axis, 0) && !isBlocked(axis * 2, 0)
					&& isSolidAt(axis, 1, true)
					&& isSolidAt(axis * 2, 1, true)) {
				// A move with axis happens only when isBlocked is false at axis and at 2*axis
				// and isSolidAt(axis, 1, true) and isSolidAt(axis*2, 1, true) hold. Otherwise mode 3
				// starts and false is returned.
				b = this.startMode(axis, 0, 2, true, false);
			} else {
				this.startMode(0, 0, 3, false, false);
			}
		} else if (this.mode != 3) {
			if (this.mode == 2) {
				if (!isBlocked(axis, 0)
						&& isSolidAt(axis, 1, true)) {
					if (!isBlocked(axis * 2, 0)
							&& isSolidAt(axis * 2, 1, true)) {
						b = this.startMode(axis, 0, 2, true, false);
					} else {
						this.startMode(0, 0, 3, false, false);
					}
				} else {
					this.startMode(0, 0, 3, false, false);
				}
			} else if (this.mode == 4) {
				b = this.startMode(0, 0, 3, false, false);
			} else if (this.mode == 5) {
				b = this.startMode(0, 0, 3, true, false);
			} else if (this.mode == 3) {
				b = this.startMode(0, 0, 0, false, false);
			} else if (this.mode == 7) {
				b = this.startMode(0, 0, 8, false, false);
			} else if (this.mode == 9) {
				b = this.startMode(0, 0, 0, true, false);
			}
		}

		// This runs after the transitions above, so it tests the state that startMode may have
		// just set.
		if (this.mode == 1) {
			this.pendingDrop = axis;
		} else {
			this.pendingDrop = 0;
		}

		return b;
	}

	/**
	 * States 0, 2 and 3 use tileX, scaled by 1 and by 2, as the offsets for isBlocked. State 8
	 * is left unchanged and returns false.
	 */
	public final boolean nextState() {
		boolean b = false;
		if (this.mode == 2) {
			if (!this.isBlocked(this.tileX, 0) && !this.isBlocked(this.tileX * 2, 0)) {
				b = this.startMode(0, 0, 0, false, false);
			} else {
				b = this.startMode(0, 0, 3, false, false);
			}
		} else if (this.mode == 0) {
			if (!this.isBlocked(this.tileX, 0) && !this.isBlocked(this.tileX * 2, 0)) {
				b = this.startMode(0, 0, 0, false, false);
			} else {
				b = this.startMode(0, 0, 3, false, false);
			}
		} else if (this.mode == 3) {
			if (!this.isBlocked(this.tileX, 0) && !this.isBlocked(this.tileX * 2, 0)) {
				b = this.startMode(0, 0, 0, false, false);
			} else {
				b = this.startMode(0, 0, 3, false, false);
			}
		} else if (this.mode == 4) {
			b = this.startMode(0, 0, 3, false, false);
		} else if (this.mode == 5) {
			b = this.startMode(0, 0, 3, true, false);
		} else if (this.mode == 3) {
			b = this.startMode(0, 0, 0, false, false);
		} else if (this.mode == 7) {
			b = this.startMode(0, 0, 8, false, false);
		} else if (this.mode != 8) {
			b = this.startMode(0, 0, 0, false, false);
		}
		return b;
	}
}
