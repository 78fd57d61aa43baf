package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.Timeout;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import env.CEngine;

/**
 * Starts the MIDlet in MicroEmulator's headless mode (memory record store) inside the test JVM
 * and drives it through GameCanvas's key handlers, the way the phone does. Each test class runs in
 * a JVM of its own, so each starts the game afresh.
 */
public abstract class GameTestBase {

    protected static GameCanvas canvas;
    protected static int UP, DOWN, LEFT, RIGHT, FIRE;
    protected static final int ZERO = Canvas.KEY_NUM0, STAR = 42, HASH = 35, SOFT = -7;

    @Rule
    public Timeout timeout = Timeout.seconds(180);

    interface Condition {
        boolean holds() throws Exception;
    }

    @BeforeClass
    public static void startMidlet() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "env.CEngine"});
        final Field field = CEngine.class.getDeclaredField("canvas");
        field.setAccessible(true);
        waitFor("the canvas", 10000, new Condition() {
            public boolean holds() throws Exception {
                return field.get(null) != null;
            }
        });
        canvas = (GameCanvas) field.get(null);
        UP = canvas.getKeyCode(Canvas.UP);
        DOWN = canvas.getKeyCode(Canvas.DOWN);
        LEFT = canvas.getKeyCode(Canvas.LEFT);
        RIGHT = canvas.getKeyCode(Canvas.RIGHT);
        FIRE = canvas.getKeyCode(Canvas.FIRE);
        waitForMode(5, 30000);
    }

    protected static void waitFor(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    protected static void waitForMode(final int renderMode, long millis) throws Exception {
        waitFor("render mode " + renderMode + " (now " + GameController.renderMode + ")", millis, new Condition() {
            public boolean holds() {
                return GameController.renderMode == renderMode;
            }
        });
    }

    protected static void frames(int n) throws InterruptedException {
        Thread.sleep(60L * n);
    }

    /**
     * Puts a key event in the display's event queue, as the phone's keypad does: the event thread
     * hands it to GameCanvas between paints, never in the middle of a frame. Once the MIDlet has
     * ended there is no display, and the key goes nowhere.
     */
    protected static void keyDown(int key) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        if (display != null) {
            display.keyPressed(key);
        }
    }

    protected static void keyUp(int key) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        if (display != null) {
            display.keyReleased(key);
        }
    }

    protected static void press(int key) throws InterruptedException {
        keyDown(key);
        frames(2);
    }

    protected static void release(int key) throws InterruptedException {
        keyUp(key);
        frames(2);
    }

    protected static void tap(int key) throws InterruptedException {
        press(key);
        release(key);
    }

    /**
     * Holds a key until the condition holds. A level text panel on the way is paged through with
     * fire, as a player does, and the key is taken up again.
     */
    protected static void holdUntil(String what, int key, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        keyDown(key);
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out holding a key until " + what);
                }
                if (GameController.renderMode == 2) {
                    keyUp(key);
                    while (GameController.renderMode == 2) {
                        tap(FIRE);
                    }
                    keyDown(key);
                }
                Thread.sleep(20);
            }
        } finally {
            release(key);
        }
    }

    /** Waits until the hero stands still: his move is over. */
    protected static void settle() throws Exception {
        waitFor("the hero to stand", 5000, new Condition() {
            public boolean holds() {
                return !GameWorld.player.airborne;
            }
        });
        frames(3);
    }

    /** From the start of level 1: right, off the block, a fall of three rows to the floor. */
    protected static void offTheBlock() throws Exception {
        holdUntil("the fall from the block", RIGHT, 10000, new Condition() {
            public boolean holds() {
                return GameWorld.player.getSpriteTop() == 9;
            }
        });
        settle();
    }

    /** Puts the hero on a cell while the in-level menu holds the game still. */
    protected static void teleport(int x, int y) throws Exception {
        release(SOFT);
        waitForMode(7, 2000);
        GameWorld.player.moveTo(x, y);
        release(SOFT);
        waitFor("the game back", 2000, new Condition() {
            public boolean holds() {
                return GameController.renderMode != 7;
            }
        });
    }

    /** Moves the selection of a menu on screen to index and confirms it with fire. */
    protected static void choose(Menu menu, int index) throws InterruptedException {
        while (menu.selectedIndex != index) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    /** New game from the main menu, confirmed with yes: level 1 in play. */
    protected static void newGame() throws Exception {
        choose(GameController.mainMenu, 1);
        waitForMode(10, 2000);
        choose(GameController.dialogMenu, 0);
        waitForMode(1, 10000);
    }
}
