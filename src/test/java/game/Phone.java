package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import unnamed.LandmineCanvas;

/**
 * Starts GameEnter in MicroEmulator's headless phone with an in-memory record store, as the JAD
 * describes it, and presses the phone's keys.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final int KEY_5 = '5', KEY_6 = '6', KEY_8 = '8';

    public GameEnter midlet;
    public LandmineCanvas canvas;

    private boolean booted;

    /**
     * Ends the running MIDlet. A new Phone opens a new emulator with an empty store; later starts
     * on the same Phone keep the store, as on one phone.
     */
    public Phone start() {
        try {
            if (MIDletBridge.getCurrentMIDlet() != null)
                MIDletBridge.getMIDletAccess().destroyApp(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (!booted) {
            booted = true;
            Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", "target/landmine.jad",
                    "game.GameEnter" });
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        midlet = (GameEnter) MIDletBridge.getCurrentMIDlet();
        canvas = (LandmineCanvas) midlet.gameCanvas;
        return this;
    }

    /** Starts and waits for the title menu. */
    public Phone title() {
        start();
        waitFor("title menu", new Check() {
            public boolean ok() {
                return canvas.sceneId == 1;
            }
        });
        return this;
    }

    /** Runs the title entry under the cursor, reads the story one line per key and waits out the pan. */
    public Phone enterStage() {
        press(FIRE);
        waitScene(12);
        while (canvas.sceneId == 12)
            press(FIRE);
        waitFor("the end of the pan", new Check() {
            public boolean ok() {
                return !canvas.preview;
            }
        });
        return this;
    }

    public Displayable current() {
        return display().getCurrent();
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key, and waits until the phone has handled both events. */
    public void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        serially("the key to be handled", null);
    }

    /** Runs the job on the phone's event thread after the events queued before it, and waits for it. */
    private void serially(String what, final Runnable job) {
        final boolean[] done = new boolean[1];
        midlet.display.callSerially(new Runnable() {
            public void run() {
                if (job != null)
                    job.run();
                done[0] = true;
            }
        });
        waitFor(what, new Check() {
            public boolean ok() {
                return done[0];
            }
        });
    }

    /** Holds a key for the given number of the game's ticks after the phone has handled the press. */
    public void hold(int key, int ticks) {
        display().keyPressed(key);
        serially("the key to be handled", null);
        afterTicks(ticks);
        display().keyReleased(key);
        serially("the release to be handled", null);
    }

    /** Waits until the game's tick that runs now, if any, and the given number after it have ended. */
    private void afterTicks(final int ticks) {
        final int start = canvas.tick30;
        waitFor(ticks + " ticks", new Check() {
            public boolean ok() {
                return (canvas.tick30 - start + 30) % 30 > ticks;
            }
        });
    }

    /** Holds a key until the game reaches the checked state, then releases it. */
    public void holdUntil(int key, String what, Check check) {
        display().keyPressed(key);
        waitFor(what, check);
        display().keyReleased(key);
        serially("the release to be handled", null);
    }

    /**
     * Moves the player one tile at a time and waits until each move ends, and until the game's
     * tick that ended it has run to its end (pickups are collected after the last step).
     */
    public void walk(int key, int tiles) {
        for (int i = 0; i < tiles; i++) {
            final int x = canvas.playerX, y = canvas.playerY;
            holdUntil(key, "a move", new Check() {
                public boolean ok() {
                    return canvas.playerX != x || canvas.playerY != y;
                }
            });
            waitFor("the end of the move", new Check() {
                public boolean ok() {
                    return canvas.playerX % 16 == 0 && canvas.playerY % 16 == 0 && canvas.playerIdle;
                }
            });
            afterTicks(0);
        }
    }

    /** Paints the canvas as the screen would: on the phone's event thread, where keys are handled. */
    public void paint() {
        serially("a paint", new Runnable() {
            public void run() {
                display().paint(Image.createImage(176, 220).getGraphics());
            }
        });
    }

    /** Runs the current form's command of the given type, as its soft key does. */
    public void command(int type) {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getCommandType() == type) {
                display().commandAction(c, current());
                return;
            }
        }
        throw new AssertionError("no command of type " + type);
    }

    public boolean destroyed() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Record 1 of the store as an int, or -1 when it holds none. */
    public static int record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            if (rs.getNumRecords() == 0)
                return -1;
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt();
        } finally {
            rs.closeRecordStore();
        }
    }

    public static void save(String store, int value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(value);
        RecordStore rs = RecordStore.openRecordStore(store, true);
        if (rs.getNumRecords() == 0)
            rs.addRecord(bytes.toByteArray(), 0, 4);
        else
            rs.setRecord(1, bytes.toByteArray(), 0, 4);
        rs.closeRecordStore();
    }

    public interface Check {
        boolean ok();
    }

    public static void waitFor(String what, Check check) {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            pause(10);
        }
    }

    /** Moves a menu's cursor to its last entry, Exit, runs it and waits for the exit scene to end the MIDlet. */
    public void chooseExit() {
        for (int i = 0; i < 4; i++)
            press(DOWN);
        // The next tick may end the MIDlet before a release or a queued job reaches it.
        display().keyPressed(FIRE);
        waitScene(7);
        waitFor("the MIDlet to end", new Check() {
            public boolean ok() {
                return destroyed();
            }
        });
    }

    /** Lays a mine where the player stands. */
    public void layMine() {
        hold(FIRE, 2);
    }

    public int activeMines() {
        int n = 0;
        for (int i = 0; i < canvas.mineActive.length; i++)
            if (canvas.mineActive[i])
                n++;
        return n;
    }

    public void waitScene(final int scene) {
        waitFor("scene " + scene, new Check() {
            public boolean ok() {
                return canvas.sceneId == scene;
            }
        });
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
