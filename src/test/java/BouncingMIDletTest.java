/*
 * Tests the menu's items, pause handling and save slot on one emulated MIDlet shared by all tests,
 * reaching into the canvas's public fields. Each test starts a game through a difficulty item and
 * asserts how the game state reacts.
 */
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** The menu's jobs, through its own commands. */
public class BouncingMIDletTest {

    @BeforeClass
    public static void startPhone() throws InterruptedException {
        Phone.start();
    }

    @Test
    public void newGameSetsHealthByDifficultyAndOpensOnLevel1() throws InterruptedException {
        for (int item = Phone.EASY; item <= Phone.HARD; item++) {
            BouncingCanvas canvas = Phone.newGame(item);
            // Easy (item 1) gives 3 health and Hard (item 3) gives 1, and difficulty is the item
            // minus one.
            assertEquals(4 - item, canvas.Health);
            assertEquals(item - 1, canvas.difficulty);
            assertEquals(0, canvas.Level);
            assertTrue(canvas.levelStartPause);
        }
    }

    @Test
    public void rightSoftKeyOpensTheMenuAndContinueReturnsToTheGame() throws InterruptedException {
        final BouncingCanvas canvas = Phone.newGame(Phone.NORMAL);
        // 53 is the 5 key, which ends the level-start wait. Phone.select then opens the menu with
        // the right soft key.
        Phone.key(53);
        Phone.select(Phone.CONTINUE);
        Phone.waitFor(() -> Phone.shown() == canvas);
    }

    @Test
    public void pausedCanvasTakesTheCheatUntilContinue() throws Exception {
        final BouncingCanvas canvas = Phone.newGame(Phone.NORMAL);
        // The platform pauses and restarts the MIDlet, and the second startApp must leave the same
        // canvas shown and paused.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame("a second startApp keeps the game", canvas, Phone.shown());
        assertTrue(canvas.paused);
        // The cheat sequence is typed while paused, and Lives must reach 4.
        cheat();
        Phone.waitFor(() -> canvas.Lives == 4);
        // A second cheat from 9 lives must not go past 9.
        canvas.Lives = 9;
        cheat();
        Phone.key(Phone.RIGHT_SOFT_KEY);
        Phone.waitFor(() -> Phone.shown() instanceof List);
        assertEquals("at most 9 lives", 9, canvas.Lives);
        Phone.select(Phone.CONTINUE);
        // commandAction clears paused at once, so this is asserted directly, while the display
        // switch is waited for.
        assertFalse(canvas.paused);
        Phone.waitFor(() -> Phone.shown() == canvas);
    }

    @Test
    public void loadGamePutsBackWhatSaveGameKept() throws InterruptedException {
        final BouncingCanvas canvas = Phone.newGame(Phone.EASY);
        // paused, the ball stays still on the way to the menu
        MIDletBridge.getMIDletAccess().pauseApp();
        // This first save adds the record, and the save below replaces it.
        Phone.select(Phone.SAVE);
        canvas.UserX = 100;
        canvas.UserY = 60;
        canvas.score = 1234;
        canvas.Lives = 5;
        canvas.bonus = 321;
        canvas.map[7][7] = 20; // a coin taken
        Phone.select(Phone.SAVE); // replaces the first save
        // A Normal game changes the state, so the load has something to undo.
        Phone.newGame(Phone.NORMAL);
        MIDletBridge.getMIDletAccess().pauseApp();
        Phone.select(Phone.LOAD);
        Phone.waitFor(() -> Phone.shown() == canvas);
        assertFalse(canvas.paused);
        assertEquals(100, canvas.UserX);
        assertEquals(60, canvas.UserY);
        assertEquals(1234, canvas.score);
        assertEquals(5, canvas.Lives);
        assertEquals(321, canvas.bonus);
        // Difficulty 0 is Easy, so it comes from the save and not from the Normal game started
        // before loading.
        assertEquals(0, canvas.difficulty);
        assertEquals(20, canvas.map[7][7]);
        assertEquals("coins left stay", 8, canvas.map[6][11]);
    }

    @Test
    public void gameOverShowsTheMenuWithNoGameToContinue() throws InterruptedException {
        BouncingCanvas canvas = Phone.newGame(Phone.EASY);
        // With one life and one health, spikes under the falling ball end the game and bring back
        // the menu.
        canvas.Lives = 1;
        canvas.Health = 1;
        canvas.map[7][2] = 10;
        Phone.key(53);
        Phone.waitFor(() -> Phone.shown() instanceof List);
        assertEquals(0, canvas.Lives);
        // Set so that a Continue that wrongly resumed would clear it.
        canvas.paused = true;
        Phone.select(Phone.CONTINUE);
        assertTrue("nothing continued", canvas.paused);
        // Reset because the later tests share this MIDlet.
        canvas.paused = false;
    }

    /**
     * Presses the keys 1, 2, 7, 8 and 6 in turn.
     */
    static void cheat() {
        int[] keys = {49, 50, 55, 56, 54};
        for (int i = 0; i < keys.length; i++) {
            Phone.key(keys[i]);
        }
    }
}
