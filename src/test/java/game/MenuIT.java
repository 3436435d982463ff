/*
 * From stage 1, the left soft key opens scene 5 and the right soft key opens scene 3. From scene
 * 3, one DOWN then FIRE reaches the guide (scene 2), and two DOWNs reach the title (scene 1). Exit
 * from the menu of a newly entered stage ends the MIDlet.
 */
package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Alone in its JVM: after Exit the old canvas goes on ending the current MIDlet. */
public class MenuIT {

    @Test
    public void theInGameMenuResumesShowsTheGuideGoesToTheTitleAndExits() {
        Phone p = new Phone().title().enterStage();
        p.press(Phone.SOFT_LEFT);
        p.waitScene(5);
        p.press(Phone.SOFT_RIGHT);
        p.waitScene(3);
        p.press(Phone.SOFT_LEFT);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        p.waitScene(2);
        p.press(Phone.SOFT_RIGHT);
        p.waitScene(3);
        p.press(Phone.SOFT_LEFT);
        p.press(Phone.DOWN);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        p.waitScene(1);
        p.enterStage();
        p.press(Phone.SOFT_LEFT);
        p.chooseExit();
        assertTrue(p.destroyed());
    }
}
