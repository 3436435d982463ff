package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueIT {
    private final Phone p = new Phone();

    @Test
    public void withNoSavedStageContinueStartsStageOne() {
        p.title();
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        p.waitScene(12);
        assertEquals(1, p.canvas.stage);
    }

    /** Stage 2 holds free enemies and a barracks. */
    @Test
    public void continueStartsTheSavedStageWhereBarracksSendOutSoldiers() throws Exception {
        p.title();
        Phone.save("record", 2);
        p.press(Phone.DOWN);
        p.enterStage();
        assertEquals(2, p.canvas.stage);
        final int before = alive();
        p.waitFor("a soldier from the barracks", new Phone.Check() {
            public boolean ok() {
                return alive() > before;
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
