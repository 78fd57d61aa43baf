/*
 * Walks the hero of a new game left onto the mine and follows what comes after: the blast, the
 * hero's mode 36, and then the game-over message screen (mode 3). That screen must come more than
 * 1.5 seconds after mode 36 is reached. Fire then returns to the main menu with its first entry
 * selected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeathTest extends GameTestBase {

    @Test
    public void theMineKillsAndGameOverComesAfterTheDyingThenFireReturnsToTheMenu() throws Exception {
        newGame();
        final PlayerCharacter hero = GameWorld.player;
        // the mine lies behind the start
        holdUntil("the mine", LEFT, 5000, new Condition() {
            public boolean holds() {
                return hero.health.isDead();
            }
        });
        // Column 0 is where the hold ends, with the mine already gone off.
        assertEquals(0, hero.getSpriteLeft());
        assertTrue(GameWorld.boomActive);
        waitFor("the hero dead", 5000, new Condition() {
            public boolean holds() {
                return hero.mode == 36;
            }
        });
        assertEquals(1, GameController.renderMode);
        // The clock starts only once mode 36 is seen, so the check below measures the wait before
        // the message screen alone.
        long dead = System.currentTimeMillis();
        waitForMode(3, 5000);
        assertTrue(System.currentTimeMillis() - dead > 1500);
        assertEquals(4, GameController.statusCode);
        assertEquals(ResManager.textGameOver, GameController.messageText);
        // Three frames, 3 × 60 = 180 ms, pass before the fire tap.
        frames(3);
        tap(FIRE);
        waitForMode(5, 2000);
        assertEquals(0, GameController.mainMenu.selectedIndex);
    }
}
