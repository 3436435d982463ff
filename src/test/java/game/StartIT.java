package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartIT {

    /** The loading reads the images in order from one kept stream; one read alone afterwards opens its own. */
    @Test(timeout = 60000)
    public void aStartUsesATryLoadsEveryImageAndShowsTheTitle() throws Exception {
        Phone p = new Phone().title();
        assertEquals(2, Phone.record("try_times"));
        assertTrue(p.canvas.loadProgress > 100);
        assertNotNull(p.canvas.imgBullet[1]);
        assertNotNull(p.canvas.imgBackground);
        Image alone = p.canvas.loadImage(169, false);
        assertEquals(p.canvas.imgBullet[0].getWidth(), alone.getWidth());
        assertEquals(p.canvas.imgBullet[0].getHeight(), alone.getHeight());
    }
}
