package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MovingTest extends GameTestBase {

    @Test
    public void walkFallClimbPushAndTheViewFollows() throws Exception {
        newGame();
        final PlayerCharacter hero = GameWorld.player;
        // off the starting block: walking right, then a fall of three rows
        offTheBlock();
        assertEquals(4, hero.getSpriteLeft());
        // on along the floor into the second screen, up to the stairway
        holdUntil("the stairway", RIGHT, 15000, new Condition() {
            public boolean holds() {
                return hero.getSpriteLeft() >= 13;
            }
        });
        settle();
        assertEquals(2, GameWorld.viewRoomX);
        assertEquals(2, hero.tileX);
        assertTrue(hero.getSpriteLeft() == 13 || hero.getSpriteLeft() == 14);
        holdUntil("the top of the stairway", UP, 10000, new Condition() {
            public boolean holds() {
                return hero.getSpriteTop() == 4;
            }
        });
        settle();
        assertEquals(4, hero.getSpriteTop());
        // along the shelf, down beside the box, and the box pushed into the pit
        final Actor box = GameWorld.objects[0];
        assertEquals(20, box.getSpriteLeft());
        holdUntil("the box pushed into the pit", RIGHT, 20000, new Condition() {
            public boolean holds() {
                return box.getSpriteTop() == 11;
            }
        });
        assertEquals(24, box.getSpriteLeft());
        assertEquals(3, hero.tileX);
        assertEquals(3, GameWorld.viewRoomX);
    }
}
