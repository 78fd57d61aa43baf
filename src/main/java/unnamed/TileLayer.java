/*
 * Reads and draws one layer of a byte grid that holds Level.layerCount layers back to back, each
 * columns x rows cells. The constructor finds the layer's start, and setCell and getCell address
 * cells within it. The render methods draw the mapWidth x mapHeight window at GameWorld.viewX and
 * viewY from a horizontal strip of tiles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer {

	private int columns, rows;
	private int tileSize;
	private Image image;
	private byte[] cells;
	private int offset;

	public TileLayer(int columns, int rows, Image image, int size, int transparency, byte[] cells, int startLayer) {
		System.out.print("Building tiled layer (pointer)... ");
		this.columns = columns;
		this.rows = rows;
		this.tileSize = size;
		this.image = image;
		this.cells = cells;
		// Example: 3 layers in 1800 bytes with startLayer 2 give offset 1200.
		this.offset = (cells.length / Level.layerCount) * startLayer;

		System.out.println("success");
	}

	public final void setCell(int x, int y, int tile) {
		// Out-of-range writes are only logged and otherwise ignored.
		if ((x < columns) && (y < rows) && (x >= 0) && (y >= 0)) cells[offset + (y * columns) + x] = (byte)tile;
		else System.out.println("ERR: setCell out: " + x + ", " + y);
	}

	public final int getCell(int x, int y) throws IndexOutOfBoundsException {
		// Cells are signed bytes, so stored values above 127 read back negative. Out-of-range
		// reads throw.
		if ((x < columns) && (y < rows) && (x >= 0) && (y >= 0)) return cells[offset + (y * columns) + x];
		else throw new IndexOutOfBoundsException("handmade IndexOutOfBoundsException");
	}

	public final void render(Graphics graphics) {
		for (int y = 0; y < Level.mapHeight; y++) {
			for (int x = 0; x < Level.mapWidth; x++) {
				int tile;
				// Cell 0 and boxTile are not drawn. A cell value n draws strip tile n - 1, taken
				// from x (n - 1) * tileSize.
				if ((tile = cells[offset + ((GameWorld.viewY + y) * columns) + (GameWorld.viewX + x)]) == 0 || tile == Level.boxTile) continue;
				tile--;
				GraphicsUtil.drawImageClipped(graphics, image, (tile * tileSize), 0, tileSize, tileSize, 0, x * tileSize, y * tileSize, 0);
			}
		}
	}

	public final void renderLayer(Graphics graphics, boolean drawEntries) {
		for (int y = 0; y < Level.mapHeight; y++) {
			for (int x = 0; x < Level.mapWidth; x++) {
				int tile;
				if ((tile = cells[offset + ((GameWorld.viewY + y) * columns) + (GameWorld.viewX + x)]) == 0 || tile == Level.boxTile) continue;
				boolean entry = Level.hasEntry(tile);
				// Draws only entry tiles or only non-entry tiles, as Level.hasEntry reports, so
				// the two groups can be drawn in separate passes.
				if ((drawEntries && entry) || (!drawEntries && !entry)) {
					tile--;
					GraphicsUtil.drawImageClipped(graphics, image, (tile * tileSize), 0, tileSize, tileSize, 0, x * tileSize, y * tileSize, 0);
				}
			}
		}
	}

}
