/*
 * Checks the continue entry (index 0) of the main menu twice. With nothing saved, it starts level
 * 1. The test then gets the pistol, reaches the level 1 exit and leaves through the in-level menu.
 * A second continue must then find level 2, the pistol and weapon 1, but not the gun.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest extends GameTestBase {

    @Test
    public void continueStartsANewGameThenBringsBackTheSavedLevelAndWeapons() throws Exception {
        // nothing saved yet: continue starts a new game
        choose(GameController.mainMenu, 0);
        waitForMode(1, 10000);
        assertEquals(1, GameController.currentLevel);
        // the pistol, the exit, and back to the menu, which saves
        teleport(6, 9);
        // The pistol comes with a level text panel (mode 2). Each poll taps fire while the panel
        // is up, until play (mode 1) is back with the pistol held.
        waitFor("the pistol", 5000, new Condition() {
            public boolean holds() throws Exception {
                if (GameController.renderMode == 2) {
                    tap(FIRE);
                }
                return GameController.renderMode == 1 && PlayerCharacter.hasPistol;
            }
        });
        teleport(42, 9);
        waitFor("level 2", 10000, new Condition() {
            public boolean holds() {
                return GameController.currentLevel == 2 && GameController.renderMode == 1;
            }
        });
        // The soft key opens the in-level menu (mode 7), whose entry 3 leads back to the main menu
        // (mode 5).
        release(SOFT);
        waitForMode(7, 2000);
        choose(GameController.levelMenu, 3);
        waitForMode(5, 2000);
        // The pistol is cleared in memory so that only the save can bring it back on the next
        // continue.
        PlayerCharacter.hasPistol = false;
        // continue brings them back
        choose(GameController.mainMenu, 0);
        waitForMode(1, 10000);
        assertEquals(2, GameController.currentLevel);
        assertTrue(PlayerCharacter.hasPistol);
        assertFalse(PlayerCharacter.hasGun);
        assertEquals(1, PlayerCharacter.weaponIndex);
    }
}
