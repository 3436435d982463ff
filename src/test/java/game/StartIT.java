package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartIT {

    @Test
    public void aStartUsesATryLoadsEveryImageAndShowsTheTitle() throws Exception {
        Phone p = new Phone().title();
        assertEquals(2, Phone.record("try_times"));
        assertTrue(p.canvas.loadProgress > 100);
        assertNotNull(p.canvas.imgBullet[1]);
        assertNotNull(p.canvas.imgBackground);
    }
}
