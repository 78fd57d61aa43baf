/*
 * Walks a new game right until the first level text panel (mode 2) appears. Reaching it makes
 * quest 0 the shown text and active, and gives the pistol before any paging. Fire then pages until
 * textLine passes the text's last line, play resumes, and the panel does not come back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTextTest extends GameTestBase {

    @Test
    public void reachingATextShowsItsPanelFirePagesAndItsOverlayGivesTheWeapon() throws Exception {
        newGame();
        assertFalse(PlayerCharacter.hasPistol);
        offTheBlock();
        keyDown(RIGHT);
        waitForMode(2, 15000);
        release(RIGHT);
        assertSame(Level.quests[0], GameController.levelInfo);
        assertTrue(Level.quests[0].active);
        assertTrue(PlayerCharacter.hasPistol);
        int lines = Level.quests[0].textLines;
        assertTrue(lines > 3);
        assertEquals(1, GameController.textLine);
        tap(FIRE);
        assertEquals(2, GameController.renderMode);
        assertEquals(4, GameController.textLine);
        while (GameController.textLine <= lines) {
            tap(FIRE);
        }
        waitForMode(1, 2000);
        // shown once only
        frames(5);
        assertEquals(1, GameController.renderMode);
    }
}
