/*
 * Shows a vertical text menu. setItem stores each label with its measured width, the selection
 * wraps at both ends, and paint draws the labels one lineHeight apart with a '>' marker left of
 * the selected one. The marker's blink state is static, so all menus share it, and each new Menu
 * resets it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Menu {
	private String[] items;
	private int[] itemWidths;
	public int selectedIndex;
	private int posX;
	private int posY;

	private static int blinkOffset;
	private static int blinkStep;
	private static long lastBlinkTime;

	public Menu(int items) {
		this.items = new String[items];
		this.itemWidths = new int[items];
		this.selectedIndex = 0;

		Menu.blinkOffset = 0;
		Menu.blinkStep = 1;
		Menu.lastBlinkTime = 0;
	}

	public final void setItem(int index, String menuItem) {
		this.items[index] = menuItem;
		this.itemWidths[index] = TextRenderer.measureWidth(menuItem);
	}

	/**
	 * The selection wraps by a single step: -1 becomes the last item and items.length becomes 0.
	 */
	public final void setSelectedIndex(int index) {
		this.selectedIndex = index;
		if (this.selectedIndex < 0) {
			this.selectedIndex = this.items.length - 1;
		} else if (this.selectedIndex >= this.items.length) {
			this.selectedIndex = 0;
		}
	}

	public final void selectNext() {
		this.setSelectedIndex(this.selectedIndex + 1);
	}

	public final void selectPrevious() {
		this.setSelectedIndex(this.selectedIndex - 1);
	}

	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	public final void paint(Graphics g) {
		String delimiter = ">";
		for (int idx = 0; idx < this.items.length; idx++) {
			TextRenderer.drawStringAt(g, this.items[idx], this.posX, this.posY + idx * TextRenderer.lineHeight);
			if (idx == this.selectedIndex) {
				// The marker moves at most once per 50 ms of frameTime. The offset goes 1, 2, 3,
				// 4, turns back at 4, runs down to 0 and turns again, so it bounces between 0 and
				// 4.
				if (GameCanvas.frameTime - Menu.lastBlinkTime > 50) {
					Menu.lastBlinkTime = GameCanvas.frameTime;
					Menu.blinkOffset += Menu.blinkStep;
					if (Menu.blinkOffset > 3 || Menu.blinkOffset < 1) {
						Menu.blinkStep *= -1;
					}
				}
				// The marker's right edge overlaps the label's left edge by one pixel, and
				// blinkOffset then pulls it further left.
				TextRenderer.drawStringAt(g, delimiter,
						this.posX - TextRenderer.measureWidth(delimiter) + 1 - Menu.blinkOffset,
						this.posY + idx * TextRenderer.lineHeight);
			}
		}
	}
}
