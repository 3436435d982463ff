package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndingIT {
    private final Phone p = new Phone();

    /**
     * Stage 16: a bunker on tiles (6..7, 4..5) with an explosive barrel at (6, 7), and the enemy
     * held at (3, 1). A mine beside the barrel sets it off and its flames burn the bunker.
     */
    @Test
    public void clearingTheLastStageShowsTheEndingThenTheTitle() throws Exception {
        p.title();
        Phone.save("record", 16);
        p.press(Phone.DOWN);
        p.enterStage();
        assertEquals(16, p.canvas.maxStage);
        p.walk(Phone.RIGHT, 4);
        p.walk(Phone.DOWN, 4);
        p.walk(Phone.RIGHT, 3);
        p.walk(Phone.DOWN, 1);
        p.layMine();
        p.walk(Phone.UP, 1);
        p.walk(Phone.RIGHT, 1);
        p.waitFor("the bunker to burn down", new Phone.Check() {
            public boolean ok() {
                return p.canvas.structureDead[0];
            }
        });
        p.walk(Phone.LEFT, 4);
        p.walk(Phone.UP, 2);
        p.walk(Phone.LEFT, 2);
        p.layMine();
        p.walk(Phone.RIGHT, 1);
        p.walk(Phone.DOWN, 1);
        p.waitScene(14);
        p.waitFor("the ending text", new Phone.Check() {
            public boolean ok() {
                return p.canvas.fadeCounter > 8;
            }
        });
        for (int line = 1; line < 16; line++) {
            p.press(Phone.FIRE);
            assertEquals("one key a line", line, p.canvas.textIndex);
        }
        p.press(Phone.FIRE);
        assertEquals(1, p.canvas.sceneId);
    }
}
