package com.bsg.nokiacolor;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;

/**
 * The game canvas base: shown full screen, the game draws its own status bar and "Options" label
 * and takes the right soft key (-7) itself. It hands its commands to commandListener.
 */
public abstract class BSCanvas extends Canvas {

    /**
     * BouncingMIDlet matches these commands by identity, so each must stay this one shared
     * instance.
     */
    public static final Command DISPLAY_CANVAS = new Command("Game", Command.SCREEN, 1);
    public static final Command DISPLAY_MENU = new Command("Options", Command.SCREEN, 1);
    public static final Command GAME_ENDED = new Command("End", Command.SCREEN, 1);
    public CommandListener commandListener;
    public boolean paused;
    public int score;
    /* texts drawn by paint, and the font style of each */
    public String[] langT = {"Paused", "Level ", "Level complete", "Press any key", "Game over"};
    /**
     * langA[i] is the style for langT[i], so both arrays keep the same length and order.
     */
    public int[] langA = {Font.STYLE_BOLD, Font.STYLE_BOLD, Font.STYLE_BOLD, Font.STYLE_PLAIN, Font.STYLE_BOLD};

    public BSCanvas() {
        // Full screen hides the soft key labels, so the game draws its own.
        setFullScreenMode(true);
    }

    public Font getFont(int style) {
        return Font.getFont(Font.FACE_PROPORTIONAL, style, Font.SIZE_MEDIUM);
    }

    /**
     * A null sound plays nothing; anything else must be a Sound or the cast throws.
     */
    public static void playSound(Object sound) {
        if (sound != null) {
            ((Sound) sound).play(1);
        }
    }

    public static void vibrate(int frequency, int duration) {
        DeviceControl.startVibra(frequency, duration);
    }

    public abstract void startGame(int difficultyLevel, Gauge gauge);

    public abstract byte[] saveGame(Gauge gauge);

    public abstract void loadGame(byte[] data, Gauge gauge);
}
