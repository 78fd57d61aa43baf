/*
 * Walks through the in-level menu that the soft key opens: resume, the menu forced up by hiding
 * and showing the canvas, options and its back, and the exit dialog answered no. Then come the
 * soft key closing the menu and restart returning a moved hero to cell (1,6) of level 1. Last, the
 * main-menu entry leaves no player object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelMenuTest extends GameTestBase {

    /**
     * Each opening must show resume (index 0) selected, whatever was chosen the time before.
     */
    private static void openMenu() throws Exception {
        release(SOFT);
        waitForMode(7, 2000);
        assertEquals(0, GameController.levelMenu.selectedIndex);
    }

    @Test
    public void resumeOptionsExitRestartAndMenu() throws Exception {
        newGame();
        openMenu();
        choose(GameController.levelMenu, 0);
        waitForMode(1, 2000);
        // hidden, as by a call: the menu comes up
        canvas.hideNotify();
        canvas.showNotify();
        waitForMode(7, 2000);
        choose(GameController.levelMenu, 0);
        waitForMode(1, 2000);
        openMenu();
        choose(GameController.levelMenu, 1);
        waitForMode(6, 2000);
        choose(GameController.optionsMenu, 5);
        waitForMode(7, 2000);
        choose(GameController.levelMenu, 4);
        waitForMode(11, 2000);
        choose(GameController.dialogMenu, 1);
        waitForMode(7, 2000);
        // the soft key closes it again
        release(SOFT);
        waitForMode(1, 2000);
        // The hero leaves his start first, so that restart has a move to undo.
        offTheBlock();
        openMenu();
        choose(GameController.levelMenu, 2);
        waitForMode(1, 10000);
        assertEquals(1, GameController.currentLevel);
        assertEquals(1, GameWorld.player.getSpriteLeft());
        assertEquals(6, GameWorld.player.getSpriteTop());
        openMenu();
        choose(GameController.levelMenu, 3);
        waitForMode(5, 2000);
        assertTrue(GameWorld.player == null);
    }
}
