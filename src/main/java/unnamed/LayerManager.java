/*
 * Keeps up to four TileLayers and draws the visible screen with them. updateView redraws the
 * shared back image when the view cell changes: the cell's background image first, then the layers
 * from last to first. paint runs each frame, copying that back image and drawing the item layer on
 * top. The back image and its Graphics come from ResManager when the manager is built, so
 * allocateBuffers must run before.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*****************************************************************

***** LAYER MANAGER *****

This class keeps the map layers and draws them
into the back buffer.

*****************************************************************/

public final class LayerManager {
    private TileLayer[] layers;
    public int layerCount;
    private int maxLayers;
    private Image backImage;
    private Graphics backGraphics;
	
	public LayerManager() {
        this.layerCount = 0;
        // Layers past this fixed limit are printed as an error and dropped.
        this.maxLayers = 4;
        this.layers = new TileLayer[this.maxLayers];
        this.backImage = ResManager.getBackImage();
        this.backGraphics = ResManager.getBackGraphics();
	}
	
	// appends new layer.
	public final void addLayer(TileLayer newLayer) {
		if (this.layerCount < this.maxLayers) {
			this.layers[this.layerCount++] = newLayer;
		}
		else {
            System.out.println("ERR: LayerManager.append more than max layers = "+this.maxLayers);
        }
	}
	
	// returns layer by it's number, which goes in the same order as they were appended.
	public final TileLayer getLayer(int at) {
		if (at < this.layerCount) {
			return this.layers[at];
		}
		else {
            System.out.println("ERR: LayerManager.getLayerAt("+at+") more than num layers = "+this.layerCount);
		}

		return null;
	}
	
    public final void paint(Graphics gr) {
        // Clips to the map area in pixels, mapWidth and mapHeight tiles of tileSize each.
        gr.setClip(0, 0, Level.mapWidth * Level.tileSize, Level.mapHeight * Level.tileSize);        
        gr.drawImage(this.backImage, 0, 0, 0);
        // Only the item layer is drawn every frame; the other layers are already baked into the
        // back image.
        this.layers[GameWorld.itemLayerIndex].renderLayer(gr, true);
	}
	
	// moves the view to the given screen cell (1-based) and redraws the back buffer
	public final void updateView(int startPosX, int startPosY) {
		// Returns early for the current cell, so the back image is redrawn only on a cell change.
		if ((GameWorld.viewRoomX == startPosX) && (GameWorld.viewRoomY == startPosY)) {
			return;
		}
		
		GameWorld.viewRoomX = startPosX;
		GameWorld.viewRoomY = startPosY;
		// Cells are 1-based: viewRoomX 3 with mapWidth 10 gives viewX 20, the first map column of
		// that cell.
		GameWorld.viewX = (GameWorld.viewRoomX - 1) * Level.mapWidth;
		GameWorld.viewY = (GameWorld.viewRoomY - 1) * Level.mapHeight;

        // The background is drawn only for columns that have one, using backImages[startPosX - 1].
        if ((Level.backCount > 0) && (startPosX <= Level.backCount)) {
            GraphicsUtil.drawImageAnchored(
                this.backGraphics,
                Level.backImages[startPosX - 1],
                0,
                0,
                0,
                (GameCanvas.frameTime % 2) > 0 ?
                    DirectGraphics.FLIP_HORIZONTAL :
                    0);
        }
        // Walks indices from layerCount - 1 down to 0, so layer 0 is drawn last and ends up on
        // top.
        for (int i = 0; i < this.layerCount; i++) {
            if ((this.layerCount - i - 1) == GameWorld.itemLayerIndex) {
                this.layers[this.layerCount - i - 1].renderLayer(this.backGraphics, false);
            }
            else {
                this.layers[this.layerCount - i - 1].render(this.backGraphics);
            }
        }
	}
}
