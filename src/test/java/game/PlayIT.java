package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayIT {

    /** New game: story lines one per key, the pan round the map, then play. */
    static Phone newGame() {
        final Phone p = new Phone().title();
        p.press(Phone.FIRE);
        p.waitScene(12);
        while (p.canvas.sceneId == 12)
            p.press(Phone.FIRE);
        p.waitFor("the end of the pan", new Phone.Check() {
            public boolean ok() {
                return !p.canvas.preview;
            }
        });
        return p;
    }

    @Test
    public void clearingStageOneSavesStageTwoAndShowsItsStory() throws Exception {
        final Phone p = newGame();
        p.walk(Phone.RIGHT, 2);
        p.walk(Phone.DOWN, 2);
        p.hold(Phone.FIRE, 2);
        p.walk(Phone.RIGHT, 1);
        p.walk(Phone.DOWN, 1);
        p.waitFor("stage 2", new Phone.Check() {
            public boolean ok() {
                return p.canvas.stage == 2;
            }
        });
        assertEquals(2, Phone.record("record"));
        p.waitScene(12);
    }
}
