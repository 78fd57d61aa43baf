/*
 * Draws an image, or one region of a sprite sheet, by setting the Graphics clip to the destination
 * box and drawing the whole image shifted so that only the wanted part shows. The anchored and
 * mirrored variants draw through the Nokia DirectGraphics wrapper so that they can flip the image.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
	public static final void drawImageAnchored(Graphics g, Image img, int x, int y, int w, int manipulation) {
		g.setClip(x, y, img.getWidth(), img.getHeight());
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		int transform = 0;
		// FLIP_HORIZONTAL wins when both flip bits are set.
		if ((manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0) {
			transform = DirectGraphics.FLIP_HORIZONTAL;
		} else if ((manipulation & DirectGraphics.FLIP_VERTICAL) != 0) {
			transform = DirectGraphics.FLIP_VERTICAL;
		}
		dg.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT, transform);
	}

	public static final void drawImageClipped(Graphics g, Image image, int srcx, int srcy, int w, int h, int b_planes,
			int destx, int desty, int rotate) {
		g.setClip(destx, desty, w, h);
		// Shifting the whole image by srcx and srcy puts source pixel (srcx, srcy) at (destx,
		// desty), and the clip hides the rest; a glyph at srcx 8 drawn at x 20 places the image at
		// x 12 and shows x 20 onward.
		g.drawImage(image, destx - srcx, desty - srcy, 0);
	}

	public static final void drawImageMirrored(Graphics g, Image image, int srcx, int srcy, int w, int h,
			int b_planes, int destx, int desty, int rotate, int mirror, int isNPC) {
		// Trims the height so nothing is drawn below screenHeight - hudHeight.
		if (desty + h > GameCanvas.screenHeight - GameCanvas.hudHeight) {
			// With screenHeight 208, hudHeight 32, desty 170 and h 16, the excess is 186 - 176 =
			// 10, so h becomes 6.
			h -= desty + h - (GameCanvas.screenHeight - GameCanvas.hudHeight);
		}
		g.setClip(destx, desty, w, h);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		if (mirror == 1) { // Mirrored sprite
			// The flipped image is placed width - srcx - isNPC pixels left of destx, so a nonzero
			// isNPC moves it right by that many pixels.
			dg.drawImage(image, destx - (image.getWidth() - srcx - isNPC), desty - srcy, Graphics.TOP | Graphics.LEFT,
					DirectGraphics.FLIP_HORIZONTAL);
		} else { // Simple sprite (i.e. non-mirrored)
			dg.drawImage(image, destx - srcx, desty - srcy, Graphics.TOP | Graphics.LEFT, 0);
		}
	}
}
