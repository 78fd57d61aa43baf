/*
 * An Actor whose moves neither write nor clear boxTile footprints. It falls with an optional
 * sideways offset and carries health, a weapon and its own HitChecker. With tracking set, moveTo
 * makes the layer manager follow its room, and modes 32 and 40 play sound 1. HitChecker also
 * treats tracking pawns differently.
 */
package unnamed;

public class Pawn extends Actor {

	/**
	 * Pixel step lengths per fall stage, indexed by fallStep.
	 */
	public int[] frameSpeeds = {
		8, 10, 12, 12
	};
	public boolean tracking = false;
	public Health health;
	public Effect weapon;
	public HitChecker hitCheck = new HitChecker();

	public Pawn() {
		super();
	}

	public Pawn(String objectName) {
		super(objectName);
	}

	public final void moveTo(int pixelX, int pixelY) {
		tileX = pixelX / Level.mapWidth + 1;
		tileY = pixelY / Level.mapHeight + 1;

		if (tracking) GameWorld.layerManager.updateView(tileX, tileY);

		int localX = ((pixelX - Level.mapWidth * (tileX - 1)) * Level.tileSize);
		int localY = ((pixelY - Level.mapHeight * (tileY - 1)) * Level.tileSize);
		targetX = pixelX;
		targetY = pixelY;

		// The half-tile shift centres the sprite in its cell. getSpriteLeft still maps it to the
		// same cell, since the shift is less than tileSize.
		setSpritePosition(localX + Level.tileSize / 2, localY);
	}

	public int getClearDistance(int maxDist) {
		return super.countFreeCells(maxDist, 0);
	}

	public final boolean playMode(int stepX, int stepY, String modeName, boolean inAir, boolean force) {
		return startMode(stepX, stepY, getModeIndex(modeName), inAir, force);
	}

	public final boolean startMode(int stepX, int stepY, int modeIndex, boolean inAir, boolean force) {
		if (airborne && !force) return false;

		if ((tracking) && ((modeIndex == 32) || (modeIndex == 40))) {
			GameController.sound.playSound(1);
			// Play PISTOL sound if track's object
			System.out.println("Playing sound pistol");
		}

		// Set looking direction as now fly direction
		if (stepX > 0) facing = 1;
		else if (stepX < 0) facing = -1;

		setMode(modeIndex);
		airborne = inAir;

		dx = stepX;
		dy = stepY;

		// Docelowa pozycja animacji
		targetX = getSpriteLeft();
		targetY = getSpriteTop();

		// Stepping modes move the target cell
		if (motions[mode].step != 0) {
			targetX += dx;
			targetY += dy;
		}

		// Poczatkowa pozycja animacji (w pikselach)
		lastX = getSpriteX();
		lastY = getSpriteY();
		stepLength = motions[mode].step;

		return true;
	}

	public void updateFall() {
		// Counts free cells below, up to fallStep + 3. Example with fallStep 0 and floor three
		// cells down: countFreeCells returns 3, so clearance is 2.
		int clearance = getClearDistance(fallStep + 3) - 1;
		// Sideways drift is dropped if the shifted column is blocked at the landing row or at the
		// current row.
		if (isBlocked(pendingDrop, clearance) || isBlocked(pendingDrop, 0)) pendingDrop = 0;

		// The fall is unforced, so a move in progress is not interrupted. The stage advances only
		// when the fall starts.
		if (clearance != 0) if (playModeStep(pendingDrop, clearance, "fall", true, false, frameSpeeds[fallStep])) if (fallStep + 1 < frameSpeeds.length) fallStep++;
	}

}
