/*
 * Represents a map object and keeps its world cell and its pixel position inside the current room
 * in step, using a TileAnimator sprite. The motions read by loadObject give each mode its frames,
 * row height and step length. startMode and playMode choose a mode and a target cell. render then
 * drives updateMotion and updateFall, which move the sprite pixel by pixel and finally snap it to
 * the target with moveTo. While at rest the object writes boxTile into the 2x2 world cells it
 * stands on, and startMode clears them again. Timing uses GameCanvas.frameTime. Conversions use
 * Level.mapWidth and Level.mapHeight cells per room and Level.tileSize pixels per cell.
 */
package unnamed;

import env.CEngine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {

	public TileAnimator sprite;
	public int width, height;
	/**
	 * 1-based room column and row. Sprite positions are pixels relative to this room.
	 */
	public int tileX, tileY;
	/**
	 * Index into fallFrames. It grows while a fall continues and selects the step length and
	 * look-ahead of the next fall segment.
	 */
	public int fallStep;
	/**
	 * Pixel step lengths per fall stage, indexed by fallStep.
	 */
	public int[] fallFrames = {
		10, 10, 12, 12
	};
	/**
	 * Minimum frameTime gap between animation ticks. It is static, so every Actor shares it.
	 */
	public static int moveDelay = 83;
	public boolean canFlip = true;
	/**
	 * While true, startMode refuses new modes unless forced. updateMotion clears it when the move
	 * or animation ends.
	 */
	public boolean airborne = false;
	/**
	 * Move in cells for the current mode. Their signs also give the pixel direction in
	 * updateMotion.
	 */
	public int dx, dy;
	/**
	 * World cell the current move ends on. updateMotion snaps the sprite to it with moveTo.
	 */
	public int targetX, targetY;
	/**
	 * Sprite pixel position when the current move started, used to measure the distance travelled.
	 */
	public int lastX, lastY;
	/**
	 * Pixels moved per animation tick. 0 means the mode plays in place.
	 */
	public int stepLength;
	/**
	 * Sideways cell offset for falls, used by Pawn.updateFall.
	 */
	public int pendingDrop;
	/**
	 * Current and previous motion id. Both are -1 until setMode is first called.
	 */
	public int mode = -1, prevMode = -1;
	/**
	 * 1 faces right and -1 faces left. updateMotion mirrors the sprite when it is negative.
	 */
	public int facing = 1;
	public long lastMoveTime, lastAnimTime;
	/**
	 * Per-sprite-frame data. setSpritePosition reads elements 0 and 1 as the draw offset.
	 */
	public int[][] frames;
	public SpriteMotion[] motions;

	/**
	 * Clears motion, timing and fall state. Mode, sprite and the loaded frame and motion data are
	 * left untouched.
	 */
	public final void reset() {
		fallStep = 0;
		facing = 1;
		lastMoveTime = 0;
		lastAnimTime = 0;
		airborne = false;
		dx = 0;
		dy = 0;
		targetX = 0;
		targetY = 0;
		lastX = 0;
		lastY = 0;
		stepLength = 0;
		pendingDrop = 0;
	}

	public Actor() {
		reset();
	}

	public Actor(String objectName) {
		reset();
		this.loadObject(objectName);
	}

	public final boolean isAtCell() {
		return
			((GameWorld.viewRoomX == tileX)
				&& (GameWorld.viewRoomY == tileY));
	}

	/**
	 * True when the view room is this room or one of the eight around it.
	 */
	public final boolean isNearCell() {
		int absX = Math.abs(GameWorld.viewRoomX - tileX);
		int absY = Math.abs(GameWorld.viewRoomY - tileY);
		if ((absX <= 1) && (absY <= 1)) return true;
		return false;
	}

	public final int getSpriteLeft() {
		int pixX;

		// Integer division rounds toward zero, so a negative pixel would map to the room's first
		// cell. Instead it is treated as the last cell of the room to the left. Example with
		// mapWidth 10, tileSize 16 and tileX 3: x 40 gives 2 + 20 = 22, while x -5 gives 19.
		if ((pixX = sprite.positionX) < 0) return ((Level.mapWidth * (tileX - 1)) - 1);

		return ((pixX / Level.tileSize) + (Level.mapWidth * (tileX - 1)));
	}

	public final int getSpriteTop() {
		int pixY;

		// Same rule as getSpriteLeft, applied vertically.
		if ((pixY = sprite.positionY) < 0) return ((Level.mapHeight * (tileY - 1)) - 1);

		return ((pixY / Level.tileSize) + (Level.mapHeight * (tileY - 1)));
	}

	public final int getSpriteX() {
		return sprite.positionX;
	}

	public final int getSpriteY() {
		return sprite.positionY;
	}

	// ----------------------------------------------------------------------
	// ----------------============ ACTOR FUNCTIONS ===========--------------
	// ----------------------------------------------------------------------

	public void moveTo(int pixelX, int pixelY) {
		// Splits a world cell into a 1-based room and a pixel offset inside that room. Example
		// with mapWidth 10 and tileSize 16: cell 23 gives tileX 3 and localX (23 - 20) * 16 = 48.
		tileX = pixelX / Level.mapWidth + 1;
		tileY = pixelY / Level.mapHeight + 1;

		int localX = ((pixelX - Level.mapWidth * (tileX - 1)) * Level.tileSize);
		int localY = ((pixelY - Level.mapHeight * (tileY - 1)) * Level.tileSize);
		targetX = pixelX;
		targetY = pixelY;

		setSpritePosition(localX, localY);

		// Marks the 2x2 footprint ending at the target cell with boxTile. startMode clears the
		// same four cells before the next move.
		GameWorld.setCell(pixelX - 1, pixelY - 1, Level.boxTile);
		GameWorld.setCell(pixelX, pixelY - 1, Level.boxTile);
		GameWorld.setCell(pixelX, pixelY, Level.boxTile);
		GameWorld.setCell(pixelX - 1, pixelY, Level.boxTile);
	}

	public final void setSpritePosition(int posX, int posY) {
		// The draw offset depends on the current frame, so this must run again after the frame or
		// mode changes. It needs a valid mode and a sprite.
		int frameNo = sprite.frameIndex;
		int ofsX = frames[motions[mode].indices[frameNo]][0];
		int ofsY = frames[motions[mode].indices[frameNo]][1];
		sprite.setOffset(ofsX, ofsY);
		sprite.setPosition(posX, posY);
	}

	public final boolean isSolidAt(int offsetX, int offsetY, boolean alternative) {
		return GameWorld.isSolid(
			getSpriteLeft() + offsetX,
			getSpriteTop() + offsetY,
			alternative);
	}

	// Collision check for the current mode
	public final boolean isBlocked(int offsetX, int offsetY) {
		return isBlockedInMode(offsetX, offsetY, mode);
	}

	// Sprawdzenie czy przy danym rozmiarze animacji nie bedzie zadnych kolizji z lezacymi w pobliu obiektami
	public final boolean isBlockedInMode(int offsetX, int offsetY, int modeIndex) {
		// Tests the motion's rows upward from the top cell. The result is true as
		// soon as any of them is blocked.
		for (int i = 0; i < motions[modeIndex].rows; i++) {
			if (GameWorld.isSolid(
				getSpriteLeft() + offsetX,
				getSpriteTop() + offsetY - i))
				return true;
		}
		return false;
	}

	public final boolean hasTileAt(int offsetX, int offsetY, int tile) {
		// Either crossbar tile counts as a match.
		if (tile == Level.crossbarTile) {
			if (GameWorld.hasTile(
				getSpriteLeft() + offsetX,
				getSpriteTop() + offsetY,
				Level.crossbarTile))
				return true;
			if (GameWorld.hasTile(
				getSpriteLeft() + offsetX,
				getSpriteTop() + offsetY,
				Level.crossbar2Tile))
				return true;
			return false;
		}

		return GameWorld.hasTile(
			getSpriteLeft() + offsetX,
			getSpriteTop() + offsetY,
			tile);
	}

	// Funkcja do sprawdzania czy nie ma jakichs przeszkod spadajacym w dol (zwraca ilosc krokow do kolizji)
	public int countFreeCells(int maxDist, int offsetX) {
		// Returns the first 1-based step down this column that is solid or a stairway, or maxDist
		// + 1 when there is none. Callers subtract 1 to get the number of free cells. Example with
		// maxDist 3: floor directly below returns 1 (no free cells), and floor two cells down
		// returns 2.
		int cellX = getSpriteLeft() + offsetX;
		int cellTop = getSpriteTop();
		int steps = 1;
		while (steps <= maxDist) {
			if (GameWorld.isSolid(cellX, cellTop + steps)
				|| GameWorld.hasTile(cellX, cellTop + steps, Level.stairwayTile)) break;
			steps++;
		}
		return steps;
	}

	// Zwraca ilosc krokow do kolizji z innym obiektem (przesuwajac nasza postac)
	public final int scanDistance(int distance, int offsetY) {
		// distance must be nonzero, because it is divided by its own magnitude. The loop walks
		// cell by cell along the given row and returns the signed step that meets a solid cell, or
		// |distance| + 1 with the sign when none does. Example: distance -15 with a solid cell
		// four to the left returns -4.
		int abs = Math.abs(distance);
		int offsetX = distance / abs;
		int steps = 1;
		while (steps <= abs) {
			if (GameWorld.isSolid(
				getSpriteLeft() + (offsetX * steps),
				getSpriteTop() + offsetY))
				break;
			steps++;
		}
		return (steps * offsetX);
	}

	// ----------------------------------------------------------------------
	// ----------------=========== MODE FUNCTIONS =========------------------
	// ----------------------------------------------------------------------

	public final String getModeName(int modeId) {
		// Matches the motion's id field, not its array position. Returns "unknown" when there
		// is no match.
		String name = "unknown";
		for (int i = 0; i < motions.length; i++) {
			if (motions[i].id == modeId) {
				name = motions[i].name;
				break;
			}
		}
		return name;
	}

	public final String getCurrentModeName() {
		return getModeName(mode);
	}

	public final int getModeIndex(String modeName) {
		for (int i = 0; i < motions.length; i++) {
			// Returns the motion id, which setMode and startMode then use directly as an index
			// into motions. Returns -1 when no name matches.
			if (modeName.equals(motions[i].name)) return motions[i].id;
		}
		return -1;
	}

	public final boolean isTimeElapsed(long deltaTime) {
		// Measured from the last setMode or resetMoveTimer.
		if ((GameCanvas.frameTime - lastMoveTime) > deltaTime) return true;
		return false;
	}

	public final void resetMoveTimer() {
		lastMoveTime = GameCanvas.frameTime;
	}

	public final void setMode(int mode) {
		// Reapplying the current mode returns early, so the frames, the position and the move
		// timer are not reset.
		if (this.mode == mode) return;

		// Store previous animation mode
		prevMode = this.mode;
		this.mode = mode;

		// The sprite is repositioned after the frame list changes so that the new frame's offset
		// is applied.
		sprite.setFrames(motions[this.mode].indices);
		setSpritePosition(getSpriteX(), getSpriteY());

		resetMoveTimer();
	}

	public final boolean playModeStep(int stepX, int stepY, String modeName, boolean inAir, boolean force, int stepLength) {
		// Writes the step length into the shared motion entry, so it stays in effect for later
		// uses of that mode.
		motions[getModeIndex(modeName)].step = stepLength;
		return playMode(stepX, stepY, modeName, inAir, force);
	}

	public boolean playMode(int stepX, int stepY, String modeName, boolean inAir, boolean force) {
		return startMode(stepX, stepY, getModeIndex(modeName), inAir, force);
	}

	public boolean startMode(int stepX, int stepY, int modeIndex, boolean inAir, boolean force) {
		// A move in progress can be interrupted only with force. A refused call changes nothing
		// and returns false.
		if (airborne && !force) return false;

		// Set looking direction as now fly direction
		if (stepX > 0) facing = 1;
		else if (stepX < 0) facing = -1;

		// setMode keeps the sprite's pixel position and changes only its offset, so getSpriteLeft
		// below still reads the start cell.
		setMode(modeIndex);
		airborne = inAir;

		dx = stepX;
		dy = stepY;

		// Docelowa pozycja animacji
		int cellX = targetX = getSpriteLeft();
		int cellY = targetY = getSpriteTop();

		// Stepping modes move the target cell
		if (motions[mode].step != 0) {
			targetX += dx;
			targetY += dy;
		}

		// Poczatkowa pozycja animacji (w pikselach)
		lastX = getSpriteX();
		lastY = getSpriteY();
		stepLength = motions[mode].step;

		// Free the cells at the starting position
		GameWorld.setCell(cellX - 1, cellY - 1, 0);
		GameWorld.setCell(cellX, cellY - 1, 0);
		GameWorld.setCell(cellX, cellY, 0);
		GameWorld.setCell(cellX - 1, cellY, 0);

		return true;
	}

	// Do ruchu miedzy polami (rowniez w gore)
	public final void updateMotion() {
		// Uaktualnij animacje tylko jesli czas na to przyszedl
		// niezaleznie od szybkosci gry...
		if ((GameCanvas.frameTime - lastAnimTime) > moveDelay) {
			lastAnimTime = GameCanvas.frameTime;

			sprite.nextFrame();

			// Move by the step length until the target distance is covered
			if ((stepLength > 0)
				&& (((Math.abs(getSpriteX() - lastX) < ((Level.tileSize * Math.abs(dx))) - stepLength)
						|| (dx == 0))
					&& ((Math.abs(getSpriteY() - lastY) < ((Level.tileSize * Math.abs(dy))) - stepLength)
						|| (dy == 0)))) {

				// Example with tileSize 16, dx 1 and stepLength 4: offsets 0, 4 and 8 are below
				// 12, so the sprite moves to 4, 8 and 12. On the next tick 12 fails the test and
				// the else branch snaps to the target.
				int dirx = dx;
				int diry = dy;

				// Reduce to direction signs
				{
					if (dirx != 0) dirx /= Math.abs(dirx);
					if (diry != 0) diry /= Math.abs(diry);
				}

				setSpritePosition(
					getSpriteX() + (stepLength * dirx),
					getSpriteY() + (stepLength * diry));
			} else {
				// Snap to the target cell after the last step
				moveTo(targetX, targetY);

				// In-place modes reach this branch on every tick, so moveTo re-snaps them to their
				// start cell each time. They end on the second-to-last frame, or at once for
				// animations with fewer than two frames. Stepping modes end on arrival.
				if (stepLength == 0) {
					if (sprite.frameIndex == (sprite.getFrameCount() - 2)
						|| sprite.getFrameCount() < 2)
						airborne = false;
				} else airborne = false;
			}

			// The sprite is mirrored only when it faces left and flipping is allowed.
			if ((facing > 0) || (!canFlip)) sprite.mirror = 0;
			else sprite.mirror = 1;
		}
	}

	public void updateFall() {
		// The look-ahead grows with fallStep, so each further segment can cover one more cell.
		int step = fallStep + 1;
		boolean integralFall = true;

		// Free cells below, one column to the left and directly under
		int fa = countFreeCells(step, -1);
		int fb = countFreeCells(step, 0);

		int scanStep = 0;

		// The shorter free column limits the fall. When the left column is the shorter one, the
		// fall is not forced.
		if (fa < fb) {
			integralFall = false;
			scanStep = fa - 1;
		} else scanStep = fb - 1;

		if (scanStep != 0) {
			// A sprite not aligned to a cell horizontally also falls unforced, so it cannot
			// interrupt a move in progress.
			if (getSpriteX() % Level.tileSize != 0) integralFall = false;

			// Falls scanStep cells at the current stage's step length. The stage advances, up to
			// the last entry of fallFrames, only when the mode actually starts.
			if (playModeStep(0, scanStep, "fall", true, integralFall, fallFrames[fallStep])) if (fallStep + 1 < fallFrames.length) fallStep++;
		} else // --- Hit Ground ahead!
		if (mode == 1) {
			if (fallStep < fallFrames.length - 1) {
				GameWorld.startScroll(100 * fallStep, 1);
				playModeStep(0, 0, "stay_broken", false, true, 0);
				GameController.sound.playSound(6);
			} else {
				GameWorld.startScroll(150 * fallStep, 2);
				playModeStep(0, 0, "stay_broken", false, true, 0);
				GameController.sound.playSound(6);
			}

			if (fallStep != 0) {
				// Align position to the cell
				moveTo(getSpriteLeft(), getSpriteTop());
				fallStep = 0;
			}
		}
	}

	// --------- RENDER SPRITES

	public final void render(Graphics graphics) {
		// Motion and falling update only near the view room; drawing happens only in it.
		if (isNearCell()) {
			updateMotion();

			updateFall();
		}

		if (isAtCell()) {
			int posX = getSpriteX();
			int posY = getSpriteY();

			// The sprite is moved down by tileSize - 1 pixels only for drawing and then restored,
			// so logic positions stay unchanged.
			setSpritePosition(posX, posY + (Level.tileSize - 1));
			sprite.draw(graphics);
			setSpritePosition(posX, posY);
		}

		if (GameController.objectMarksEnabled) renderDebug(graphics);
	}

	public final void renderDebug(Graphics graphics) {
		if (isAtCell()) {
			// Inside a 70x50 clip, draws a crosshair at the drawing anchor, the mode name with a
			// leading + while airborne, and the mode's step length.
			graphics.setColor(255, 255, 0);
			int posX = sprite.positionX;
			int posY = sprite.positionY + (Level.tileSize - 1);
			graphics.setClip(
				posX - sprite.frameWidth / 2,
				posY - sprite.frameHeight - 15,
				70,
				50);
			graphics.drawLine(posX - 20, posY, posX + 20, posY);
			graphics.drawLine(posX, posY - 20, posX, posY + 20);
			graphics.drawString(
				((airborne) ? "+'" : "'") + getCurrentModeName() + "'",
				posX - sprite.frameWidth / 2,
				posY - sprite.frameHeight - 15,
				Graphics.TOP | Graphics.LEFT);
			graphics.drawString(
				"Step: " + motions[mode].step,
				posX - sprite.frameWidth / 2,
				posY - sprite.frameHeight - 5,
				Graphics.TOP | Graphics.LEFT);
		}
	}

	// ----------------------------------------------------------------------
	// ----------------============ SPRITE DATA LOAD ==========----------------
	// ----------------------------------------------------------------------

	public final void loadObject(String spritesFile) {
		Image image;

		// Reads the params section: frame size, image resource name, and the counts of sprite
		// frames and motions.
		SpriteData sd = ResManager.getSprites(spritesFile);

		width = sd.getIntValue("width", "params");
		height = sd.getIntValue("height", "params");
		String source = sd.getValue("source", "params");

		frames = sd.readSprites(sd.getIntValue("spr_num", "params"));
		motions = sd.readMotions(sd.getIntValue("mot_num", "params"));

		// Frames and motions are read before the image. A failed image load therefore leaves them
		// set but builds no sprite, and the error goes to showError.
		try {
			image = ResManager.getImage(source);

			sprite = new TileAnimator(image, width, height);

			// Motion id 0 is the starting mode. On a fresh actor mode is -1, so this switch takes
			// effect.
			setMode(0);
		} catch (Exception e) {
			CEngine.showError("ERR: Load(" + spritesFile + "), " + source + ": " + e);
		}
	}

}
