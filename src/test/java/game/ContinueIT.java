/*
 * Drives the title's continue entry, one DOWN below the first, and checks which stage it opens:
 * stage 1 when the "record" store is empty, stage 2 after Phone.save writes 2 there. The stage 2
 * tests then wait for the live enemy count to grow and for a soldier's direction to change once
 * the player stands on its row.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueIT {
    private final Phone p = new Phone();

    @Test
    public void withNoSavedStageContinueStartsStageOne() {
        // A new Phone opens a fresh emulator with an empty store, so no stage is saved before
        // continuing.
        p.title();
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        p.waitScene(12);
        assertEquals(1, p.canvas.stage);
    }

    /** Stage 2 holds free enemies, a barracks at (7, 4) and a bunker at (3, 11). */
    private void continueStageTwo() throws Exception {
        p.title();
        Phone.save("record", 2);
        p.press(Phone.DOWN);
        p.enterStage();
    }

    @Test
    public void continueStartsTheSavedStageWhereBarracksSendOutSoldiers() throws Exception {
        continueStageTwo();
        assertEquals(2, p.canvas.stage);
        // Counted before waiting, so only an enemy that comes alive afterwards satisfies the
        // check.
        final int before = alive();
        p.waitFor("a soldier from the barracks", new Phone.Check() {
            public boolean ok() {
                return alive() > before;
            }
        });
    }

    /** The soldier at (1, 3) is walled in and faces right; the bunker's column lies on its line, rows away. */
    @Test
    public void aSoldierShootsAlongAClearRowPastTheColumnOfABunker() throws Exception {
        continueStageTwo();
        p.walk(Phone.RIGHT, 3);
        p.walk(Phone.DOWN, 2);
        // Forces the first enemy's direction to 5; the check then waits until the game itself sets
        // it to 8.
        p.canvas.enemyDir[0] = 5;
        p.waitFor("the soldier to shoot at the player", new Phone.Check() {
            public boolean ok() {
                return p.canvas.enemyDir[0] == 8;
            }
        });
    }

    private int alive() {
        int n = 0;
        for (int i = 0; i < p.canvas.enemyAlive.length; i++)
            if (p.canvas.enemyAlive[i])
                n++;
        return n;
    }
}
