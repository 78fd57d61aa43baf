/*
 * Exercises the main menu's exit entry (index 5). Answering no (dialog index 1) returns to the
 * menu, and no record store exists afterwards. Answering yes (index 0) ends the MIDlet, which is
 * seen as CEngine's private static canvas field going null. After that the options store holds
 * exactly one record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import env.CEngine;

public class ExitAppTest extends GameTestBase {

    @Test
    public void noReturnsAndYesSavesAndEndsTheMidlet() throws Exception {
        choose(GameController.mainMenu, 5);
        waitForMode(11, 2000);
        choose(GameController.dialogMenu, 1);
        waitForMode(5, 2000);
        // no saves nothing
        assertNull(RecordStore.listRecordStores());
        choose(GameController.mainMenu, 5);
        waitForMode(11, 2000);
        choose(GameController.dialogMenu, 0);
        // The field is private, so reflection opens it, and waitFor polls it every 20 ms.
        final Field field = CEngine.class.getDeclaredField("canvas");
        field.setAccessible(true);
        waitFor("the MIDlet to end", 5000, new Condition() {
            public boolean holds() throws Exception {
                return field.get(null) == null;
            }
        });
        RecordStore store = RecordStore.openRecordStore("options", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
