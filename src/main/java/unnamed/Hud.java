/*
 * Draws the bottom HUD strip: the background image, a 47-pixel life bar, the player's weapon icon,
 * and a green or red dot for weapon.isActive(). The image and the player are static and shared.
 * render draws only while visible is set and then clears it, so the strip is redrawn after
 * setPlayer or Health.damage sets the flag again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {

	public static boolean visible = true;

	private static Image hudImage;
	private static PlayerCharacter player;

	public Hud() {
		loadHud("hud.png");
	}

	public final void loadHud(String name) {
		System.out.print("Loading HUD '" + name + "'... ");
		Hud.hudImage = ResManager.getImage(name);
		System.out.println("success.");
	}

	public final void setPlayer(PlayerCharacter pc) {
		player = pc;
		visible = true;
	}

	public final void render(Graphics graphics) {
		if (visible) {
			graphics.setClip(0, GameCanvas.screenHeight - GameCanvas.hudHeight, GameCanvas.screenWidth, GameCanvas.hudHeight);
			graphics.drawImage(hudImage, 0, GameCanvas.screenHeight - GameCanvas.hudHeight, 0);

			// Draw life bar
			graphics.setColor(0, 0, 0);
			// The bar is blanked from the current-health point to its end, and the +1 covers
			// rounding. Example with max 100 and current 60: it starts at 111 + 28 = 139 with
			// width 18 + 1 = 19, ending at 158 = 111 + 47.
			int width = (player.health.max - player.health.current) * (47) / player.health.max;
			if (width > 0) width++;

			graphics.fillRect(111 + player.health.current * (47) / player.health.max, GameCanvas.screenHeight - GameCanvas.hudHeight + 10, width, 5);
			if (player.weapon.image != null) graphics.drawImage(player.weapon.image, 22, GameCanvas.screenHeight - GameCanvas.hudHeight + 7, 0);
			if (player.weapon.isActive()) graphics.setColor(0, 255, 0);
			else graphics.setColor(0xFF, 0, 0);
			graphics.fillArc(4, GameCanvas.screenHeight - GameCanvas.hudHeight + 24, 5, 5, 0, 360);

			visible = false;
		}
	}

}
