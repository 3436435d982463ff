package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Alone in its JVM: after Exit the old canvas goes on ending the current MIDlet. */
public class ExitIT {

    @Test
    public void theTitleExitEndsTheMidlet() {
        Phone p = new Phone().title();
        for (int i = 0; i < 4; i++)
            p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        p.waitScene(7);
        Phone.pause(200);
        assertTrue(p.destroyed());
    }
}
