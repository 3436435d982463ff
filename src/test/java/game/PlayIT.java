/*
 * Plays stage 1 tile by tile from its (16, 16) start. It checks that walls stop the player, that
 * only one mine lies at a time, and that a flame sets off the pickup barrel whose drop is
 * collected. It also checks that a pushed barrel slides ahead, and that clearing the stage saves 2
 * to "record".
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayIT {
    private final Phone p = new Phone();

    /** Stage 1: the player starts at tile (1, 1); an enemy is held at (1, 3) by a fire at (2, 3). */
    private Phone play() {
        return p.title().enterStage();
    }

    @Test
    public void clearingStageOneSavesStageTwoAndShowsItsStory() throws Exception {
        play();
        assertEquals(1, p.canvas.stage);
        p.walk(Phone.RIGHT, 2);
        p.walk(Phone.DOWN, 2);
        p.layMine();
        p.walk(Phone.RIGHT, 1);
        p.walk(Phone.DOWN, 1);
        // Positions are in pixels at 16 per tile, so (48, 80) is tile (3, 5). The check holds once
        // no active crate remains there.
        p.waitFor("the flame to burn the sandbag below the mine", new Phone.Check() {
            public boolean ok() {
                for (int i = 0; i < p.canvas.crateActive.length; i++)
                    if (p.canvas.crateActive[i] && p.canvas.crateX[i] == 48 && p.canvas.crateY[i] == 80)
                        return false;
                return true;
            }
        });
        p.waitFor("stage 2", new Phone.Check() {
            public boolean ok() {
                return p.canvas.stage == 2;
            }
        });
        assertEquals(2, Phone.record("record"));
        p.waitScene(12);
    }

    @Test
    public void wallsBlockAndOnlyOneMineLiesAtATime() {
        play();
        p.hold(Phone.UP, 6);
        p.hold(Phone.LEFT, 6);
        // Six ticks of UP and then LEFT must leave the player on its start pixel (16, 16).
        assertEquals(16, p.canvas.playerX);
        assertEquals(16, p.canvas.playerY);
        p.walk(Phone.KEY_6, 1);
        p.layMine();
        assertEquals(1, p.activeMines());
        p.walk(Phone.DOWN, 1);
        // The second mine is laid a tile away, yet the count of active mines stays 1.
        p.layMine();
        assertEquals(1, p.activeMines());
    }

    @Test
    public void aFlameSetsOffThePickupBarrelAndThePlayerCollectsWhatItDrops() {
        play();
        p.walk(Phone.RIGHT, 3);
        p.layMine();
        p.walk(Phone.RIGHT, 1);
        p.walk(Phone.KEY_8, 1);
        p.waitFor("a pickup", new Phone.Check() {
            public boolean ok() {
                return p.canvas.pickupActive[0];
            }
        });
        int type = p.canvas.pickupType[0];
        p.walk(Phone.UP, 1);
        p.walk(Phone.RIGHT, 1);
        assertTrue(!p.canvas.pickupActive[0]);
        // Both arrays are indexed by pickup type, so one assert covers whichever pickup dropped.
        // Type 0 wants mineLevel 2, types 1 and 2 want health 4 and 6, and type 3 wants maxMines
        // 2.
        int[] after = { p.canvas.mineLevel, p.canvas.health, p.canvas.health, p.canvas.maxMines };
        int[] expected = { 2, 4, 6, 2 };
        assertEquals(expected[type], after[type]);
    }

    @Test
    public void pushingABarrelMovesItAhead() {
        play();
        p.walk(Phone.RIGHT, 5);
        // The player starts at x 16, so five tiles right gives 16 + 5 × 16 = 96; the pushed entry
        // must sit one tile further, at (112, 16).
        assertEquals(96, p.canvas.playerX);
        boolean moved = false;
        for (int i = 0; i < p.canvas.rocketActive.length; i++)
            moved |= p.canvas.rocketActive[i] && p.canvas.rocketX[i] == 112 && p.canvas.rocketY[i] == 16;
        assertTrue(moved);
    }
}
