/*
 * Kills the player on stage 1's fire and checks the two choices the fade screen offers. The left
 * choice restarts stage 1 with health 3 and the player back at x 16. The right choice, run by the
 * left soft key, returns to the title.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeathIT {
    private final Phone p = new Phone();

    /** Stands on the fire at tile (2, 3) of stage 1 until the fade screen opens its choices. */
    private void die() {
        p.title().enterStage();
        p.walk(Phone.RIGHT, 1);
        p.walk(Phone.DOWN, 2);
        p.waitScene(11);
        p.press(Phone.FIRE);
        // This FIRE came before the choices opened, so scene 11 must still be showing.
        assertEquals("no choice before the banner is open", 11, p.canvas.sceneId);
        p.waitFor("the choices", new Phone.Check() {
            public boolean ok() {
                // The choices count as open only once animFrame passes 17.
                return p.canvas.animFrame > 17;
            }
        });
    }

    @Test
    public void theLeftChoiceRestartsTheStage() {
        die();
        assertEquals(1, p.canvas.menuCursor);
        p.press(Phone.RIGHT);
        p.press(Phone.LEFT);
        p.press(Phone.FIRE);
        p.waitScene(12);
        assertEquals(1, p.canvas.stage);
        assertEquals(3, p.canvas.health);
        assertEquals(16, p.canvas.playerX);
    }

    @Test
    public void theRightChoiceGoesToTheTitle() {
        die();
        p.press(Phone.RIGHT);
        assertEquals(0, p.canvas.menuCursor);
        p.press(Phone.SOFT_LEFT);
        p.waitScene(1);
    }
}
