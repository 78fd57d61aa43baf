/*
 * Opens help (index 3) and about (index 4) from the main menu in turn. The help text must wrap to
 * more than three lines at a width of 176 minus four font heights. About has nine texts and
 * scrolls on its own. Holding down sets scrollSpeed to 3, and one second at that speed must cover
 * more than twice the normal distance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest extends GameTestBase {

    @Test
    public void helpShowsItsTextAboutScrollsFasterWhileHeldAndFireReturns() throws Exception {
        choose(GameController.mainMenu, 3);
        waitForMode(9, 2000);
        assertTrue(TextRenderer.countLines(ResManager.textHelpText, 176 - 4 * TextRenderer.fontHeight) > 3);
        frames(5);
        tap(FIRE);
        waitForMode(5, 2000);
        choose(GameController.mainMenu, 4);
        waitForMode(8, 2000);
        assertEquals(9, ResManager.aboutTexts.length);
        // Offsets are sampled one second apart, and more than 5 units must pass at the normal
        // speed.
        int start = GameController.scrollOffset;
        Thread.sleep(1000);
        int slow = GameController.scrollOffset - start;
        assertTrue(slow > 5);
        // The key stays down through the second fast sample and is only taken up by the release
        // below, which brings the speed back to 1.
        keyDown(DOWN);
        frames(2);
        assertEquals(3, GameController.scrollSpeed);
        start = GameController.scrollOffset;
        Thread.sleep(1000);
        int fast = GameController.scrollOffset - start;
        release(DOWN);
        assertEquals(1, GameController.scrollSpeed);
        assertTrue(fast > 2 * slow);
        tap(FIRE);
        waitForMode(5, 2000);
    }
}
