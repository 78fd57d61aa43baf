/*
 * Takes a new game through levels 1 to 6 by teleporting beside each exit, checking after each load
 * that record 1 already holds the level just left. After the sixth exit comes the message screen
 * with the end text and status 5. The saved level falls back to 1, and fire leads to mode 8 with
 * the main menu on index 5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest extends GameTestBase {

    @Test
    public void eachExitLoadsTheNextLevelAndTheLastShowsTheEndThenTheCredits() throws Exception {
        newGame();
        for (int level = 1; level < 6; level++) {
            // Level.exitX and exitY are read again on each pass, so each level's own exit is used.
            teleport(Level.exitX - 1, Level.exitY);
            final int next = level + 1;
            waitFor("level " + next, 10000, new Condition() {
                public boolean holds() {
                    return GameController.currentLevel == next && GameController.renderMode == 1;
                }
            });
            // saved on reaching the exit, before the next level came
            assertEquals(level, savedLevel());
        }
        teleport(Level.exitX - 1, Level.exitY);
        waitForMode(3, 5000);
        assertEquals(5, GameController.statusCode);
        assertEquals(ResManager.textTheEnd, GameController.messageText);
        // the end starts the game over: level 1 is what a continue finds
        assertEquals(1, savedLevel());
        frames(3);
        tap(FIRE);
        waitForMode(8, 2000);
        assertEquals(5, GameController.mainMenu.selectedIndex);
    }

    /**
     * The false flag opens the store without creating it, so a missing store throws rather than
     * giving a value; byte 3 of record 1 is read as the saved level.
     */
    private static int savedLevel() throws Exception {
        RecordStore store = RecordStore.openRecordStore("options", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record[3];
    }
}
