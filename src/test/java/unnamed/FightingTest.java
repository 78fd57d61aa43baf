package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightingTest extends GameTestBase {

    @Test
    public void weaponsHitAndKillAndEnemiesAndTilesHurt() throws Exception {
        newGame();
        final PlayerCharacter hero = GameWorld.player;
        // off the block, the pistol from the first level text, then over the deadly tile
        offTheBlock();
        holdUntil("the deadly tile crossed", RIGHT, 15000, new Condition() {
            public boolean holds() {
                return hero.getSpriteLeft() >= 10;
            }
        });
        settle();
        assertTrue(PlayerCharacter.hasPistol);
        assertTrue(hero.health.current < 100);
        // the second level text gives the gun; the cyborg stands three cells ahead
        teleport(28, 9);
        waitForMode(2, 3000);
        while (GameController.renderMode == 2) {
            tap(FIRE);
        }
        assertTrue(PlayerCharacter.hasGun);
        settle();
        release(ZERO);
        settle();
        release(STAR);
        waitFor("the pistol drawn", 3000, new Condition() {
            public boolean holds() {
                return hero.mode == 33;
            }
        });
        assertEquals(1, PlayerCharacter.weaponIndex);
        final TimedStateMachine cyborg = GameWorld.cyborgs[0];
        tap(FIRE);
        waitFor("the cyborg hit", 3000, new Condition() {
            public boolean holds() {
                return cyborg.health.current == 20;
            }
        });
        settle();
        tap(FIRE);
        waitFor("the cyborg dead", 3000, new Condition() {
            public boolean holds() {
                return cyborg.health.isDead() && cyborg.mode == 8;
            }
        });
        // the dog, the fly and the gun of the last screen hurt the hero
        final int health = hero.health.current;
        teleport(35, 9);
        waitFor("an enemy to hurt the hero", 10000, new Condition() {
            public boolean holds() {
                return hero.health.current < health;
            }
        });
        assertFalse(hero.health.isDead());
        settle();
        release(HASH);
        waitFor("the gun drawn", 3000, new Condition() {
            public boolean holds() {
                return hero.mode == 47;
            }
        });
        assertEquals(2, PlayerCharacter.weaponIndex);
        // fire until the one shot of the gun has gone off (a bite can put the gun away)
        while (hero.weapon.isActive()) {
            tap(FIRE);
        }
        assertTrue(GameWorld.dogs[0].health.isDead() && GameWorld.flys[0].health.isDead()
                && GameWorld.guns[0].health.isDead());
    }
}
