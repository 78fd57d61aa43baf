/*
 * Tests parts that need no emulator: ConfigParser on windows-1251 text, PackFile against the data
 * folder, Menu wrap-around and Health. The class does not extend GameTestBase, so no MIDlet is
 * started for it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** The rules under the jobs that need no phone: the text and pack formats, the menu, health. */
public class RulesTest {

    /**
     * windows-1251 is a single-byte code page, so each Cyrillic letter reaches the parser as one
     * byte.
     */
    private static ConfigParser parse(String text) throws Exception {
        return new ConfigParser(text.getBytes("windows-1251"));
    }

    @Test
    public void configParserReadsCrLfValuesNumbersAndCyrillic() throws Exception {
        ConfigParser parser = parse("[a]\r\nsize=16\r\nname=x\r\n[b]\r\nsize=32\r\nword=\u0430\u0431\u044f\r\n");
        assertEquals("x", parser.getValue("name", "a"));
        assertEquals(16, parser.getIntValue("size", "a"));
        // the search starts at its own section
        assertEquals(32, parser.getIntValue("size", "b"));
        assertEquals("\u0430\u0431\u044f", parser.getValue("word", "b"));
        // the last line may go without its line end
        assertEquals(208, parse("[a]\r\nsize=208").getIntValue("size", "a"));
    }

    @Test
    public void configParserMissingKeyOrSectionGivesNullAndZero() throws Exception {
        ConfigParser parser = parse("[a]\r\nsize=16\r\n");
        assertNull(parser.getValue("name", "a"));
        assertNull(parser.getValue("size", "b"));
        assertEquals(0, parser.getIntValue("size", "b"));
    }

    @Test(expected = NumberFormatException.class)
    public void configParserRefusesANonNumber() throws Exception {
        parse("[a]\r\nsize=big\r\n").getIntValue("size", "a");
    }

    @Test
    public void packFileReadsTheBuiltPackInOrderToItsEnd() throws Exception {
        // listFiles takes every entry of the folder, while the pack's builder takes files only, so
        // the counts match only while data holds no subfolders; both sides sort by name.
        File[] files = new File("data").listFiles();
        Arrays.sort(files);
        PackFile pack = new PackFile("/res/data.pak");
        assertEquals(files.length, pack.fileCount);
        for (int i = 0; i < files.length; i++) {
            assertTrue(pack.readNext());
            assertEquals(files[i].getName(), pack.name);
            assertArrayEquals(Files.readAllBytes(files[i].toPath()), pack.data);
            // currentIndex counts the entries read so far: 1 after the first readNext, and the
            // file count after the last.
            assertEquals(i + 1, pack.currentIndex);
        }
        // One call past the last entry returns false and leaves currentIndex at the count.
        assertFalse(pack.readNext());
        assertEquals(files.length, pack.currentIndex);
        pack.close();
    }

    @Test
    public void menuSelectionWrapsAround() {
        // With three items and index 0 selected, previous wraps to 2, and next from 2 wraps to 0.
        Menu menu = new Menu(3);
        for (int i = 0; i < 3; i++) {
            menu.setItem(i, "item " + i);
        }
        menu.selectPrevious();
        assertEquals(2, menu.selectedIndex);
        menu.selectNext();
        assertEquals(0, menu.selectedIndex);
        menu.selectNext();
        assertEquals(1, menu.selectedIndex);
    }

    @Test
    public void healthDiesAtZeroAndBelowOnly() {
        Health health = new Health(30, 100);
        // Starting from 30, a hit of 29 leaves 1 and alive; the next hit is the one that must
        // kill.
        health.damage(29);
        assertEquals(1, health.current);
        assertFalse(health.isDead());
        health.damage(1);
        assertTrue(health.isDead());
        assertEquals(-1, health.current);
    }
}
