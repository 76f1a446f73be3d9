import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Runs BouncingMIDlet in MicroEmulator with no display, and presses its keys and menu items. */
class Phone {

    /**
     * Menu indices in the order of BouncingMIDlet's list.
     */
    static final int CONTINUE = 0, EASY = 1, NORMAL = 2, HARD = 3, SAVE = 4, LOAD = 5, EXIT = 6;
    /**
     * The right soft key the canvas handles itself to open the menu.
     */
    static final int RIGHT_SOFT_KEY = -7;

    static BouncingMIDlet start() throws InterruptedException {
        // The emulator is launched once per test run; later calls return the running MIDlet.
        if (MIDletBridge.getCurrentMIDlet() == null) {
            Headless.main(new String[]{"--usesystemclassloader", "BouncingMIDlet"});
            waitFor(() -> shown() instanceof List);
        }
        return (BouncingMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable shown() {
        return display().getCurrent();
    }

    /** Picks a menu item, opening the menu with the right soft key when the game is shown. */
    static void select(int item) throws InterruptedException {
        // The menu can only be reached from the game through the right soft key.
        if (shown() instanceof BouncingCanvas) {
            key(RIGHT_SOFT_KEY);
            waitFor(() -> shown() instanceof List);
        }
        List menu = (List) shown();
        menu.setSelectedIndex(item, true);
        // setSelectedIndex fires nothing, so the selection command is sent as the List would send
        // it.
        display().commandAction(List.SELECT_COMMAND, menu);
    }

    /** Starts a new game and returns its canvas, shown and waiting for the first key. */
    static BouncingCanvas newGame(int difficultyItem) throws InterruptedException {
        select(difficultyItem);
        waitFor(() -> shown() instanceof BouncingCanvas);
        return (BouncingCanvas) shown();
    }

    static void key(int keyCode) {
        // Press and release together so no key is left held.
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails with "timed out" after 10 seconds, checking every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
