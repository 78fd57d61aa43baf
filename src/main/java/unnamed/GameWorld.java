/*
 * Runs the level's scene: loading a level, each frame's collisions and enemy AI, and drawing the
 * playfield, with all state held in static fields shared by these methods. loadLevel clears the
 * old state, asks the Level to load the file, then builds the layer stack and reads the player,
 * the four enemy groups and the pushable objects from Level.levelParams. render drives one frame.
 * It calls checkCollisions, paints the layers into an offscreen buffer, fires quest messages,
 * shakes and draws the buffer, updates and draws every enemy, handles mines and the boom
 * animation, the player's attack and the objects. The cell helpers wrap layer access so that
 * out-of-map coordinates give fixed answers instead of exceptions. render dereferences the player
 * and every actor array, so it must not run until loadLevel has finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld
{
    /**
     * Built by initLayers in a fixed order (obstacle, back, background). solidLayerIndex and
     * itemLayerIndex are written by hand to match that order.
     */
    public static LayerManager layerManager;

    /**
     * Offscreen image that the layers and quest overlays are painted into each frame. render then
     * draws it to the screen at the shake offset.
     */
    private static Image bufferImage;
    private static Graphics bufferGraphics;
    
    /**
     * Value of GameCanvas.frameTime at the last animateTiles pass. It limits tile animation to one
     * pass per 200 frame-time units.
     */
    private static long lastCellUpdate;

    /**
     * Explosion animation used when a mine fires. It is created once per loadScene, and render
     * moves and replays it.
     */
    public static TiledBackground boom;

    public static int solidLayerIndex;
    public static int itemLayerIndex;
 
    /**
     * 0 means no shake. 1 shakes by the canvas overhang, and 2 by twice the overhang. render
     * forces it back to 0 once effectDuration has passed since effectStart.
     */
    private static int scrollMode;

    private static int bgOffsetX;
    private static int bgOffsetY;
        
    /**
     * Both are measured in GameCanvas.frameTime units. startScroll sets them, and render compares
     * frameTime - effectStart against effectDuration.
     */
    private static long effectDuration;
    private static long effectStart;
    /**
     * Created once in the constructor and reused by every loadLevel, because reset does not clear
     * it.
     */
    public static Level level = null;
    public static PlayerCharacter player;
    public static TimedStateMachine cyborgs[];
    public static Player dogs[];
    public static BombState flys[];
    public static ExplosionState guns[];
    public static Actor objects[];
    
    /**
     * The player's gun shot kills each live enemy whose tileX and tileY equal these two values.
     * reset sets both to -1.
     */
    public static int viewRoomX;
    public static int viewRoomY;

    /**
     * Map cell offset of the visible window. drawCollisionGrid and animateTiles add it to every
     * cell they visit, so both cover only the mapWidth by mapHeight cells starting here.
     */
    public static int viewX;
    public static int viewY;
    
    /**
     * True while the boom animation is playing. While it is set, a mine under the player cannot
     * fire again.
     */
    public static boolean boomActive;
 
    /**
     * Clears the effects and drops every actor array and the player. System.gc is asked to collect
     * them before a new level allocates its own. The layer manager and level are kept.
     */
    public final void reset()
    {
        scrollMode = 0;
        bgOffsetX = bgOffsetY = 0;
        effectStart = effectDuration = 0;
        lastCellUpdate = 0;
        viewRoomX = viewRoomY = -1;
        boomActive = false;
        player = null;
        cyborgs = null;
        dogs = null;
        flys = null;
        guns = null;
        objects = null;
        System.gc();
    }

    /**
     * The actor arrays stay null until loadLevel runs.
     */
    public GameWorld( )
    {
        reset();
        level = new Level();
    }
    
    /**
     * reset runs before the level file is read so the old actors are released first. loadScene
     * reads the static Level fields, so it must follow level.loadLevel.
     */
    public final void loadLevel(String filename)
    {
        reset();
        level.loadLevel(filename);
        loadScene();
    }
    
    /**
     * The layers must exist before the actors are loaded, and the boom animation is rebuilt for
     * each scene.
     */
    private void loadScene()
    {
        bufferImage = ResManager.getBuffer();
        bufferGraphics = ResManager.getBufferGraphics();
        
        initLayers();
        
        setPlayer(Level.levelParams);
        loadEnemies(Level.levelParams);
        loadObjects(Level.levelParams);
        
        boom = new TiledBackground("boom2.png");
    }
    
    public final void setPlayer( LevelLoader loader )
    {
        player = loader.loadHero();
    }
    
    /**
     * Each group comes from the same loader as an array. The render and collision loops use
     * .length on every array without a null check, so the loader has to return arrays.
     */
    public final void loadEnemies(LevelLoader loader)
    {
        System.out.print("Loading cyborgs... ");
        cyborgs = loader.loadCyborgs();
        System.out.print("Loading dogs... ");
        dogs = loader.loadDogs();
        System.out.print("Loading flys... ");
        flys = loader.loadFlys();
        System.out.print("Loading guns... ");
        guns = loader.loadGuns();
    }
    
    public final void loadObjects(LevelLoader loader)
    {
        objects = loader.loadObjects();
    }
    
    /**
     * An object counts as covering two columns, its left column and the one before it. For
     * example, an object with left 5 and top 3 is returned for (4,3) and for (5,3). The first
     * match in array order wins, and the method gives null when objects is null or nothing
     * matches.
     */
    public static final Actor findObject(int x, int y)
    {
        if (objects == null)
        {
            return null;
        }
        
        for (int i = 0; i < objects.length; i++)
        {
            if ( (objects[i].getSpriteTop() == y) && (((objects[i].getSpriteLeft()-1) == x) || (objects[i].getSpriteLeft() == x)))
            {
                return objects[i];
            }
        }
        
        return null;
    }
    
    /**
     * Each call restarts the timer from the current frame and replaces the mode. A later short
     * mode 1 shake therefore replaces a running mode 2 shake.
     */
    public static final void startScroll(int duration, int mode)
    {
        effectStart = GameCanvas.frameTime;
        effectDuration = duration;
        setScrollMode(mode);
    }

    public static final void setScrollMode(int mode)
    {
        scrollMode = mode;
    }
    
    /**
     * Add order sets the indices used by getLayer: the obstacle layer is 0 and the back layer is
     * 1.
     */
    public final void initLayers()
    {
        layerManager = new LayerManager();
        layerManager.addLayer(Level.obstacleLayer);
        solidLayerIndex = 0;
        
        layerManager.addLayer(Level.backLayer);
        itemLayerIndex = 1;
        
        layerManager.addLayer(Level.bgLayer);
        layerManager.updateView(1,1);
    }

    public final void render( Graphics g )
    {
        // Runs before painting, so tile animation and cells changed by collisions show in this
        // same frame.
        checkCollisions();

        // Render to frame buffer
        layerManager.paint(bufferGraphics);
        
        // A quest fires when it is inactive and the player is within one cell of its origin on
        // both axes (distance below 2). Setting active makes it fire only once, and the break
        // limits this to one quest per frame. A name with "pistol" grants and selects the pistol.
        // A name with "gun" only sets the flag.
        for (int i = 0, n = Level.quests.length; i < n; i++)
        {
            if ((Level.quests[i].active == false) && (Math.abs(player.getSpriteLeft() - Level.quests[i].originX) < 2) && (Math.abs(player.getSpriteTop() - Level.quests[i].originY) < 2))
            {
                GameController.renderMode = 2;
                GameController.redrawNeeded = false;
                GameController.levelInfo = Level.quests[i];
                Level.quests[i].active = true;
                GameController.textLine = 1;
                if (GameController.levelInfo.overlayName != null)
                {
                    if (GameController.levelInfo.overlayName.indexOf("pistol") != -1)
                    {
                        PlayerCharacter.hasPistol = true;
                        player.selectWeapon(1);
                    }
                    else
                        if (GameController.levelInfo.overlayName.indexOf("gun") != -1)
                        {
                            PlayerCharacter.hasGun = true;
                        }
                }
                break;
            }
        }    
        
        
        // The overlay shows only while its quest is still inactive and the player's room, tileX
        // and tileY, is the room of the origin.
        for (int i = 0, n = Level.quests.length; i < n; i++)
        {
            if ((Level.quests[i].active == false) && (Level.quests[i].overlayImage != null))
            {
                // Rooms are mapWidth by mapHeight cells and numbered from 1. For example, with
                // mapWidth 11 an originX of 25 gives 25/11+1 = 3.
                int tx = Level.quests[i].originX / Level.mapWidth + 1;
                int ty = Level.quests[i].originY / Level.mapHeight + 1;
                if ((tx == player.tileX) && (ty == player.tileY))
                {
                    // Origin cell relative to the room, in pixels. With mapWidth 11, originX 25
                    // and tileX 3, the column is 25-22 = 3, so the image is centred horizontally
                    // on 3*tileSize.
                    int xc = (Level.quests[i].originX - Level.mapWidth*(player.tileX-1))*Level.tileSize - Level.quests[i].overlayImage.getWidth()/2;
                    int yc = (Level.quests[i].originY - Level.mapHeight*(player.tileY-1))*Level.tileSize;
                    bufferGraphics.setClip(xc, yc, Level.quests[i].overlayImage.getWidth(), Level.quests[i].overlayImage.getHeight());
                    bufferGraphics.drawImage(Level.quests[i].overlayImage, xc, yc, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        
        // Update scrolling effects
        if ((GameCanvas.frameTime - effectStart) > effectDuration)
        {
            scrollMode = 0;
        }

        // Each shake mode flips the offset every frame. Both axes move together, so the buffer
        // jumps diagonally.
        switch (scrollMode)
        {
            case 0:
            default:
                bgOffsetX = bgOffsetY = 0;
                break;
            case 1:
                // Each frame the offset flips between 0 and -overhangX, which gives the shake.
                // With overhangX 0 the offset stays at 0. Mode 2 doubles the amplitude.
                if (bgOffsetX == -GameCanvas.overhangX)
                {
                    bgOffsetX = 0;
                }
                else
                {
                    bgOffsetX = -GameCanvas.overhangX;
                }

                if (bgOffsetY == -GameCanvas.overhangY)
                {
                    bgOffsetY = 0;
                }
                else
                {
                    bgOffsetY = -GameCanvas.overhangY;
                }
                break;
            case 2:
                // For example, with overhangX 3 the X offset runs -6, 0, -6, 0 frame by frame.
                if (bgOffsetX == -GameCanvas.overhangX*2)
                {
                    bgOffsetX = 0;
                }
                else
                {
                    bgOffsetX = -GameCanvas.overhangX*2;
                }

                if (bgOffsetY == -GameCanvas.overhangY*2)
                {
                    bgOffsetY = 0;
                }
                else
                {
                    bgOffsetY = -GameCanvas.overhangY*2;
                }
                break;
        }

        // Draw the buffer
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.hudHeight);
        // The clip keeps the buffer out of the HUD band at the bottom. Each enemy is updated
        // before it is drawn, so its sprite shows this frame's state.
        g.drawImage(bufferImage, bgOffsetX, bgOffsetY, 0);
        for (int i = 0; i < cyborgs.length; i++)
        {
            updateCyborg(cyborgs[i]);
            cyborgs[i].render(g);
        }
        for (int i = 0; i < dogs.length; i++)
        {
            updateDog(dogs[i]);
            dogs[i].render(g);
        }
        for (int i = 0; i < flys.length; i++)
        {
            // Dead flies are not updated any more. Their explosion plays half a tile below the
            // sprite until it reports finished, and then the fly is no longer drawn.
            if (flys[i].health.isDead())
            {
                if (!flys[i].explosion.finished)
                {
                    flys[i].explosion.setPosition(flys[i].getSpriteX(), flys[i].getSpriteY() + Level.tileSize / 2);
                    flys[i].explosion.render(g);
                    flys[i].explosion.update();
                }
            }
            else
            {
                updateFly(flys[i]);
                flys[i].render(g);
            }
        }
        // Guns are updated and drawn even after death. A dead gun shows two explosion copies, one
        // offset left and down and one offset right.
        for (int i = 0; i < guns.length; i++)
        {
            updateGun(guns[i]);
            guns[i].render(g);
            if (guns[i].health.isDead())
            {
                if (!guns[i].explosion.finished)
                {
                    guns[i].explosion.setPosition(guns[i].getSpriteX() - Level.tileSize / 2, guns[i].getSpriteY() + Level.tileSize / 2);
                    guns[i].explosion.render(g);
                    guns[i].explosion.setPosition(guns[i].getSpriteX() + Level.tileSize / 2, guns[i].getSpriteY());
                    guns[i].explosion.render(g);
                    // On the last level, the gun in room (2,3) also sets off explosions at fixed
                    // cells 5 and 13 of row 7, with a long double-strength shake.
                    if ((guns[i].tileX == 2) && (guns[i].tileY == 3) && (GameController.currentLevel == GameController.maxLevel))
                    {
                        guns[i].explosion.setPosition(5*Level.tileSize, (7)*Level.tileSize - Level.tileSize/2);
                        guns[i].explosion.render(g);
                        guns[i].explosion.setPosition(13*Level.tileSize, (7)*Level.tileSize);
                        guns[i].explosion.render(g);
                        
                        // Start scrolling
                        if (scrollMode == 0)
                        {
                            GameController.sound.playSound(5);
                            GameController.sound.vibrate();
                        }
                        startScroll(2000, 2);                        
                    }
                    else
                    {
                        // Start scrolling
                        if (scrollMode == 0)
                        {
                            GameController.sound.playSound(5);
                            GameController.sound.vibrate();
                        }
                        startScroll(150, 1);
                    }
                    guns[i].explosion.update();
                }
            }
        }
        
        // Handle booms
        if ((GameWorld.getCell( player.getSpriteLeft(), player.getSpriteTop(), itemLayerIndex) == Level.mineTile) &&
                (boomActive == false))
        {
            boomActive = true;
            setCell(player.getSpriteLeft(), player.getSpriteTop(), itemLayerIndex, Level.boxTile);
            boom.setPosition(player.getSpriteX(), player.getSpriteY() - Level.tileSize);
            player.health.damage(1000);
            
            // Start scrolling
            GameController.sound.playSound(5);
            GameController.sound.vibrate();
            startScroll(800, 2);
        }
        
        // The animation is stepped once per frame until finished, then reset for the next mine.
        if (boomActive)
        {
            if (!boom.finished)
            {
                boom.render(g);
                boom.update();
            }
            else 
            {
                boomActive = false;
                boom.reset();
            }
        }
        
        // Runs before the player is drawn, so the attack result is visible in this frame.
        handleAttack();
        player.render(g);
        for (int i = 0; i < objects.length; i++)
        {
            // Only objects resting on a cell check for mines, in their own column and the one to
            // their left (the same two columns findObject uses).
            if (objects[i].isAtCell())
            {
                int mine1 = GameWorld.getCell( objects[i].getSpriteLeft(), objects[i].getSpriteTop(), itemLayerIndex);
                int mine2 = GameWorld.getCell( objects[i].getSpriteLeft()-1, objects[i].getSpriteTop(), itemLayerIndex);
                
                // if mine is present at object pos
                if ((mine1 == Level.mineTile) || (mine2 == Level.mineTile))
                {
                    objects[i].playMode(0,0,"stay_broken",false,true);
                    player.playMode(0,0,"push_obst",false,true);
                    boomActive = true;
                    // The boom is placed over whichever cell held the mine, and that mine becomes
                    // a box so it cannot fire again.
                    if (mine1 == Level.mineTile)
                    {
                        boom.setPosition(objects[i].getSpriteX(), objects[i].getSpriteY() - Level.tileSize);
                        setCell(objects[i].getSpriteLeft(), objects[i].getSpriteTop(), itemLayerIndex, Level.boxTile);
                    }
                    else
                    {
                        boom.setPosition(objects[i].getSpriteX() - Level.tileSize, objects[i].getSpriteY() - Level.tileSize);
                        setCell(objects[i].getSpriteLeft()-1, objects[i].getSpriteTop(), itemLayerIndex, Level.boxTile);
                    }
                    
                    // Start scrolling
                    GameController.sound.playSound(5);
                    GameController.sound.vibrate();
                    startScroll(800, 1);
                }
            }
            objects[i].render(g);
        }

        // Drawn last so the debug outlines sit on top of every sprite.
        if (GameController.sceneMarksEnabled == true)
        {
            drawCollisionGrid(g);
        }
    }
    
    // Check for any collisions on level
    public final void checkCollisions()
    {
        // Tile animation runs first so the point lookup below sees this frame's item cells.
        animateTiles();
        // Collect points from the player's cell
        int pointData = getPoints(player.getSpriteLeft(), player.getSpriteTop());

        // The item cell is not cleared here, so its value goes to health.damage on each frame the
        // living player stands on it.
        if ((pointData != 0) && (!player.health.isDead()))
        {
            player.health.damage(pointData);
        }
        
        // Push objects
        for (int objIdx = 0; objIdx < objects.length; objIdx++)
        {
            // Only objects resting on a cell can crush enemies, and all three enemy checks below
            // are nested in this test.
            if (objects[objIdx].isAtCell())
            {
                // Check for fly collisions
                for (int flyIdx = 0; flyIdx < flys.length; flyIdx++)
                {
                    // Same two-column match as findObject, on the same row.
                    if ((objects[objIdx].getSpriteTop() == flys[flyIdx].getSpriteTop()) && (((objects[objIdx].getSpriteLeft()-1) == flys[flyIdx].getSpriteLeft()) || (objects[objIdx].getSpriteLeft() == flys[flyIdx].getSpriteLeft())))
                    {
                            if (!flys[flyIdx].health.isDead())
                            {
                                // Start scrolling
                                startScroll(249, 1);
                                flys[flyIdx].health.kill();
                                flys[flyIdx].playMode(0,0,"die",true,true);
                                objects[objIdx].playMode(0,0,"stay_broken",false,true);
                            }
                    }
                }

                // Check for cyborg collisions
                for (int crIdx = 0; crIdx < cyborgs.length; crIdx++)
                {
                    // Check for stomping
                    if ((player.getSpriteLeft() == cyborgs[crIdx].getSpriteLeft()) && ((player.getSpriteTop()+1) == cyborgs[crIdx].getSpriteTop()))
                    {
                        // Cyborgs in mode 10 or 11 are skipped, and every other live one under the
                        // player takes 50 damage and plays "lie_on".
                        if (!cyborgs[crIdx].health.isDead() && cyborgs[crIdx].mode != 10 && cyborgs[crIdx].mode != 11)
                        {
                            cyborgs[crIdx].health.damage(50);
                            cyborgs[crIdx].playMode(0,0,"lie_on",true,true);
                        }
                    }

                    // Replayed on every pass, so a dead cyborg keeps showing its body.
                    if (cyborgs[crIdx].health.isDead())
                    {
                        cyborgs[crIdx].playMode(0,0,"dead_body",true,true);
                    }

                    // A cyborg is crushed if it is in either column of the object and 0 to 3 rows
                    // below its top. For example, object top 2 matches cyborg tops 2 to 5.
                    if ( ((objects[objIdx].getSpriteLeft()-1 == cyborgs[crIdx].getSpriteLeft()) || (objects[objIdx].getSpriteLeft() == cyborgs[crIdx].getSpriteLeft()))
                         && ( (objects[objIdx].getSpriteTop() + 3 == cyborgs[crIdx].getSpriteTop()) || (objects[objIdx].getSpriteTop() + 2 == cyborgs[crIdx].getSpriteTop())
                              || (objects[objIdx].getSpriteTop()+1 == cyborgs[crIdx].getSpriteTop())
                              || (objects[objIdx].getSpriteTop()==cyborgs[crIdx].getSpriteTop())))
                    {
                        if (!cyborgs[crIdx].health.isDead())
                        {
                            cyborgs[crIdx].health.kill();
                            cyborgs[crIdx].playMode(0,0,"die",true,true);
                            objects[objIdx].playMode(0,0,"stay_broken",false,true);
                        }
                    }
                }
                // Check for dog collisions
                for (int doIdx = 0; doIdx < dogs.length; doIdx++)
                {
                    // Check for object collisions
                    if ((objects[objIdx].getSpriteLeft()-1 == dogs[doIdx].getSpriteLeft()) || (objects[objIdx].getSpriteLeft() == dogs[doIdx].getSpriteLeft()))
                    {
                        // Check for object collisions
                        if ( ((objects[objIdx].getSpriteTop()+4 == dogs[doIdx].getSpriteTop()) || (objects[objIdx].getSpriteTop()+3 == dogs[doIdx].getSpriteTop()) || (objects[objIdx].getSpriteTop()+2 == dogs[doIdx].getSpriteTop()) || (objects[objIdx].getSpriteTop()+1 == dogs[doIdx].getSpriteTop()) || (objects[objIdx].getSpriteTop() == dogs[doIdx].getSpriteTop())) )
                        {
                            if (!dogs[doIdx].health.isDead())
                            {
                                dogs[doIdx].health.kill();
                                dogs[doIdx].playMode(0,0,"die",true,true);
                                objects[objIdx].playMode(0,0,"stay_broken",false,true);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Writes to the solid layer. Coordinates outside the map are ignored without a message.
     */
    public static final void setCell( int col, int row, int cell )
    {
        try
        {
            layerManager.getLayer(solidLayerIndex).setCell(col, row, cell);
        }
        catch (IndexOutOfBoundsException e)
        {
        }
    }
    
    /**
     * Same as above for any layer. An IndexOutOfBoundsException from the layer lookup or the cell
     * write is swallowed.
     */
    public static final void setCell( int col, int row, int layer, int cell )
    {
        try
        {
            layerManager.getLayer(layer).setCell(col, row, cell);
        }
        catch (IndexOutOfBoundsException e)
        {
        }
    }

    /**
     * Outside the map this gives 0, the same value as an empty cell.
     */
    public static final int getCell( int col, int row, int layer)
    {
        try
        {
            return layerManager.getLayer(layer).getCell(col, row);
        }
        catch (IndexOutOfBoundsException e)
        {
            return 0;
        }
    }

    /**
     * A live cyborg blocks only its exact cell. A live dog blocks a 5 by 5 area around its cell: a
     * dog at (10,4) blocks columns 8 to 12 and rows 2 to 6.
     */
    public static final boolean isOccupied(int col, int row)
    {
        for (int i = 0; i < cyborgs.length; i++)
        {
            if ((cyborgs[i].getSpriteLeft() == col) && (cyborgs[i].getSpriteTop() == row) && (!cyborgs[i].health.isDead()))
            {
                return true;
            }
        }

        for (int i = 0; i < dogs.length; i++)
        {
            if ((Math.abs(dogs[i].getSpriteLeft() - col) < 3) && (Math.abs(dogs[i].getSpriteTop() - row) < 3)
                 && (!dogs[i].health.isDead()))
            {
                return true;
            }
        }
        
        return false;
    }
    
    public static final boolean isSolid(int col, int row)
    {
        return isSolid(col, row, false);
    }
    
    /**
     * With wall false, stairway and crossbar tiles can be passed, and with wall true they count as
     * solid. Any other nonzero cell is solid. A cell outside the map counts as solid, so movement
     * off the map is blocked.
     */
    public static final boolean isSolid(int col, int row, boolean wall)
    {
        int result;
        try
        {
            result = layerManager.getLayer(solidLayerIndex).getCell(col, row);
            if ((!wall) && ((result == Level.stairwayTile) || (result == Level.crossbarTile) || (result == Level.crossbar2Tile)))
            {
                return false;
            }

            if (result != 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            return true;
        }
    }

    /**
     * Exact match against the solid layer. A cell outside the map always gives false.
     */
    public static final boolean hasTile(int col, int row, int checkTile)
    {
        int result;
        try
        {
            result = layerManager.getLayer(solidLayerIndex).getCell(col, row);
            if (result == checkTile)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            return false;
        }
    }
    
    // Draw collision grid
    public final void drawCollisionGrid(Graphics g)
    {
        // Outlines each nonzero solid cell of the visible window, inset one pixel on each side.
        g.setClip( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.hudHeight);
        g.setColor( 255,0,0);
        for( int y=0; y < Level.mapHeight; y++ ) 
        {
            for( int x=0; x < Level.mapWidth; x++ ) 
            {
                try
                {
                    int result = layerManager.getLayer(solidLayerIndex).getCell(x + viewX, y + viewY);
                    if (result != 0)
                    {
                        g.drawRect(1 + x*Level.tileSize, 1 + y*Level.tileSize, Level.tileSize-2, Level.tileSize-2);
                    }
                }
                catch(IndexOutOfBoundsException e) { }
            }
        }
    }
    
    // Handle player attack
    public final void handleAttack()
    {
        // In modes 32 and 40 only one enemy is struck: the one that can be hit and reached with
        // the smallest column distance. The strict < keeps the earlier candidate on ties, so
        // cyborgs beat dogs, dogs beat guns and guns beat flies.
        if(player.mode == 32 || player.mode == 40)
        {
            Pawn pawn = null;
            for (int i = 0; i < cyborgs.length; i++)
            {
                if (player.hitCheck.canHit(player, cyborgs[i]))
                {
                    if (player.hitCheck.canReach(player, cyborgs[i]))
                    {
                        if (pawn != null)
                        {
                            if (Math.abs(cyborgs[i].getSpriteLeft() - player.getSpriteLeft()) < Math.abs(pawn.getSpriteLeft() - player.getSpriteLeft()))
                            {
                                pawn = cyborgs[i];
                            }
                        }
                        else
                        {
                            pawn = cyborgs[i];
                        }
                    }
                }
            }
                    
            for (int i = 0; i < dogs.length; i++)
            {
                if (player.hitCheck.canHit(player, dogs[i]))
                {
                    if (player.hitCheck.canReach(player, dogs[i]))
                    {
                        if (pawn != null)
                        {
                            if (Math.abs(dogs[i].getSpriteLeft() - player.getSpriteLeft()) < Math.abs(pawn.getSpriteLeft() - player.getSpriteLeft()))
                            {
                                pawn = dogs[i];
                            }
                        }
                        else
                        {
                            pawn = dogs[i];
                        }
                    }
                }
            }

            for (int i = 0; i < guns.length; i++)
            {
                if (player.hitCheck.canHit(player, guns[i]))
                {
                    if (player.hitCheck.canReach(player, guns[i]))
                    {
                        if (pawn != null)
                        {
                            if (Math.abs(guns[i].getSpriteLeft() - player.getSpriteLeft()) < Math.abs(pawn.getSpriteLeft() - player.getSpriteLeft()))
                            {
                                pawn = guns[i];
                            }
                        }
                        else
                        {
                            pawn = guns[i];
                        }
                    }
                }
            }

            // A fly plays the sound and a short shake each time it becomes the candidate, before
            // applyHit has run. Several flies in reach can trigger this more than once per frame.
            for (int i = 0; i < flys.length; i++)
            {
                if (player.hitCheck.canHit(player, flys[i]))
                {
                    if (player.hitCheck.canReach(player, flys[i]))
                    {
                        if (pawn != null)
                        {
                            if (Math.abs(flys[i].getSpriteLeft() - player.getSpriteLeft()) < Math.abs(pawn.getSpriteLeft() - player.getSpriteLeft()))
                            {
                                pawn = flys[i];
                                GameController.sound.playSound(5);
                                startScroll(249, 1);
                            }
                        }
                        else
                        {
                            pawn = flys[i];
                            GameController.sound.playSound(5);
                            startScroll(249, 1);
                        }
                    }
                }
            }
            
            if (pawn != null)
            {
                player.hitCheck.applyHit(player, pawn);
            }
        }
        else
        {
            // Fire gun
            if ((player.mode == 45) && (player.weapon.isActive()))
            {
                // One shot uses all the ammo. Every live enemy standing on viewRoomX and viewRoomY
                // is killed.
                player.weapon.ammo = 0;
                // Shows the HUD and starts a shake for the shot.
                Hud.visible = true;
                startScroll(1000, 1);

                // Check if cyborgs are hit
                for (int i = 0; i < cyborgs.length; i++)
                {
                    if (((cyborgs[i].tileX == viewRoomX) && (cyborgs[i].tileY == viewRoomY)) && (!cyborgs[i].health.isDead()))
                    {
                        cyborgs[i].health.kill();
                        cyborgs[i].playMode(0,0,"die",true,true);
                    }
                }

                // Check if flys are hit
                for (int i = 0; i < flys.length; i++)
                {
                    if (((flys[i].tileX == viewRoomX) && (flys[i].tileY == viewRoomY)) && (!flys[i].health.isDead()))
                    {
                        flys[i].health.kill();
                        flys[i].playMode(0,0,"die",true,true);
                    }
                }

                // Check if dogs are hit
                for (int i = 0; i < dogs.length; i++)
                {
                    if (((dogs[i].tileX == viewRoomX) && (dogs[i].tileY == viewRoomY)) && (!dogs[i].health.isDead()))
                    {
                        dogs[i].health.kill();
                        dogs[i].playMode(0,0,"die",true,true);
                    }
                }
        
                // Check if guns are hit
                for (int i = 0; i < guns.length; i++)
                {
                    if (((guns[i].tileX == viewRoomX) && (guns[i].tileY == viewRoomY)) && (!guns[i].health.isDead()))
                    {
                        // Guns with 10000 or more health are indestructible
                        if (guns[i].health.max < 10000)
                        {
                            guns[i].health.kill();
                            guns[i].playMode(0,0,"die",true,true);
                        }
                    }
                }

                // Make sound if we've just started the shot
                if (player.sprite.frameIndex == 0)
                {
                    GameController.sound.playSound(0);
                    System.out.println("Playing sound gun");
                }
            }
        }
    }
    
    // Check for possible interaction with player as a background event
    public final void updateCyborg( TimedStateMachine cr )
    {
        if (cr.health.isDead())
        {
            cr.nextState();
            return;
        }
        
        if ((cr.mode == 10) || (cr.mode == 11))
        {
            cr.nextState();
            return;
        }

        // check if player is in seen range
        if (cr.hitCheck.canHit(cr, player))
        {
            if (cr.hitCheck.canReach(cr, player))
            {
                cr.hitCheck.alertState = 2;
            }
            else
            {
                cr.hitCheck.alertState = 1;
                cr.startTimer(5000);
            }
        }
        else
        {
            // On losing sight, the attack state drops to search rather than straight to patrol.
            if (cr.hitCheck.alertState == 2)
            {
                cr.hitCheck.alertState = 1;
                cr.startTimer(5000);
            }
            else
                if (cr.hitCheck.alertState == 1)
                {
                    // check if obstacle around
                    if (cr.isBlocked(-cr.facing,0) == false)
                    {
                        if (cr.isTimeElapsed(1500)) {
                            cr.facing = -cr.facing;
                            cr.resetMoveTimer();
                        }
                    }

                    if (cr.isTimedOut())
                    {
                        cr.hitCheck.alertState = 0;
                        cr.hitCheck.ticks = cr.hitCheck.maxTicks/2;
                    }
                }
                else
                {
                    // A running shake wakes a patrolling cyborg when the player is in the same
                    // room.
                    if ((scrollMode != 0) && (player.tileX == cr.tileX) && (player.tileY == cr.tileY))
                    {
                        cr.resetMoveTimer();
                        cr.startTimer(5000);
                        cr.hitCheck.alertState = 1;
                    }
                    else
                    {
                        cr.hitCheck.alertState = 0;
                    }
                }
        }

        if (cr.hitCheck.alertState == 0)
        {
            // In mode 3 the cyborg steps away from its facing only if that cell is free and has
            // ground below it. Otherwise it goes back to mode 0.
            if (cr.mode == 3)
            {
                if ((cr.isBlocked(-cr.facing,0) == false) && (cr.isSolidAt(-cr.facing, 1,true) ))
                {
                    cr.startMode(-cr.facing, 0, 2,true,true);
                }
                else
                {
                    cr.startMode(0,0,0,false,true);
                }

            }
            else
            {
                // check if there's any hole in front
                if ((cr.handleInput(cr.facing)) && (cr.hitCheck.tick() == false))
                {
                    int revFacing = -cr.facing;
                    if (!cr.isBlocked(revFacing, 0) && (cr.isSolidAt(revFacing, 1, true)))
                    {
                        // try to set new facing
                        if (cr.startMode(revFacing,0,2,true,true))
                        {
                            cr.facing = revFacing;
                        }
                        else
                        {
                            cr.facing = -revFacing;
                            if (!cr.isBlocked(revFacing, 0) && (cr.isSolidAt(revFacing, 1, true)))
                            {
                                cr.startMode(revFacing,0,2,true,true);
                            }
                        }
                    }
                }
            }
        }
        else
        {
            if (cr.hitCheck.alertState == 1)
            {
                cr.nextState();
            }
            else
            {
                if (cr.hitCheck.alertState == 2)
                {
                    // Attack steps advance only once 500 has elapsed, and a hit lands when tick
                    // brings the cyborg to mode 5.
                    if (cr.isTimeElapsed(500))
                    {
                        cr.tick();
                        if (cr.mode == 5)
                        {
                            cr.hitCheck.applyHit(cr, player);
                            GameController.sound.playSound(1);
                        }
                    }
                }
                else
                {
                    cr.nextState();
                }
            }
        }
    }

    // Check for possible interaction with player as a background event
    public final void updateDog( Player dog)
    {
        if (dog.health.isDead())
        {
            dog.nextState();
            return;
        }
        
        // check if player is in seen range
        boolean canAttack = dog.hitCheck.canHitAt(dog, player,true);
        if (canAttack)
        {
            if (dog.hitCheck.canReach(dog, player))
            {
                dog.hitCheck.alertState = 2;
            }
            else
            {
                if (dog.hitCheck.alertState != 1)
                {
                    dog.startTimer(3000);
                }
                dog.hitCheck.alertState = 1;
            }
        }
        else
        {
            // Losing sight keeps the search state until the timer runs out, but drops an attack
            // state straight to patrol.
            if (dog.hitCheck.alertState == 1)
            {
                if (dog.isTimedOut())
                {
                    dog.hitCheck.alertState = 0;
                }
            }
            else
            {
                dog.hitCheck.alertState = 0;
            }
        }

        if (dog.hitCheck.alertState == 0)
        {
            if (dog.mode == 3)
            {
                // a move needs two free cells in that direction
                boolean foundSafePlace = false;
                // The cell behind is tried first, then the cell in front, and mode 0 is used if
                // neither has two free cells with ground.
                if (!dog.isBlocked(-dog.facing,0) && dog.isSolidAt(-dog.facing, 1, true))
                {
                    if (!dog.isBlocked(-dog.facing*2,0) && dog.isSolidAt(-dog.facing*2,1, true))
                    {
                        foundSafePlace = true;
                        dog.startMode(-dog.facing, 0, 2,true,true);
                    }
                }
                if (foundSafePlace == false && !dog.isBlocked(dog.facing,0) && dog.isSolidAt(dog.facing, 1, true))
                {
                    if (!dog.isBlocked(dog.facing*2,0) && dog.isSolidAt(dog.facing*2,1, true))
                    {
                        foundSafePlace = true;
                        dog.startMode(dog.facing, 0, 2,true,true);
                    }
                }
                if (foundSafePlace == false)
                {
                    dog.startMode(0,0,0,false,true);
                }
            }
            else
            {
                // check if there's any hole in front
                if ((dog.handleInput(dog.facing)) && (dog.hitCheck.tick() == false))
                {
                    int revFacing = -dog.facing;
                    boolean foundSafePlace = false;
                    if (!dog.isBlocked(revFacing, 0) && dog.isSolidAt(revFacing, 1, true) )
                    {
                        if (!dog.isBlocked(revFacing*2, 0) && dog.isSolidAt(revFacing*2, 1, true))
                        {
                            foundSafePlace = true;
                            // try to set new facing
                            if (dog.startMode(revFacing, 0,2,true,true))
                            {
                                dog.facing = revFacing;
                            }
                            else
                            {
                                dog.facing = -revFacing;
                                if (!dog.isBlocked(revFacing, 0) && dog.isSolidAt(revFacing, 1, true))
                                {
                                    if (!dog.isBlocked(revFacing*2, 0) && dog.isSolidAt(revFacing*2, 1, true))
                                    {
                                        dog.startMode(revFacing,0,2,true,true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // While searching out of sight the dog uses mode 9. If it still sees the player and
            // the player is dead it uses mode 5. Otherwise it moves toward its facing and falls
            // back to mode 9 when it cannot.
            if (dog.hitCheck.alertState == 1)
            {
                if (!canAttack)
                {
                    dog.startMode(0, 0, 9, true, false);
                }
                else
                {
                    if (player.health.isDead())
                    {
                        dog.startMode(0, 0, 5, true, false);
                    }
                    else
                    {
                        if (dog.handleInput(dog.facing) == false)
                        {
                            dog.startMode(0, 0, 9, true, false);
                        }
                    }
                }
            }
            else
                if (dog.hitCheck.alertState == 2)
                {
                    // Dogs advance their attack every frame, with no delay like the cyborg's 500,
                    // and bite when they reach mode 4.
                    dog.tick();
                    if (dog.mode == 4)
                    {
                        dog.hitCheck.applyHit(dog, player);
                        GameController.sound.playSound(4);
                    }
                }
                else
                {
                    dog.nextState();
                }
        }
    }
    
    // Check for possible interaction with player as a background event
    public final void updateFly( BombState fly)
    {
        if (fly.health.isDead())
        {
            fly.nextState();
            return;
        }

        // check if player is in seen range
        if (fly.hitCheck.canHit(fly, player))
        {
            if (fly.hitCheck.canReach(fly, player))
            {
                fly.hitCheck.alertState = 2;
            }
            else
            {
                fly.hitCheck.alertState = 1;
                fly.hitCheck.ticks = fly.hitCheck.maxTicks/2;
            }
        }
        else
        {
            // Losing sight after any alert turns the fly around and sends it back to patrol.
            if ((fly.hitCheck.alertState == 2) || (fly.hitCheck.alertState == 1))
            {
                fly.facing *= -1;
            }
            fly.hitCheck.alertState = 0;
        }

        if (fly.hitCheck.alertState == 0)
        {
            // A patrolling fly that cannot move forward, while hitCheck.tick returns false, moves
            // the opposite way this frame without changing its facing.
            if ((!fly.handleInput(fly.facing)) && (!fly.hitCheck.tick()))
            {
                fly.handleInput(-fly.facing);
            }
        }
        else
        {
            if (fly.hitCheck.alertState == 1)
            {
                fly.handleInput(fly.facing);
            }
            else
                if (fly.hitCheck.alertState == 2)
                {
                    // The fly attacks only once. On reaching mode 3 it hits the player, kills
                    // itself and switches to mode 4, so render then shows its explosion.
                    fly.tick();
                    if (fly.mode == 3)
                    {
                        GameController.sound.playSound(5);
                        // Start scrolling
                        startScroll(249, 1);

                        fly.hitCheck.applyHit(fly, player);
                        fly.health.kill();
                        fly.startMode(0,0,4,true,true);

                    }
                }
                else
                {
                    fly.nextState();
                }
        }
    }
    
    // Check for possible interaction with player as a background event
    public final void updateGun( ExplosionState gun )
    {
        // check if player is in seen range
        if (gun.hitCheck.canHit(gun, player))
        {
            if (gun.hitCheck.canReach(gun, player))
            {
                if (gun.hitCheck.alertState != 2)
                {
                    gun.resetMoveTimer();
                }
                gun.hitCheck.alertState = 2;
            }
            else
            {
                gun.hitCheck.alertState = 1;
            }
        }
        else
        {
            gun.hitCheck.alertState = 0;
        }

        if (gun.hitCheck.alertState == 0)
        {
            gun.nextState();
        }
        else
        {
            // Attack with gun
            if (gun.hitCheck.alertState == 1)
            {
                gun.nextState();
            }
            else
                if (gun.hitCheck.alertState == 2)
                {
                    // The gun fires only when its line is clear for the weapon's range and it is
                    // in mode 0. The hit and sound come on the frame tick brings it to mode 2.
                    if (gun.isClearAt(gun.weapon.range))
                    {
                        if (gun.mode == 0)
                        {
                            gun.tick();
                            if (gun.mode == 2)
                            {
                                GameController.sound.playSound(1);
                                gun.hitCheck.applyHit(gun, player);
                            }
                        }
                        else
                        {
                            gun.nextState();
                        }
                    }
                    else
                    {
                        gun.nextState();
                    }
                }
                else
                {
                    gun.nextState();
                }
        }
    }
    
    // Returns points for the item at specified cell
    public static final int getPoints( int col, int row )
    {                
        // pointTable rows are {cell, points}, and the first matching row wins. Cells with no row
        // give 0. So do cells outside the map, since getCell returns 0 there, unless pointTable
        // lists cell 0.
        int cell = getCell(col, row, itemLayerIndex);

        for (int i = 0; i < Level.pointTable.length; i++)
        {
            if (Level.pointTable[i][0] == cell)
            {
                return Level.pointTable[i][1];
            }
        }
        return 0;
    }
    
    // Updates cells on itemLayerIndex as they are seen
    public final void animateTiles()
    {
        // Runs at most once per 200 frame-time units, and only over the visible window of the item
        // layer.
        if (GameCanvas.frameTime - lastCellUpdate > 200L)
        {
            lastCellUpdate = GameCanvas.frameTime;
            TileLayer layer = layerManager.getLayer(itemLayerIndex);
            for( int y=0; y < Level.mapHeight; y++ ) 
            {
                for( int x=0; x < Level.mapWidth; x++ )
                {
                    // The break applies only the first matching row, so each cell moves one step
                    // per pass. For example, with rows {7,8} and {8,9}, a cell holding 7 becomes 8
                    // on this pass and 9 on the next.
                    for (int i = 0; i < Level.entryTable.length; i++)
                    {
                        // Window cells outside the map are skipped by the empty catch.
                        try
                        {
                            if (layer.getCell(viewX + x,viewY + y) == Level.entryTable[i][0] )
                            {
                                layer.setCell(viewX + x, viewY + y, Level.entryTable[i][1]);
                                break;
                            }
                        }
                        catch (IndexOutOfBoundsException e) { }
                    }
                }
            }
        }
    }

}
