/*
 * Checks the title menu and the guide. The cursor clamps to entries 0 through 4, and the fourth
 * entry, run by the left soft key, opens scene 10, which does not scroll on DOWN. The guide's
 * three pages wrap under LEFT and RIGHT, while UP and DOWN scroll its text, clamped at 0 and
 * repeating while held.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleIT {
    private final Phone p = new Phone();

    @Test
    public void theCursorStaysOnTheFiveEntriesAndTheLeftSoftKeyRunsOne() {
        p.title();
        for (int i = 0; i < 6; i++)
            p.press(Phone.DOWN);
        assertEquals(4, p.canvas.selectedEntry);
        for (int i = 0; i < 6; i++)
            p.press(Phone.UP);
        assertEquals(0, p.canvas.selectedEntry);
        // Three DOWN presses from entry 0 put the cursor on entry 3.
        p.press(Phone.DOWN);
        p.press(Phone.DOWN);
        p.press(Phone.DOWN);
        p.press(Phone.SOFT_LEFT);
        p.waitScene(10);
        p.press(Phone.DOWN);
        assertEquals(0, p.canvas.scrollOffset);
        p.press(Phone.SOFT_RIGHT);
        p.waitScene(1);
    }

    @Test
    public void theGuideTurnsItsThreePagesAndScrolls() {
        p.title();
        p.press(Phone.DOWN);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        p.waitScene(2);
        p.press(Phone.RIGHT);
        assertEquals(1, p.canvas.guidePage);
        // From page 1, LEFT gives 0 and then 2, and RIGHT from 2 gives 0, so both directions wrap
        // over three pages.
        p.press(Phone.LEFT);
        p.press(Phone.LEFT);
        assertEquals(2, p.canvas.guidePage);
        p.press(Phone.RIGHT);
        assertEquals(0, p.canvas.guidePage);
        // moreTextFlag is read after a paint, so the text must be painted first.
        p.paint();
        assertTrue("the first page's text runs past the screen (the emulator needs a CJK font to measure it)",
                p.canvas.moreTextFlag);
        p.press(Phone.DOWN);
        assertEquals(1, p.canvas.scrollOffset);
        p.press(Phone.UP);
        p.press(Phone.UP);
        assertEquals(0, p.canvas.scrollOffset);
        p.holdUntil(Phone.DOWN, "held keys repeat", new Phone.Check() {
            public boolean ok() {
                return p.canvas.scrollOffset > 2;
            }
        });
        p.press(Phone.SOFT_RIGHT);
        p.waitScene(1);
    }
}
