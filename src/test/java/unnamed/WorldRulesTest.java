/*
 * Tests game rules that need the running game: LevelLoader's entry formats, the hit checks' sight,
 * reach and timing, a dog's first move, TextRenderer's count against what it draws, OptionsStore,
 * and SoundManager priorities. Before any test, a new game is started and the in-level menu
 * opened, so level 1 is loaded but held still. Cells set by the tests are therefore level 1's
 * cells. Tests that change cells put them back in finally blocks, because every test of the class
 * shares this one world.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the jobs that need the running game: its resources, level 1 loaded and held
 * still behind the in-level menu.
 */
public class WorldRulesTest extends GameTestBase {

    @BeforeClass
    public static void levelOneHeldStill() throws Exception {
        newGame();
        release(SOFT);
        waitForMode(7, 2000);
    }

    /**
     * Ends each line with CRLF and encodes the text as windows-1251.
     */
    private static LevelLoader loader(String... lines) throws Exception {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]).append("\r\n");
        }
        return new LevelLoader(text.toString().getBytes("windows-1251"));
    }

    /**
     * Entry fields are x,y; current/max; damage, weapon range, cooldown; sight range, facing. So
     * this cyborg stands on row 9 at column x with health 60 of 60, damage 10, reach 1, cooldown
     * 800 and sight 6.
     */
    private static TimedStateMachine cyborg(int x, int facing) throws Exception {
        return loader("[c]", "0=cyborg.spr:" + x + ",9;60/60;10,1,800;6," + facing).loadCyborg("0", "c");
    }

    @Test
    public void levelLoaderReadsEachEntryFormat() throws Exception {
        LevelLoader level = loader("[hero]", "hero=hero.spr:5,9;70/100;",
                "[cyborgs]", "num=1", "0=cyborg.spr:6,9;60/80;10,2,800;6,-1",
                "[dogs]", "num=1", "0=dog.spr:7,9;40/50;8,1,600;5,1",
                "[flys]", "num=1", "0=fly.spr:8,7;20/30;30,1,500;4,-1",
                "[guns]", "num=1", "0=gun.spr:9,9;50/10000;5,6,1000;-1",
                "[objects]", "num=1", "0=box.spr:10,5",
                "[animations]", "num=2", "0=5,6-200", "1=6,5-100",
                "[deads]", "num=1", "0=7-2",
                "[qwests]", "num=2", "0=one two;face1.png,1;6,9;o_gun.png", "1=three;face2.png,0;7,8");
        // The hero entry has only a position and current/max health, and the hero comes out with
        // tracking set.
        PlayerCharacter hero = level.loadHero();
        assertEquals(5, hero.getSpriteLeft());
        assertEquals(9, hero.getSpriteTop());
        assertEquals(70, hero.health.current);
        assertEquals(100, hero.health.max);
        assertTrue(hero.tracking);
        TimedStateMachine cyborg = level.loadCyborgs()[0];
        assertEquals(6, cyborg.getSpriteLeft());
        assertEquals(80, cyborg.health.max);
        assertEquals(10, cyborg.weapon.damage);
        assertEquals(2, cyborg.weapon.range);
        assertEquals(800L, cyborg.weapon.cooldown);
        assertEquals(6, cyborg.hitCheck.range);
        assertEquals(-1, cyborg.facing);
        Player dog = level.loadDogs()[0];
        assertEquals(5, dog.hitCheck.range);
        assertEquals(1, dog.facing);
        // The fly entry has the cyborg layout; the gun entry has no sight field, so its -1 after
        // damage, range and cooldown is its facing.
        BombState fly = level.loadFlys()[0];
        assertEquals(7, fly.getSpriteTop());
        assertEquals(4, fly.hitCheck.range);
        ExplosionState gun = level.loadGuns()[0];
        assertEquals(10000, gun.health.max);
        assertEquals(6, gun.weapon.range);
        assertEquals(-1, gun.facing);
        // An object entry is just x,y, and objects come out unable to flip.
        Actor box = level.loadObjects()[0];
        assertEquals(10, box.getSpriteLeft());
        assertEquals(5, box.getSpriteTop());
        assertFalse(box.canFlip);
        // The entry 6,5-100 becomes {6, 5, 100, 0}: the fourth slot is not in the text and holds
        // 0.
        assertArrayEquals(new int[] {6, 5, 100, 0}, level.loadAnimations()[1]);
        // The entry 7-2 becomes {7, 2}.
        assertArrayEquals(new int[] {7, 2}, level.loadDeads()[0]);
        // A quest entry is label; image name, alignment; x,y; then an optional overlay name. The
        // second entry has none, so both its overlay name and image stay null.
        ObjectInfo[] texts = level.loadQuests(2);
        assertEquals("one two", texts[0].label);
        assertEquals(6, texts[0].originX);
        assertEquals(9, texts[0].originY);
        assertEquals(1, texts[0].alignment);
        assertEquals("o_gun.png", texts[0].overlayName);
        assertEquals("three", texts[1].label);
        assertEquals(8, texts[1].originY);
        assertNull(texts[1].overlayName);
        assertNull(texts[1].overlayImage);
    }

    @Test
    public void hitCheckerSightNeedsFacingRangeAndNoWall() throws Exception {
        // Columns 4 and 8 on row 9 are four cells apart; sight 6 covers that only while the looker
        // faces the other.
        TimedStateMachine from = cyborg(4, 1);
        TimedStateMachine to = cyborg(8, -1);
        assertTrue(from.hitCheck.canHit(from, to));
        from.facing = -1;
        assertFalse(from.hitCheck.canHit(from, to));
        from.facing = 1;
        // A range of 3 is short of the four cells.
        from.hitCheck.range = 3;
        assertFalse(from.hitCheck.canHit(from, to));
        from.hitCheck.range = 6;
        // to the left as to the right, a range of four falls short of four cells
        to.hitCheck.range = 5;
        assertTrue(to.hitCheck.canHit(to, from));
        to.hitCheck.range = 4;
        assertFalse(to.hitCheck.canHit(to, from));
        // a wall as high as the cyborgs hides one from the other; a low one does not
        GameWorld.setCell(6, 9, 1);
        assertTrue(from.hitCheck.canHit(from, to));
        GameWorld.setCell(6, 8, 1);
        GameWorld.setCell(6, 7, 1);
        try {
            assertFalse(from.hitCheck.canHit(from, to));
        } finally {
            // Cleared back to 0 in finally, so a failed assert leaves no wall standing for the
            // other tests.
            for (int row = 7; row <= 9; row++) {
                GameWorld.setCell(6, row, 0);
            }
        }
        // A dead target is not seen, even in range and faced.
        to.health.kill();
        assertFalse(from.hitCheck.canHit(from, to));
    }

    @Test
    public void hitCheckerReachIsTheWeaponRange() throws Exception {
        // With the helper's weapon range of 1, the cyborg at column 7 reaches the one at 8, one
        // cell away; the one at 5, three cells away, does not.
        TimedStateMachine to = cyborg(8, -1);
        TimedStateMachine near = cyborg(7, 1);
        assertTrue(near.hitCheck.canReach(near, to));
        TimedStateMachine far = cyborg(5, 1);
        assertFalse(far.hitCheck.canReach(far, to));
    }

    @Test
    public void hitCheckerHitsOnlyFacingAndOncePerInterval() throws Exception {
        // Facing left from 7, the attacker has its back to the target at 8, so the hit does
        // nothing and health stays 60.
        TimedStateMachine from = cyborg(7, -1);
        TimedStateMachine to = cyborg(8, -1);
        from.hitCheck.applyHit(from, to);
        assertEquals(60, to.health.current);
        from.facing = 1;
        // Facing right, the hit takes 10: 60 to 50. An immediate second hit changes nothing within
        // the 800 cooldown; after 1000 ms of sleep the next hit lands, 50 to 40.
        from.hitCheck.applyHit(from, to);
        assertEquals(50, to.health.current);
        from.hitCheck.applyHit(from, to);
        assertEquals(50, to.health.current);
        Thread.sleep(1000);
        from.hitCheck.applyHit(from, to);
        assertEquals(40, to.health.current);
    }

    @Test
    public void aStandingDogSetsOffOnlyOverTwoCellsOfFloor() throws Exception {
        // A standing dog at column 16 on row 9, facing right, with sight 5.
        LevelLoader level = loader("[d]", "0=dog.spr:16,9;40/40;8,1,600;5,1");
        Player dog = level.loadDog("0", "d");
        dog.handleInput(1);
        assertEquals(2, dog.mode);
        // Reloaded so that the second call starts from a standing dog again, not from mode 2.
        dog = level.loadDog("0", "d");
        // With the floor cell under column 17 removed, the same input gives mode 3 instead of 2.
        // The cell is restored to 1 in finally.
        GameWorld.setCell(17, 10, 0);
        try {
            dog.handleInput(1);
        } finally {
            GameWorld.setCell(17, 10, 1);
        }
        assertEquals(3, dog.mode);
    }

    @Test
    public void textRendererDrawsTheLinesItCounts() throws Exception {
        // At width 120 the help text wraps to more than three lines.
        String text = ResManager.textHelpText;
        int width = 120;
        int lines = TextRenderer.countLines(text, width);
        assertTrue(lines > 3);
        // With start and end both 0, every counted line is drawn. Starting at 4 with 3 gives three
        // bands, and starting at the value of lines with 3 gives one.
        assertEquals(lines, drawnLines(text, width, 0, 0));
        assertEquals(3, drawnLines(text, width, 4, 3));
        assertEquals(1, drawnLines(text, width, lines, 3));
    }

    /** Bands of rows with glyphs in them, one per text line, on a black image. */
    private static int drawnLines(String text, int width, int clipStart, int clipEnd) {
        // Only rows 0 to 399 are scanned, so a line drawn below them would go uncounted.
        Image image = Image.createImage(200, 400);
        Graphics g = image.getGraphics();
        // The ground is black, so any pixel whose RGB is not 0 counts as ink. The alpha byte of
        // getRGB's ARGB value is masked off first.
        g.setColor(0);
        g.fillRect(0, 0, 200, 400);
        TextRenderer.drawTextClipped(g, text, 0, 0, width, clipStart, clipEnd);
        int[] row = new int[200];
        int bands = 0;
        boolean inBand = false;
        // Rows are read one at a time, and a band begins at an inked row after a blank one. The
        // count is therefore the number of separate inked runs, which matches the lines only while
        // lines do not touch.
        for (int y = 0; y < 400; y++) {
            image.getRGB(row, 0, 200, 0, y, 200, 1);
            boolean ink = false;
            for (int x = 0; x < 200; x++) {
                ink |= (row[x] & 0xFFFFFF) != 0;
            }
            if (ink && !inBand) {
                bands++;
            }
            inBand = ink;
        }
        return bands;
    }

    @Test
    public void optionsStoreSavesAndLoadsAndAMissingStoreGivesDefaults() throws Exception {
        // The option values are static fields, so values set on the class and saved through one
        // instance are what another instance loads.
        OptionsStore store = new OptionsStore();
        OptionsStore.soundOn = true;
        OptionsStore.savedLevel = 4;
        OptionsStore.hasGun = true;
        OptionsStore.subtitles = false;
        store.save();
        new OptionsStore().load();
        assertTrue(OptionsStore.soundOn);
        assertFalse(OptionsStore.musicOn);
        assertEquals(4, OptionsStore.savedLevel);
        assertTrue(OptionsStore.hasGun);
        assertFalse(OptionsStore.subtitles);
        // With the store deleted, load falls back to the defaults: sound off, level 0, subtitles
        // on.
        RecordStore.deleteRecordStore("options");
        store.load();
        assertFalse(OptionsStore.soundOn);
        assertEquals(0, OptionsStore.savedLevel);
        assertTrue(OptionsStore.subtitles);
    }

    @Test
    public void soundManagerLetsASoundOfHigherOrEqualPriorityBlockANewOne() throws Exception {
        // The game's own SoundManager is used, with its loaded sounds.
        SoundManager sound = GameController.sound;
        // With sound off, playSound starts nothing.
        OptionsStore.soundOn = false;
        sound.playSound(0);
        assertFalse(SoundManager.sounds[0].isPlaying());
        OptionsStore.soundOn = true;
        sound.playSound(1);
        assertTrue(SoundManager.sounds[1].isPlaying());
        // an equal one is blocked
        sound.playSound(2);
        assertFalse(SoundManager.sounds[2].isPlaying());
        // a higher one stops the lower
        sound.playSound(0);
        assertTrue(SoundManager.sounds[0].isPlaying());
        assertFalse(SoundManager.sounds[1].isPlaying());
        // and blocks it in turn
        sound.playSound(1);
        assertFalse(SoundManager.sounds[1].isPlaying());
        // Stops the sound still playing and turns sound off again, so the game goes on quiet.
        SoundManager.sounds[0].stop();
        OptionsStore.soundOn = false;
    }
}
