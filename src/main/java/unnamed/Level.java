/*
 * Holds the current level as static state shared by the game. loadLevel clears it with reset,
 * reads the level's parameters, back images, tables and quests, sets the screen overhang in
 * GameCanvas, then builds three tile layers from one map byte array. The array holds layerCount
 * equal slices. Slices 1 and 2 are edited in place before their layers are built. hasEntry reads
 * entryTable, so it needs a loaded level.
 */
package unnamed;

import env.CEngine;

import javax.microedition.lcdui.Image;

public final class Level {
	public static int tileSize;
	public static int mapWidth;
	public static int mapHeight;

	public static int screensWide;
	public static int screensHigh;

	public static int layerCount;
	public static int[][] entryTable;
	public static int[][] pointTable;

	public static int exitX;
	public static int exitY;

	public static TileLayer bgLayer;
	public static TileLayer backLayer;
	public static TileLayer obstacleLayer;

	public static int stairwayTile;
	public static int crossbarTile;
	public static int crossbar2Tile;
	public static int boxTile;
	public static int mineTile;
	public static LevelLoader levelParams;
	public static ObjectInfo[] quests;
	public static String tilesetPath;
	public static Image[] backImages;
	public static int backCount;

	/**
	 * Takes the map size and layer count from ResManager's current values and drops the layer,
	 * image and quest references before System.gc(), so the previous level's objects are
	 * unreferenced before new ones load.
	 */
	public final void reset() {
		tileSize = ResManager.tileSize;
		mapWidth = ResManager.tilesW;
		mapHeight = ResManager.tilesH;
		layerCount = ResManager.layersNum;
		screensWide = 1;
		screensHigh = 1;
		backCount = 0;

		Level.bgLayer = null;
		Level.backLayer = null;
		Level.obstacleLayer = null;
		Level.levelParams = null;
		Level.quests = null;
		Level.backImages = null;

		System.gc();
	}

	public Level() {
		System.out.println("CLevel()");
		this.reset();
	}

	/**
	 * parseLevel must run first: it sets tilesetPath, the screen counts and the tile codes that
	 * buildLayers reads.
	 */
	public final void loadLevel(String levelPath) {
		DataBlob levelData;
		System.out.println("CLevel.Init(" + levelPath + ")");
		this.reset();
		levelData = this.parseLevel(levelPath);
		this.buildLayers(levelData);
	}

	// Helpers
	private DataBlob parseLevel(String levelPath) {
		System.out.print("Loading level '" + levelPath + "'... ");
		Level.levelParams = ResManager.getLevel(levelPath);
		String mapPath = Level.levelParams.getValue("map", "params");
		Level.tilesetPath = Level.levelParams.getValue("tileset", "params");
		Level.screensWide = Level.levelParams.getIntValue("num_screens_w", "params");
		Level.screensHigh = Level.levelParams.getIntValue("num_screens_h", "params");
		Level.exitX = Level.levelParams.getIntValue("exit_x", "params");
		Level.exitY = Level.levelParams.getIntValue("exit_y", "params");
		Level.stairwayTile = Level.levelParams.getIntValue("TILE_STAIRWAY", "params");
		Level.crossbarTile = Level.levelParams.getIntValue("TILE_CROSSBAR", "params");
		Level.crossbar2Tile = Level.levelParams.getIntValue("TILE_CROSSBAR2", "params");
		Level.boxTile = Level.levelParams.getIntValue("TILE_BOX", "params");
		Level.mineTile = Level.levelParams.getIntValue("TILE_MINE", "params");

		// Back images come from the "backs" section under the keys "0", "1" and so on. A count of
		// 0 or less leaves backImages null, as reset set it.
		Level.backCount = Level.levelParams.getIntValue("num", "backs");
		if (Level.backCount > 0) {
			Level.backImages = new Image[Level.backCount];
			System.out.println("In level used " + Level.backCount + " backs");
			String backPath;
			for (int idx = 0; idx < Level.backCount; idx++) {
				backPath = Level.levelParams.getValue(Integer.toString(idx), "backs");
				System.out.println("Screen #" + idx + " back: " + backPath);
				Level.backImages[idx] = ResManager.getImage(backPath);
			}
		}
		System.out.println("Building map from " + levelPath + " & " + mapPath + "(size=" + Level.mapWidth + "x"
				+ Level.mapHeight + ")");
		// Half the overhang when the screen is rounded up to one more whole tile. Width 176 with
		// tile 16: (11+1)*16-176 = 16, giving 8. The next line does the same for the height above
		// hudHeight. A tileSize of 0 throws ArithmeticException.
		GameCanvas.overhangX = ((GameCanvas.screenWidth / Level.tileSize + 1) * Level.tileSize
				- GameCanvas.screenWidth) / 2;
		GameCanvas.overhangY = (((GameCanvas.screenHeight - GameCanvas.hudHeight) / Level.tileSize + 1)
				* Level.tileSize - (GameCanvas.screenHeight - GameCanvas.hudHeight)) / 2;
		System.out.println("SCN: offsets: x=" + GameCanvas.overhangX + ", y=" + GameCanvas.overhangY);
		Level.entryTable = Level.levelParams.loadAnimations();
		Level.pointTable = Level.levelParams.loadDeads();
		Level.quests = Level.levelParams.loadQuests(Level.levelParams.getIntValue("num", "qwests"));
		return ResManager.getMap(mapPath);
	}

	private void buildLayers(DataBlob blob) {
		System.out.print("Building level's map... ");
		Image tileSet = ResManager.getImage(Level.tilesetPath);

		// Creating background layer map
		try {
			// Each layer spans the per-screen tile counts times the screen counts. If a
			// constructor throws, the error is shown, that layer stays null from reset, and the
			// later layers are still built.
			Level.bgLayer = new TileLayer(Level.mapWidth * Level.screensWide, Level.mapHeight * Level.screensHigh,
					tileSet, Level.tileSize, Level.tileSize, blob.data, 0);
		} catch (Exception e) {
			CEngine.showError("ERR: Build->TiledLayer(BG)" + e);
		}

		// Creating background#2 layer map, box tiles replaced by mine tiles
		try {
			byte[] data = blob.data;
			// The slice length is data.length / layerCount: 1200 bytes over 3 layers gives 400, so
			// slice 1 is bytes 400 to 799. A layerCount of 0 throws ArithmeticException, which the
			// catch below reports.
			int cuttedLen = data.length / Level.layerCount;
			int offset = cuttedLen * 1;
			for (int i = 0; i < cuttedLen; i++) {
				if (data[offset + i] == Level.boxTile) {
					// The change is made in blob.data itself. backLayer and obstacleLayer are
					// given this same array, so its box codes in slice 1 are already mine codes.
					data[offset + i] = (byte) Level.mineTile;
				}
			}
			Level.backLayer = new TileLayer(Level.mapWidth * Level.screensWide, Level.mapHeight * Level.screensHigh,
					tileSet, Level.tileSize, Level.tileSize, blob.data, 1);
		} catch (Exception e) {
			CEngine.showError("ERR: Build->TiledLayer(BG2)" + e);
		}

		// Creating obstacles layer map, box tiles cleared
		try {
			byte[] data = blob.data;
			int cuttedLen = data.length / Level.layerCount;
			int offset = cuttedLen * 2;
			for (int i = 0; i < cuttedLen; i++) {
				if (data[offset + i] == Level.boxTile) {
					// Box codes in the obstacle slice become 0. Slice 1 was rewritten above, so
					// each slice is changed only once.
					data[offset + i] = 0;
				}
			}
			Level.obstacleLayer = new TileLayer(Level.mapWidth * Level.screensWide, Level.mapHeight * Level.screensHigh,
					tileSet, Level.tileSize, Level.tileSize, blob.data, 2);
		} catch (Exception e) {
			CEngine.showError("ERR: Build->TiledLayer(OBST)" + e);
		}

		System.out.println("success.");
	}

	/**
	 * This is a linear scan that matches column 0 of each row. If no level has been loaded,
	 * entryTable is null and this throws NullPointerException.
	 */
	public static final boolean hasEntry(int entryID) {
		for (int idx = 0; idx < Level.entryTable.length; idx++) {
			if (Level.entryTable[idx][0] == entryID) {
				return true;
			}
		}
		return false;
	}
}
