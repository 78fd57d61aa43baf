/*
 * Answers no (index 1) and then yes to the new-game dialog. The fresh level 1 must have the hero
 * at cell (1,6) with health 100, the view in room 1 and a single cyborg.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest extends GameTestBase {

    @Test
    public void noReturnsToTheMenuAndYesStartsLevelOne() throws Exception {
        choose(GameController.mainMenu, 1);
        waitForMode(10, 2000);
        choose(GameController.dialogMenu, 1);
        waitForMode(5, 2000);
        newGame();
        assertEquals(1, GameController.currentLevel);
        assertEquals(1, GameWorld.player.getSpriteLeft());
        assertEquals(6, GameWorld.player.getSpriteTop());
        assertEquals(100, GameWorld.player.health.current);
        assertEquals(1, GameWorld.viewRoomX);
        assertEquals(1, GameWorld.cyborgs.length);
    }
}
