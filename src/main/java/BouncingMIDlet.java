/*
 * Runs the game as a MIDlet and switches the display between a seven-item menu and the game
 * canvas. The canvas reports to commandAction through its commandListener, using the shared
 * BSCanvas commands and its own resetPause, while menu picks arrive as List.SELECT_COMMAND. The
 * inGame flag is set when the canvas is shown and cleared when the game ends, and it gates
 * Continue and Save. A saved game is kept in a RecordStore.
 */
import com.bsg.nokiacolor.BSCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class BouncingMIDlet extends MIDlet implements CommandListener {

    private static final String SAVE_STORE = "BouncingSave";
    private BouncingCanvas canvas;
    private List menu;
    private boolean inGame;

    protected void startApp() {
        // startApp runs again after pauseApp, so this check keeps the running game and menu
        // instead of building new ones.
        if (canvas == null) {
            canvas = new BouncingCanvas();
            canvas.commandListener = this;
            // commandAction maps items by position 0 to 6, so this order must match it.
            menu = new List("Bouncing", List.IMPLICIT, new String[]{"Continue", "New game: Easy", "New game: Normal", "New game: Hard", "Save game", "Load game", "Exit"}, null);
            menu.setCommandListener(this);
            Display.getDisplay(this).setCurrent(menu);
        }
    }

    protected void pauseApp() {
        if (canvas != null) {
            // Set on every pause so that the game stays still until resetPause or Continue clears
            // it.
            canvas.paused = true;
            canvas.repaint();
        }
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable d) {
        // The commands are shared instances, so they are compared by identity.
        if (c == BSCanvas.DISPLAY_CANVAS) {
            inGame = true;
            Display.getDisplay(this).setCurrent(canvas);
        } else if (c == BSCanvas.DISPLAY_MENU) {
            Display.getDisplay(this).setCurrent(menu);
        } else if (c == BSCanvas.GAME_ENDED) {
            inGame = false;
            Display.getDisplay(this).setCurrent(menu);
        } else if (c == canvas.resetPause) {
            canvas.paused = false;
        } else if (c == List.SELECT_COMMAND) {
            int item = menu.getSelectedIndex();
            // Continue does nothing once GAME_ENDED has cleared inGame.
            if ((item == 0) && inGame) {
                canvas.paused = false;
                Display.getDisplay(this).setCurrent(canvas);
            } else if ((item >= 1) && (item <= 3)) {
                // Items 1 to 3 become difficulties 0 to 2, so Hard (item 3) starts difficulty 2.
                canvas.startGame(item - 1, null);
            } else if ((item == 4) && inGame) {
                saveGame();
            } else if (item == 5) {
                loadGame();
            } else if (item == 6) {
                notifyDestroyed();
            }
        }
    }

    /* The saved game is the one record of the record store, replaced on each save. */
    private void saveGame() {
        try {
            RecordStore rs = RecordStore.openRecordStore(SAVE_STORE, true);
            byte[] data = canvas.saveGame(null);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                // Record ids start at 1, so the first added record is id 1, and every later save
                // overwrites it.
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // Failures are only printed, so a failed save or load leaves the game as it was.
            System.out.println(e.toString());
        }
    }

    private void loadGame() {
        try {
            RecordStore rs = RecordStore.openRecordStore(SAVE_STORE, true);
            // Opening with create set makes an empty store on a first load, and then nothing is
            // loaded.
            if (rs.getNumRecords() > 0) {
                canvas.loadGame(rs.getRecord(1), null);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
}
