package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Alone in its JVM: after Exit the old canvas goes on ending the current MIDlet. */
public class ExitIT {

    @Test
    public void theTitleExitEndsTheMidlet() {
        Phone p = new Phone().title();
        p.chooseExit();
        assertTrue(p.destroyed());
    }
}
