/*
 * Runs the game on its own thread and turns key events into per-frame input. start2 keeps the
 * first MIDlet it gets and starts one thread; run loads the config, shows logo0.png, logo1.png and
 * so on until one is missing, then creates the GameController and repaints at a target rate until
 * running turns false, and finally releases resources and exits through the MIDlet. Key callbacks
 * on the event thread set static held, press and release flags; paint folds them into three codes
 * for renderFrame and then clears the press and release flags. hideNotify and showNotify pause and
 * resume the loop.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import env.CEngine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/***************************************************

This class implements the UI for the game.
It runs the main loop and starts the game.

***************************************************/

public final class GameCanvas extends FullCanvas implements Runnable {
    // misc.
    private static boolean running = true;
    /**
     * Takes the result of renderFrame each frame; once false, paint clears running and the loop
     * ends.
     */
    private static boolean gameOK = true;
    /**
     * Set by hideNotify and cleared by showNotify and start2; while true the loop only sleeps 500
     * ms at a time and paints nothing.
     */
    private static boolean paused = false;
    /**
     * Set only while still null, so only the first start2 call starts a thread; run calls exitApp
     * on it when the loop ends.
     */
    private static CEngine midlet = null;
    public static DeviceInfo sysInfo = null;
    /**
     * Stays null through the logo phase, so paint skips renderFrame until run creates it.
     */
    private static GameController game = null;
    
    // settings and FPS counter
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int hudHeight = 0;
    public static int overhangX = 0;
    public static int overhangY = 0;
    /**
     * Wall-clock milliseconds at the start of the current frame; LayerManager flips the background
     * horizontally when this value is odd.
     */
    public static long frameTime = 0;
    /**
     * fpsText takes frameCount once at least 1000 ms have passed since lastFpsTime, and frameCount
     * then restarts from zero.
     */
    private static long lastFpsTime = 0;
    private static long frameNow = 0;
    private static long frameElapsed = 0;
    private static long sleepTime = 0;
    public static String fpsText = "?";
    public static long frameCount = 0;
    public static long targetFps = 18;
    
    // input related code
    private static boolean keyUPHeld = false;
    /**
     * Held flags stay true from keyPressed until keyReleased for the same key.
     */
    private static boolean keyDOWNHeld = false;
    private static boolean keyLEFTHeld = false;
    private static boolean keyRIGHTHeld = false;
    private static boolean keyFIREHeld = false;
    private static boolean keyZEROHeld = false;
    /**
     * Press flags are set by keyPressed and cleared at the end of each game paint, so each press
     * is seen for one frame.
     */
    private static boolean keyUPPress = false;
    private static boolean keyDOWNPress = false;
    private static boolean keyLEFTPress = false;
    private static boolean keyRIGHTPress = false;
    private static boolean keyFIREPress = false;
    private static boolean keyZEROPress = false;
    /**
     * Release flags are set by keyReleased and cleared with the press flags after each frame.
     */
    private static boolean keyUPRelease = false;
    private static boolean keyDOWNRelease = false;
    private static boolean keyLEFTRelease = false;
    private static boolean keyRIGHTRelease = false;
    private static boolean keyFIRERelease = false;
    private static boolean keyZERORelease = false;
    private static boolean keySTARRelease = false;
    private static boolean keyHASHRelease = false;
    private static boolean keySOFTRelease = false;
    
    // startup logos
    private static boolean showLogo = true;
    /**
     * Number in the next logo file name; it starts at 0 and grows by one after each logo drawn.
     */
    private static int logoCounter = 0;
    
    /**
     * GameController.renderMode is switched from 1 to 7 only once a game exists; the loop then
     * stops painting until showNotify.
     */
    public final void hideNotify() {
        if (game != null) {
            if (GameController.renderMode == 1) {
                GameController.renderMode = 7;
            }
        }
        paused = true;
        System.gc();
    }
    
    public final void showNotify() {
        System.gc();
        // Clears every key flag, so a key that was held when the canvas was hidden does not stay
        // held on return.
        resetKeys();
        paused = false;
    }

    // resets all keys state
    private void resetKeys() {    	
        keyUPHeld = false;
        keyDOWNHeld = false;
        keyLEFTHeld = false;
        keyRIGHTHeld = false;
        keyFIREHeld = false;
        keyZEROHeld = false;
        keyUPPress = false;
        keyDOWNPress = false;
        keyLEFTPress = false;
        keyRIGHTPress = false;
        keyFIREPress = false;
        keyZEROPress = false;
        keyUPRelease = false;
        keyDOWNRelease = false;
        keyLEFTRelease = false;
        keyRIGHTRelease = false;
        keyFIRERelease = false;
        keyZERORelease = false;
        keySTARRelease = false;
        keyHASHRelease = false;
        keySOFTRelease = false;
    }
    
    /**
     * loadConfig must come first, since it sets screenWidth and screenHeight, which are printed
     * below and used by paint.
     */
    private void initGame() {
        System.gc();
        System.out.println("============");
        System.out.println("Game started");
        System.out.println("============");
        
        ResManager.loadConfig("config.cfg");
        
        GameCanvas.hudHeight = 31;
        GameCanvas.overhangY = 0;
        GameCanvas.overhangX = 0;
        
        sysInfo = new DeviceInfo();
        System.out.println("env: "+sysInfo.getProfileName());
        System.out.println("mem: "+sysInfo.getMemoryInfo());
        System.out.println("scr: "+screenWidth+"x"+screenHeight);
        System.out.println("============");
    }
    
    /**
     * Called from startApp each time the MIDlet starts; it resets keys, running and paused, but
     * starts the thread only once.
     */
    public final void start2(CEngine caller) {
        System.gc();
        this.resetKeys();
        
        running = true;
        paused = false;
        
        // never leak engines
        if (midlet == null) {
            midlet = caller;
            
            // never leak threads
            Thread engineThread = new Thread(this);
            engineThread.start();
        }
    }
    
    /**
     * Only clears running; the loop finishes its current pass, then releases resources and calls
     * exitApp.
     */
    public final void stop() {
        running = false;
        System.gc();
    }
	
    // main loop
    public final void run() {
        initGame();
        // Forces any pending paint to finish before the logo phase starts.
        serviceRepaints();
        
        do {
            // show logos before the game loop
            if (showLogo) {
                // Each pass waits 2500 ms and then forces a paint, which draws the next logo or
                // clears showLogo when the file is missing, ending this loop.
                try {
                    Thread.sleep(2500);
                }
                catch (Exception e) {}
                repaint();
                serviceRepaints();
            }
        }
        while (showLogo);
        
        // main loop
        System.out.println("Running...");
        // Created only after the logos, so the first game frame is the next paint.
        game = new GameController();
        
        do {
            if (paused == false) {
                frameTime = System.currentTimeMillis();
                frameNow = frameTime;
                
                // serviceRepaints blocks until paint returns, so the time measured below includes
                // rendering.
                repaint();
                this.serviceRepaints();
                
                // count FPS
                if ((frameNow - lastFpsTime) >= 1000) {
                    fpsText = String.valueOf(frameCount);
                    lastFpsTime = frameTime;
                    frameCount = 0;
                }
                
                frameElapsed = System.currentTimeMillis() - frameNow;
                
                // keep steady FPS
                try {
                    if (targetFps > 0) {
                        // Integer division gives the frame period: with 18 fps it is 1000/18 = 55
                        // ms; a 40 ms frame leaves 15, which is raised to the 20 ms minimum, and a
                        // 10 ms frame sleeps 45 ms.
                        sleepTime = (1000 / targetFps) - frameElapsed;
                        
                        if (sleepTime > 20) {
                            Thread.sleep(sleepTime);
                        }
                        else {
                            Thread.sleep(20);
                        }
                    }
                    else {
                        // A target of zero or less means no limit, but the thread still sleeps 20
                        // ms per frame.
                        Thread.sleep(20);
                    }
                }
                catch (Exception e) {
                    System.out.println("ERR: thread.sleep: "+e);
                }
                
                Thread.yield();
            }
            else {
                try {
                    Thread.sleep(500);
                }
                catch (Exception e) {}
            }
        }
        while (running);
        game = null;
        ResManager.release();
        // exitApp calls destroyApp, which calls stop again, and then ends the MIDlet.
        midlet.exitApp();
    }
	
    /**
     * Works in two modes: during the logo phase it draws one centred logo on white; afterwards it
     * builds input codes and hands the frame to the game.
     */
    public final void paint(Graphics gr) {
        if (showLogo) {
            gr.setColor(255, 255, 255);
            gr.fillRect(0, 0, screenWidth, screenHeight);
            
            Image logo = null;
            // With the second argument false a missing image gives null instead of an error alert,
            // and that null is what ends the logo phase.
            logo = ResManager.loadImage("logo" + logoCounter + ".png", false);
            
            if (logo != null) {
                gr.drawImage(logo, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                System.gc();
                
                System.out.println("Logo " + logoCounter + " showed");
                logoCounter++;
            }
            else {
                showLogo = false; // no more logos
                return;
            }
            return;
        }
        
        // key codes: held, pressed since the last frame, released since the last frame
        int heldKey = 0;
        int pressedKey = 0;
        int releasedKey = 0;
        
        // When several keys are held, the first in the order left, right, up, down, fire, zero
        // wins; codes run 1 to 6 and 0 means none.
        if (keyLEFTHeld) heldKey = 1;
        else if (keyRIGHTHeld) heldKey = 2;
        else if (keyUPHeld) heldKey = 3;
        else if (keyDOWNHeld) heldKey = 4;
        else if (keyFIREHeld) heldKey = 5;
        else if (keyZEROHeld) heldKey = 6;

        if (keyLEFTPress) pressedKey = 1;
        else if (keyRIGHTPress) pressedKey = 2;
        else if (keyUPPress) pressedKey = 3;
        else if (keyDOWNPress) pressedKey = 4;
        else if (keyFIREPress) pressedKey = 5;
        else if (keyZEROPress) pressedKey = 6;

        // Release codes add 7 for star, 8 for hash and 9 for the right soft key; as with held keys
        // only one code is passed per frame.
        if (keyLEFTRelease) releasedKey = 1;
        else if (keyRIGHTRelease) releasedKey = 2;
        else if (keyUPRelease) releasedKey = 3;
        else if (keyDOWNRelease) releasedKey = 4;
        else if (keyFIRERelease) releasedKey = 5;
        else if (keyZERORelease) releasedKey = 6;
        else if (keySTARRelease) releasedKey = 7;
        else if (keyHASHRelease) releasedKey = 8;
        else if (keySOFTRelease) releasedKey = 9;

        // process in and out
        if (game != null) {
            gameOK = game.renderFrame(gr, heldKey, pressedKey, releasedKey);
        }
        
        // A false result from any frame stops the main loop after this frame.
        if (gameOK == false) {
            running = false;
        }
        
        // press and release events last one frame
        keyUPPress = false;
        keyDOWNPress = false;
        keyLEFTPress = false;
        keyRIGHTPress = false;
        keyFIREPress = false;
        keyZEROPress = false;
        keyUPRelease = false;
        keyDOWNRelease = false;
        keyLEFTRelease = false;
        keyRIGHTRelease = false;
        keyFIRERelease = false;
        keyZERORelease = false;
        keySTARRelease = false;
        keyHASHRelease = false;
        keySOFTRelease = false;
    }
    
    /**
     * The game action is checked first, so a key mapped to an action never reaches the raw
     * KEY_NUM0 test.
     */
    public final void keyPressed(int keys) {
        int gk = getGameAction(keys);
        
        if (gk == GameCanvas.UP) {
            keyUPHeld = true;
            keyUPPress = true;
            return;
        }
        if (gk == GameCanvas.DOWN) {
            keyDOWNHeld = true;
            keyDOWNPress = true;
            return;
        }
        if (gk == GameCanvas.LEFT) {
            keyLEFTHeld = true;
            keyLEFTPress = true;
            return;
        }
        if (gk == GameCanvas.RIGHT) {
            keyRIGHTHeld = true;
            keyRIGHTPress = true;
            return;
        }
        if (gk == GameCanvas.FIRE) {
            keyFIREHeld = true;
            keyFIREPress = true;
            return;
        }
        if (keys == GameCanvas.KEY_NUM0) {
            keyZEROHeld = true;
            keyZEROPress = true;
            return;
        }
    }
    
    /**
     * Mirrors keyPressed for the six tracked keys, then checks star, hash and the soft key by raw
     * code.
     */
    public final void keyReleased(int keys) {
        int gk = this.getGameAction(keys);
        
        if (gk == GameCanvas.UP) {
            keyUPHeld = false;
            keyUPRelease = true;
            return;
        }
        if (gk == GameCanvas.DOWN) {
            keyDOWNHeld = false;
            keyDOWNRelease = true;
            return;
        }
        if (gk == GameCanvas.LEFT) {
            keyLEFTHeld = false;
            keyLEFTRelease = true;
            return;
        }
        if (gk == GameCanvas.RIGHT) {
            keyRIGHTHeld = false;
            keyRIGHTRelease = true;
            return;
        }
        if (gk == GameCanvas.FIRE) {
            keyFIREHeld = false;
            keyFIRERelease = true;
            return;
        }
        if (keys == GameCanvas.KEY_NUM0) {
            keyZEROHeld = false;
            keyZERORelease = true;
            return;
        }
        // Only releases are tracked for these keys.
        if (keys == -7) { // right soft key
            keySOFTRelease = true;
            return;
        }
        if (keys == GameCanvas.KEY_STAR) {
            keySTARRelease = true;
            return;
        }
        if (keys == GameCanvas.KEY_POUND) {
            keyHASHRelease = true;
            return;
        }
    }
}
