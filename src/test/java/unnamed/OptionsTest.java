/*
 * Toggles each of the five switches of the options menu once, checking that every label flips, and
 * leaves with back (index 5). It then calls initGame on the running GameController, read from
 * GameCanvas's private static field. The rebuilt menu must show the toggled labels, so the choices
 * have to survive in storage.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Test;

public class OptionsTest extends GameTestBase {

    /**
     * Menu keeps its labels in a private array; the clone is a snapshot that later toggles cannot
     * change.
     */
    private static String[] labels() throws Exception {
        Field items = Menu.class.getDeclaredField("items");
        items.setAccessible(true);
        return ((String[]) items.get(GameController.optionsMenu)).clone();
    }

    @Test
    public void eachToggleChangesItsLabelAndLeavingSavesThemForTheNextStart() throws Exception {
        choose(GameController.mainMenu, 2);
        waitForMode(6, 2000);
        String[] before = labels();
        assertArrayEquals(new String[] {"sound off", "music off", "vibra off", "dialog on", "limit fps 18", "back"},
                before);
        // Choosing an entry toggles it in place, so the menu stays up (mode 6) between choices.
        for (int i = 0; i < 5; i++) {
            choose(GameController.optionsMenu, i);
            assertFalse(before[i].equals(labels()[i]));
        }
        String[] after = labels();
        assertArrayEquals(new String[] {"sound on", "music on", "vibra on", "dialog off", "limit fps no", "back"},
                after);
        choose(GameController.optionsMenu, 5);
        waitForMode(5, 2000);
        // a new start builds the menu from what it reads back
        Field game = GameCanvas.class.getDeclaredField("game");
        game.setAccessible(true);
        ((GameController) game.get(null)).initGame();
        assertArrayEquals(after, labels());
    }
}
