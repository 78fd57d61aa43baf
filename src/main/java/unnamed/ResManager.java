/*
 * Loads game resources and keeps them in static fields. loadConfig reads tile size, tile grid,
 * layer count and screen size; allocateBuffers then needs tileSize to create two off-screen images
 * and an empty table. loadNext is called repeatedly as a state machine: state 0 opens the pack,
 * state 1 decodes one entry per call by file extension, and state 2 closes the pack and returns
 * false. Getters cast table entries by name and raise an error alert when a name is absent.
 */
package unnamed;

import env.CEngine;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*******************************************************************

***** RESOURCE MANAGER *****

This class loads the game resources from the pack and
gives access to them.
Resources are kept in RAM in a hash table by file name.
Resources are images, sprite data, levels, maps and sounds.

*******************************************************************/

public final class ResManager {
	/**
	 * Loader phase: 0 opens the pack, 1 reads entries, 2 closes it; allocateBuffers sets it back
	 * to 0 so loading can start over.
	 */
	private static int state = 0;

	public static PackFile pack = null;
	/**
	 * Maps each entry name to its decoded object: Image, SpriteData, LevelLoader, DataBlob or
	 * SoundPlayer.
	 */
	private static Hashtable res = null; // objects, addressed by file name
	private static Image imgBuffer = null;
	private static Graphics devGraphics = null;
	/**
	 * Back image that LayerManager redraws on view changes and copies each frame.
	 */
	private static Image imgBack = null;
	private static Graphics devBackGraphics = null;
	
	/**
	 * Zero until loadConfig runs; allocateBuffers checks it to detect a missing config.
	 */
	public static int tileSize = 0;
	public static int tilesW = 0;
	public static int tilesH = 0;
	public static int layersNum = 0;
	
	public static String textContinue = null;
	public static String textNewGame = null;
	public static String textOptions = null;
	public static String textHelp = null;
	public static String textAbout = null;
	public static String textExit = null;
	public static String textLoading = null;
	public static String textTheEnd = null;
	public static String textGameOver = null;
	public static String textResume = null;
	public static String textRestart = null;
	public static String textMenu = null;
	public static String textSound = null;
	public static String textMusic = null;
	public static String textVibra = null;
	public static String textDialog = null;
	public static String textLimFps = null;
	public static String textBack = null;
	public static String textYes = null;
	public static String textNo = null;
	public static String textOn = null;
	public static String textOff = null;
	public static String textNa = null;
		
	public static String textHelpText = null;
	public static String[] aboutTexts = null;
		
	public static final void allocateBuffers() {
		System.gc();
		
		// config must be loaded before allocating buffers
		if (ResManager.tileSize == 0) {
			CEngine.showError("CResManager.Zero called BEFORE LoadConfig!");
		}
			
		try {
			// Both images are the screen in pixels: for example tileSize 16, tilesW 11 and tilesH
			// 8 give 176 by 128.
			ResManager.imgBuffer = Image.createImage(ResManager.tilesW * ResManager.tileSize, ResManager.tilesH * ResManager.tileSize);
			ResManager.devGraphics = ResManager.imgBuffer.getGraphics();
            ResManager.imgBack = Image.createImage(ResManager.tilesW * ResManager.tileSize, ResManager.tilesH * ResManager.tileSize);
            ResManager.devBackGraphics = ResManager.imgBack.getGraphics();
		}
		catch (OutOfMemoryError e) {
			CEngine.showError("ERR: Can't pre-allocate graphics buffers: "+e);
		}
		
		// A fresh table drops every resource loaded before.
		ResManager.res = new Hashtable();
		ResManager.state = 0;
	}
	public static final void release() {
		ResManager.pack = null;
		ResManager.res = null;
		System.gc();
	}
	public static final void loadConfig(String filename) {
		System.out.print("Loading config... ");
		// The file is read from the /res/ folder of the jar, not from the pack.
		ConfigParser parser = new ConfigParser("/res/" + filename);
		
		// All six values come from the "config" section; the screen size goes into GameCanvas.
		ResManager.tileSize 	= parser.getIntValue("tile_size", "config");
		ResManager.tilesW		= parser.getIntValue("tiles_w", "config");
		ResManager.tilesH		= parser.getIntValue("tiles_h", "config");
		ResManager.layersNum	= parser.getIntValue("layers_num", "config");
        
        GameCanvas.screenWidth      = parser.getIntValue("screen_width", "config");
        GameCanvas.screenHeight     = parser.getIntValue("screen_height", "config");

		System.gc();
		System.out.println("TILE: " + ResManager.tileSize + ", SCREEN: " + ResManager.tilesW + "x" + ResManager.tilesH + "@" + ResManager.layersNum);
	}
	public static final void loadTexts(byte[] data) {
		System.out.print("Parsing texts... ");
		ConfigParser parser = new ConfigParser(data);
		
		ResManager.textContinue = parser.getValue("continue", "texts");
		ResManager.textNewGame = parser.getValue("new_game", "texts");
		ResManager.textOptions = parser.getValue("options", "texts");
		ResManager.textHelp = parser.getValue("help", "texts");
		ResManager.textAbout = parser.getValue("about", "texts");
		ResManager.textExit = parser.getValue("exit", "texts");
		ResManager.textLoading = parser.getValue("loading", "texts");
		ResManager.textTheEnd = parser.getValue("the_end", "texts");
		ResManager.textGameOver = parser.getValue("game_over", "texts");
		ResManager.textResume = parser.getValue("resume", "texts");
		ResManager.textRestart = parser.getValue("restart", "texts");
		ResManager.textMenu = parser.getValue("menu", "texts");
		ResManager.textSound = parser.getValue("sound", "texts");
		ResManager.textMusic = parser.getValue("music", "texts");
		ResManager.textVibra = parser.getValue("vibra", "texts");
		ResManager.textDialog = parser.getValue("dialog", "texts");
		ResManager.textLimFps = parser.getValue("lim_fps", "texts");
		ResManager.textBack = parser.getValue("back", "texts");
		ResManager.textYes = parser.getValue("yes", "texts");
		ResManager.textNo = parser.getValue("no", "texts");
		ResManager.textOn = parser.getValue("on", "texts");
		ResManager.textOff = parser.getValue("off", "texts");
		ResManager.textNa = parser.getValue("na", "texts");
		ResManager.textHelpText = parser.getValue("help_text", "texts");
		
		// The about section holds a count under "num" and then one line per key "0" up to num - 1:
		// num 3 reads keys 0, 1 and 2.
		final int aboutNum = parser.getIntValue("num", "about");
		ResManager.aboutTexts = new String[aboutNum];
		
		for (int i = 0; i < aboutNum; i++) {
			ResManager.aboutTexts[i] = parser.getValue(i+"", "about");
		}

		System.gc();
		System.out.println("ok");
	}
	public final static void reset() {
		ResManager.allocateBuffers();
	}
	public final static int getProgress() {
		if (ResManager.pack != null) {
			// Percent of entries read: 12 of 48 gives 1200 / 48 = 25.
			return (ResManager.pack.currentIndex * 100) / ResManager.pack.fileCount;
		}
		else
		{
			return 0;
		}
	}
    
	public static final boolean loadNext() {
		Image img = null;
		
		if (ResManager.state == 0) // phase 0 - open pack
		{ 
            // Opening the pack is a whole call on its own; the first entry is read on the next
            // call.
            ResManager.pack = new PackFile("/res/data.pak");
            ResManager.state = 1;
            return true;
        }
		else if (ResManager.state == 2) // phase 2 - close
		{
			// Phase 2 is the only path that returns false on success.
			ResManager.pack.close();
			ResManager.pack = null;
			System.gc();
			return false;
		}
		
		// phase 1 - unpack files one by one
		System.gc();
		// The call that reaches the end still returns true after moving to state 2, so the close
		// happens on the following call.
		if (ResManager.pack.readNext()) {
			String name = ResManager.pack.name;
			
			// Text files fill the static text fields instead of the table; names with other
			// extensions are read and skipped.
			if (name.endsWith(".lng")) {
				// data, texts
				loadTexts(ResManager.pack.data);
			}
			else if (name.endsWith(".spr")) {
				// data, sprite data
				ResManager.res.put(name, new SpriteData(ResManager.pack.data));
			}
			else if (name.endsWith(".lvl")) {
				// data, level
				ResManager.res.put(name, new LevelLoader(ResManager.pack.data));
			}
			else if (name.endsWith(".map")) {
				// data, map
				ResManager.res.put(name, new DataBlob(ResManager.pack.data));
			}
			else if (name.endsWith(".amr")) {
				// sound
				ResManager.res.put(name,  new SoundPlayer(ResManager.pack.data));
			}
			else if (name.endsWith(".ott")) {
				// sound
				ResManager.res.put(name, new SoundPlayer(ResManager.pack.data, 1));
			}
			else if (name.endsWith(".png")) {
				// image
				try {
					img = Image.createImage(ResManager.pack.data, 0, ResManager.pack.dataLength);
					ResManager.res.put(name, img);
				}
				catch (Exception e) {
					CEngine.showError("Can't createImage from '" + name + "': " + e);
					// Returns false as phase 2 does, though the state stays 1.
					return false;
				}
			}
		}
		else {
			// pack end reached
			ResManager.state = 2;
		}
		
		System.gc();
		return true;
	}
	
	// getters
	public static final Image getBuffer() {
        return ResManager.imgBuffer;
	}
	public static final Graphics getBufferGraphics() {
		return ResManager.devGraphics;
	}
    public static final Image getBackImage() {
        return ResManager.imgBack;
    }
    public static final Graphics getBackGraphics() {
        return ResManager.devBackGraphics;
    }
	/**
	 * The cast assumes the name's extension matches the getter; a missing name gives an alert and
	 * null.
	 */
	public static final Image getImage(String name) {
        Image result = (Image)res.get(name);
        if (result == null) {
			CEngine.showError("Not found: "+name);
        }
        
		return result;
	}
	public static final SpriteData getSprites(String name) {
		SpriteData result = (SpriteData)res.get(name);
		if (result == null) {
			CEngine.showError("Not found: "+name);
		}
        
		return result;
	}
    public static final LevelLoader getLevel(String name) {
        LevelLoader result = (LevelLoader)res.get(name);
        if (result == null) {
            CEngine.showError("Not found: "+name);
        }
        return result;
	}
	public static final DataBlob getMap(String name) {
		DataBlob result = (DataBlob)res.get(name);
		if (result == null) {
			CEngine.showError("Not found: "+name);
		}
        
		return result;
	}
	public static final SoundPlayer getSound(String name) {
        SoundPlayer result = (SoundPlayer)res.get(name);
        if (result == null) {
            CEngine.showError("Not found: "+name);
        }
    
		return result;
	}
	
	// helper: loads image and returns it
	public static final Image loadImage(String name) {
		return loadImage(name, true);
	}
	
	/**
	 * Loads straight from the jar's /res/ folder, not the pack; with die false a failure just
	 * returns null, as the logo phase relies on.
	 */
	public static final Image loadImage(String name, boolean die) {
		Image img;
		
		try {
			System.gc();
            img = Image.createImage("/res/" + name);
		}
		catch (Exception e) {
			img = null;
			
			if (die == true) {
                CEngine.showError("ERR: LoadImage('" + name + "'): " + e);
			}
		}
		
		return img;
	}
    

}
