/*
 * Runs a side-view bouncing-ball game on a canvas. The constructor loads sounds and images, and
 * LoadLevel reads a tile map from a resource named after the level number. startGame or loadGame
 * must set up the map and score strings before paint runs, and showNotify starts a SystemThread
 * that moves the ball pixel by pixel against 12-pixel tiles. The thread calls the synchronized
 * UnifiedMethod to repaint, die, respawn, advance a level or end the game. Key callbacks and the
 * thread share the plain fields, and the thread busy-waits on the volatile pause flags until
 * keyPressed clears them.
 */
import com.bsg.nokiacolor.BSCanvas;
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BouncingCanvas extends BSCanvas {

    /**
     * Cap on the absolute value of XMove and YMove, applied at the end of each thread tick.
     */
    private static final int SPEEDLIMIT = 17;
    /**
     * Sent to the command listener whenever a game is started or loaded while paused is set.
     */
    public Command resetPause = new Command("a", Command.SCREEN, 1);
    /*ARRAYS FOR STORING GRAPHICS*/
    private Image[] Character;
    /**
     * Ten 3x8 digit images cut from the status bar strip, indexed by digit value.
     */
    private Image[] Numbers;
    /**
     * A 32x8 image made from the status bar strip starting 30 pixels in; paint draws it at the
     * bottom-right corner.
     */
    private Image Options;
    private Image Heart;
    /**
     * Indexed by tile code 0 to 20. Row 8, the coin, holds four animation frames and every other
     * row holds one image.
     */
    private Image[][] TileSet;
    private Image SuperBounceIcon;
    private Image SpikedBall;
    /**
     * Indexed by Health to pick the fill colour of the health square, so Health must stay between
     * 0 and 3.
     */
    private int[] healthCols = {0, 0xff0000, 0xffc600, 0xff00};
    /**
     * Starting health per difficulty 0, 1 and 2; startGame and respawn both index it with the
     * difficulty.
     */
    private int[] healthStart = {3, 2, 1};
    /**
     * The ball is drawn at the screen centre, so these halves set both the scroll offsets and the
     * range of visible tiles.
     */
    private int HalfWidth;
    private int HalfHeight;
    /**
     * Cycles 0 to 3, one step per thread tick, and picks the coin image; each wrap costs one bonus
     * point.
     */
    private int CoinFrame = 0;
    private SystemThread GameThread;
    /**
     * Set by showNotify and cleared by the first key press; a new thread spins until it goes
     * false.
     */
    private volatile boolean FirstMove;
    /**
     * Hits left before death; each damaging tile removes one, and reaching 0 starts the death
     * sequence.
     */
    int Health;
    // variables
    int UserKey;
    /**
     * Pixel position of the ball centre in map space; dividing by 12 gives the tile column or row.
     */
    int UserX;
    int UserY;
    int Bouncing;
    /**
     * Index into Character: 0 to 7 are the rolling frames, 8 to 10 the death animation.
     */
    int Frame;
    /**
     * Signed pixels moved per tick. Positive YMove is downward, which is why gravity adds 1 each
     * tick.
     */
    int XMove;
    int YMove;
    /**
     * Kept at 9 or below everywhere it is raised, because paint shows it with a single Numbers
     * digit.
     */
    int Lives;
    int Level;
    /**
     * Set by UnifiedMethod(0) just before it starts a new thread, so that thread runs the death
     * animation instead of the main loop.
     */
    boolean DeathFlag;
    /**
     * A held power-up; pressing up spends it for an extra 10 pixels per tick of upward speed.
     */
    boolean SuperBounce;
    /**
     * Reset to 500 by LoadLevel, lowered by 1 every four ticks, raised by 5 per coin, and paid
     * into score times (difficulty + 1) at the exit tile.
     */
    int bonus;
    int difficulty;
    /**
     * Zero-padded digit strings rebuilt by modifyScore and modifyBonus; paint turns each character
     * into a Numbers image.
     */
    String PlayerScoreString;
    String PlayerBonusString;
    /**
     * The game thread spins on these flags, and any key press clears them. They are volatile so
     * the spinning thread sees the change.
     */
    public volatile boolean levelStartPause;
    public volatile boolean levelEndPause;
    public volatile boolean gameEnded;
    /**
     * Fills the sky and is also the text colour inside drawText's black boxes.
     */
    int BackGroundColor = 0xe4ff;
    /**
     * Tile codes as map[row][column]. Codes below 8 are solid, 8 is a coin, 9 an extra life, 17
     * the super bounce power-up, 18 a half-strength bouncer and 19 the exit. Code 20 is empty and
     * is never drawn.
     */
    byte[][] map;
    /*Cheat sequences and recent key presses*/
    private Vector cv = new Vector(1);
    /**
     * Recent key codes, oldest first, trimmed so at most five remain when a new key is compared.
     */
    private Vector kpv = new Vector(7);
    /**
     * With mcl at 5, the five-key cheat added in the constructor (keys 1, 2, 7, 8, 6) is compared
     * against exactly the last five presses.
     */
    private int mcl = 5;
    /*Sound System*/
    private Object[] Sounds = new Object[4];

    /**
     * Any failing resource ends loading at once and is ignored, so later images and sounds stay
     * null. The half sizes are still computed.
     */
    public BouncingCanvas() {

        /*Called to init all of the graphics & sound effects*/
        try {
            /*SOUNDS*/
            Sounds[0] = new Sound(loadSound("/Burst1.snd"), Sound.FORMAT_TONE);
            // Sound slots as the thread uses them: 0 on death, 1 after the final level, 2 after
            // other levels, 3 for a coin.
            Sounds[1] = new Sound(loadSound("/GamesComplete1.snd"), Sound.FORMAT_TONE);
            Sounds[2] = new Sound(loadSound("/LevelComplete1.snd"), Sound.FORMAT_TONE);
            Sounds[3] = new Sound(loadSound("/Coin1.snd"), Sound.FORMAT_TONE);
            /*Character Animation Images*/
            Character = new Image[11];
            int i = 0;
            while (i < Character.length) {
                // Loads character frames c0 to c10, one per Frame value.
                Character[i] = Image.createImage("/c" + i + ".png");
                i++;
            }
            /*Status Bar Images*/
            Numbers = new Image[10];
            Image im = Image.createImage("/StatusBar.png");
            Options = Image.createImage(32, 8);
            Graphics g = Options.getGraphics();
            g.drawImage(im, -30, 0, Graphics.TOP | Graphics.LEFT);
            i = 0;
            while (i < 10) {
                Numbers[i] = Image.createImage(3, 8);
                g = Numbers[i].getGraphics();
                // Drawing the strip shifted left by 3·i leaves only the i-th digit inside the
                // 3-pixel-wide image; for example, digit 4 shows strip columns 12 to 14.
                g.drawImage(im, -(i * 3), 0, Graphics.TOP | Graphics.LEFT);
                i++;
            }
            /* Heart Image*/
            Heart = Image.createImage("/heart.png");
            /* SuperBounce Icon */
            SuperBounceIcon = Image.createImage("/SBounce.png");
            /* Tile Images */
            TileSet = new Image[21][1];
            // Row 8 is widened to four slots before the loop, so the loop fills frame 0 of the
            // coin like every other tile.
            TileSet[8] = new Image[4];
            i = 0;
            while (i < TileSet.length) {
                // Tile images are named by their code, from "/0.png" to "/20.png".
                TileSet[i][0] = Image.createImage("/" + i + ".png");
                i++;
            }
            /*Coin Animation Icon*/
            TileSet[8][1] = Image.createImage("/Coin2.png");
            // Coin frames 1 to 3; together with frame 0 they match the 0 to 3 range of CoinFrame.
            TileSet[8][2] = Image.createImage("/Coin3.png");
            TileSet[8][3] = Image.createImage("/Coin4.png");
            /*Enemy Tile*/
            SpikedBall = Image.createImage("/m0.png");
            /* Cheat Squence */
            addCheatSequence(0, new int[]{Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM6});
        } catch (Exception e) {
        }
        /*HalfWidth & HalfHeight inited */
        HalfWidth = getWidth() / 2;
        HalfHeight = getHeight() / 2;

    }

    /**
     * Expects a signed 16-bit big-endian length followed by that many bytes. Any failure,
     * including a missing resource or a negative length, returns null.
     */
    public byte[] loadSound(String fileName) {
        try {
            /*Load a Sound from the JAR file*/
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(fileName));
            byte[] retdat = new byte[in.readShort()];
            int i = 0;
            while (i < retdat.length) {
                retdat[i] = in.readByte();
                i++;
            }
            in.close();
            return retdat;
        } catch (Exception e) {
            /*Error loading - do NOT load the sound @ all */
            System.out.println("problem");
            return null;
        }
    }

    /**
     * Add a cheat sequence of key codes, identified by the given number.
     */
    public void addCheatSequence(int cheatNumber, int[] sequence) {
        // Number and key sequence are stored together as one element, so getCheat reads the number
        // from c[0][0] and the keys from c[1].
        cv.addElement(new int[][]{new int[]{cheatNumber}, sequence});
    }

    /**
     * Ascertain whether the key press sequence just made by the user
     * matches one of the added cheat sequences. When a match is found,
     * return the number that was attached to it when it was added
     * as a cheat sequence.
     * @return -1 if the key press was not part of a cheat sequence,
     * or the cheat sequence number if it was.
     */
    protected int getCheat(int keyCode) {
        // Appends the key, then compares each sequence with the buffer from its oldest entry. For
        // example, with five keys buffered, the five-key cheat matches only when all five line up
        // in order.
        int cn = -1;
        kpv.addElement(new Integer(keyCode));
        Integer[] kpa = new Integer[kpv.size()];
        kpv.copyInto(kpa);
        for (int i = 0; i < cv.size(); i++) {
            int[][] c = (int[][]) cv.elementAt(i);
            // A sequence is only tested once the buffer holds at least as many keys as the
            // sequence.
            if (c[1].length <= kpa.length) {
                cn = c[0][0];
                // A single mismatch returns cn to -1, and the remaining positions cannot restore
                // it.
                for (int j = 0; j < c[1].length; j++) {
                    if (c[1][j] != kpa[j].intValue()) {
                        cn = -1;
                    }
                }
                // On a match the buffer is emptied so the same presses cannot trigger again, and i
                // is pushed past the end to stop the search.
                if (cn != -1) {
                    kpv.removeAllElements();
                    i = cv.size();
                }
            }
        }
        // Drops the oldest key so no more than four remain between calls.
        if (kpv.size() >= mcl) {
            kpv.removeElementAt(0);
        }
        return cn;
    }

    /**
     * Resets bonus to 500 before reading, so callers that want to keep the bonus must save and
     * restore it around this call. Read errors are swallowed and can leave map partly filled.
     */
    public void LoadLevel() {
        try {
            bonus = 500;
            // The level number is the resource name, so level 0 is read from "/0".
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/" + Level));
            // The first int is the row count and the second the column count; rows are stored one
            // after another.
            map = new byte[in.readInt()][in.readInt()];
            int y = 0;
            while (y < map.length) {
                int x = 0;
                while (x < map[y].length) {
                    map[y][x] = in.readByte();
                    x++;
                }
                y++;
            }
            // The start position is stored in tiles and turned into pixels; tile (2,2) becomes
            // (24,24), the same position startGame and level changes use.
            UserX = in.readInt() * 12;
            UserY = in.readInt() * 12;
            in.close();
        } catch (Exception e) {
        }
    }

    public void startGame(final int difficultyLevel, Gauge gauge) {
        // show the game canvas,init all the variables that need inited
        if (paused) {
            // Clears the pause state through the listener before the new game begins.
            commandListener.commandAction(resetPause, this);
        }
        DeathFlag = false;
        Level = 0;
        XMove = 0;
        YMove = 0;
        Frame = 0;
        UserKey = -1;
        UserX = 24;
        UserY = 24;
        Bouncing = 0;
        score = 0;
        Lives = 3;
        // Adding 0 only rebuilds the padded score string that paint needs.
        modifyScore(0);
        difficulty = difficultyLevel;
        // difficultyLevel must be 0, 1 or 2 to index healthStart.
        Health = healthStart[difficultyLevel];
        SuperBounce = false; // Must be done to avolid SuperBouncing in between levels
        // LoadLevel overwrites the ball position set above with the level's start tile and sets
        // bonus, so the bonus string is rebuilt afterwards.
        LoadLevel();
        modifyBonus(0);
        // Makes paint show the level banner; the thread waits for the first key press through
        // FirstMove.
        levelStartPause = true;
        levelEndPause = false;
        gameEnded = false;
        commandListener.commandAction(BSCanvas.DISPLAY_CANVAS, this);
    }

    public void nextLevel(Gauge gauge) {
        // no need
    }

    /**
     * Writes Level, UserX, UserY, Lives, score, bonus, difficulty, Health, Frame, XMove and YMove,
     * then a coin count and one row-and-column byte pair per coin; loadGame reads back in the same
     * order. Byte fields keep only their low 8 bits.
     */
    public byte[] saveGame(Gauge gauge) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeByte(Level);// no more than 127 if that then there's a major problem
            out.writeInt(UserX);
            out.writeInt(UserY);
            out.writeByte(Lives);
            out.writeInt(score);
            out.writeInt(bonus);
            out.writeByte(difficulty);
            out.writeByte(Health);
            out.writeByte(Frame);
            out.writeInt(XMove);
            out.writeInt(YMove);
            // record the positions of the coins left
            Vector v = new Vector();
            int y = 0;
            while (y < map.length) {
                int x = 0;
                while (x < map[y].length) {
                    // Only the remaining coins are recorded; every other tile comes back as stored
                    // in the level resource when the save is loaded.
                    if (map[y][x] == 8) {
                        v.addElement(new byte[]{(byte) y, (byte) x});
                    }
                    x++;
                }
                y++;
            }
            // Each coin's row and column are written as single bytes, so this layout holds only
            // for maps up to 128 rows and columns.
            out.writeInt(v.size());
            int i = 0;
            while (i < v.size()) {
                byte[] b = (byte[]) v.elementAt(i);
                out.writeByte(b[0]);
                out.writeByte(b[1]);
                i++;
            }
            baos.flush();
            baos.close();
            return baos.toByteArray();
        } catch (Exception e) {
        }
        // somethething went wrong as an error
        return null;
    }

    /**
     * Errors are printed and loading stops where it failed, but the canvas is still shown.
     */
    public void loadGame(final byte[] data, Gauge gauge) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            Level = in.readByte();
            // The level is loaded right after its number, because LoadLevel resets bonus and the
            // ball position; the saved values read next replace them.
            LoadLevel();
            UserX = in.readInt();
            UserY = in.readInt();
            Lives = in.readByte();
            score = in.readInt();
            bonus = in.readInt();
            difficulty = in.readByte();
            Health = in.readByte();
            Frame = in.readByte();
            XMove = in.readInt();
            YMove = in.readInt();
            // Every coin in the fresh map becomes empty tile 20, then only the saved coin
            // positions are set back to 8, so coins already collected stay gone.
            int y = 0;
            while (y < map.length) {
                int x = 0;
                while (x < map[y].length) {
                    if (map[y][x] == 8) {
                        map[y][x] = 20; // get rid of them
                    }
                    x++;
                }
                y++;
            }
            int len = in.readInt();
            int i = 0;
            while (i < len) {
                map[in.readByte()][in.readByte()] = 8;
                i++;
            }
            // Clearing all three flags means the thread will not stop for a banner on resume.
            levelEndPause = false;
            levelStartPause = false;
            gameEnded = false;
            if (paused) {
                commandListener.commandAction(resetPause, this);
            }
            // Rebuilds both padded strings from the restored score and bonus.
            modifyScore(0);
            modifyBonus(0);
            in.close();
        } catch (Exception e) {
            System.out.println(e.toString());
            // as an error loading
        }
        commandListener.commandAction(BSCanvas.DISPLAY_CANVAS, this);
    }

    protected void showNotify() {
        // A restarted thread waits for a key press before moving the ball.
        FirstMove = true;
        // DieNow only asks a thread to stop; it checks the flag between ticks. A new thread is
        // started when there is none or the current one has been asked to stop.
        if ((GameThread == null) || GameThread.DieNow) {
            GameThread = new SystemThread(this);
        }
    }

    protected void hideNotify() {
        // kill thread
        if (GameThread != null) {
            // The thread sees this at its next check and returns.
            GameThread.DieNow = true;
        }
    }

    /**
     * Every key press clears the pause flags, which releases the thread from its level-start,
     * level-end and game-end waits.
     */
    protected void keyPressed(final int keyCode) {
        FirstMove = false;
        levelStartPause = false;
        levelEndPause = false;
        gameEnded = false;
        // Key code -7 opens the menu and is never treated as movement.
        if (keyCode == -7) {
            UnifiedMethod(1);
            return;
        }
        // While paused, keys feed the cheat detector instead of moving the ball; cheat 0 grants a
        // life up to 9. The screen is then repainted.
        if (paused) {
            if (getCheat(keyCode) == 0) {
                Lives++;
                if (Lives > 9) {
                    Lives = 9; // too many lives would break the graphics code
                }
            }
            UnifiedMethod(-1);
            return;
        }
        int Action = getGameAction(keyCode);
        // Left, 1 or 4 select left; up or 3 select up; right, 9 or 6 select right. Any other key
        // leaves UserKey unchanged.
        if ((Action == Canvas.LEFT) || (keyCode == Canvas.KEY_NUM1) || (keyCode == Canvas.KEY_NUM4)) {
            UserKey = 0;
        } else if ((Action == Canvas.UP) || (keyCode == Canvas.KEY_NUM3)) {
            UserKey = 2;
        } else if ((Action == Canvas.RIGHT) || (keyCode == Canvas.KEY_NUM9) || (keyCode == Canvas.KEY_NUM6)) {
            UserKey = 1;
        }
    }

    protected void keyReleased(int keyCode) {
        // no more moving until next key is pressed
        UserKey = -1;
    }

    /**
     * Serialises actions requested from both the key callbacks and the game thread: -1 repaint, 0
     * die, 1 menu, 2 respawn, 3 next level, 4 game over. Exactly one branch matches a given code.
     */
    private synchronized void UnifiedMethod(final int ActionToTake) {
        if (ActionToTake == -1) {
            repaint();
        }
        if (ActionToTake == 0) {// death sound
            BSCanvas.playSound(Sounds[0]);
            // The calling thread has already set its own DieNow; the new thread finds DeathFlag
            // set and runs the death animation.
            DeathFlag = true;
            GameThread = new SystemThread(this);
        }
        if (ActionToTake == 1) {
            // show the menu
            commandListener.commandAction(BSCanvas.DISPLAY_MENU, this);
        }
        // Called from the death loop once the last death frame has passed. Clearing DeathFlag lets
        // that loop end.
        if (ActionToTake == 2) {// reset
            DeathFlag = false;
            Lives--;
            // On the last life the current thread is told to stop, and a fresh thread starts that
            // takes the Lives == 0 game-over path.
            if (Lives == 0) {
                GameThread.DieNow = true;
                GameThread = new SystemThread(this);
            } else {
                // The bonus is kept across the reload, because LoadLevel would set it back to 500.
                int b = bonus;
                Health = healthStart[difficulty];
                XMove = 0;
                YMove = 0;
                Frame = 0;
                UserKey = -1;
                LoadLevel();
                bonus = b;
                modifyBonus(0);
            }
        }
        if (ActionToTake == 3) {// next level
            Level++;
            // Levels run from 0 to 15, so 16 means every level is finished. The lives bonus is
            // lives × (difficulty + 1) × 100; for example, 3 lives on difficulty 2 adds 900.
            if (Level == 16) {
                // Game complete, add the bonus for the lives left
                score += Lives * (difficulty + 1) * 100;
                GameThread.DieNow = true;
                gameEnded = true;
                repaint();
                // Spins until a key press clears gameEnded, so the end image stays up until the
                // player responds.
                while (gameEnded) {
                    // do nothing
                }
                commandListener.commandAction(BSCanvas.GAME_ENDED, this);
            } else {
                LoadLevel();
            }
        }
        // Requested by the thread after the three-second game-over display.
        if (ActionToTake == 4) {
            commandListener.commandAction(BSCanvas.GAME_ENDED, this);
        }
    }

    public void modifyScore(int x) {
        score += x;
        PlayerScoreString = String.valueOf(score);
        // Pads with leading zeros to at least six digits; for example, 1234 becomes "001234".
        // Longer scores are not cut.
        while (PlayerScoreString.length() < 6) {
            PlayerScoreString = "0" + PlayerScoreString;
        }
    }

    public void modifyBonus(int x) {
        // takes care of the same issue
        bonus += x;
        // The bonus never goes below 0, so the timer stops draining at zero.
        if (bonus < 0) {
            bonus = 0;
        }
        PlayerBonusString = String.valueOf(bonus);
        // Pads to at least four digits; for example, 37 becomes "0037".
        while (PlayerBonusString.length() < 4) {
            PlayerBonusString = "0" + PlayerBonusString;
        }
    }

    public void paint(Graphics g) {
        // Once the game has ended, only the end image is drawn, loaded fresh on each repaint.
        if (gameEnded) {
            try {
                g.drawImage(Image.createImage("/end.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
            } catch (Exception e) {
                //do nothing with the exception
            }
            return;
        }
        g.setColor(BackGroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The clip keeps tiles out of the bottom 8-pixel status bar.
        g.setClip(0, 0, getWidth(), getHeight() - 8);
        // Shifts map space so the ball's pixel lands at the screen centre. For example, UserX 100
        // with HalfWidth 64 gives XOffset -36, so tile column 8 is drawn at x = 60.
        int XOffset = -UserX + HalfWidth;
        int YOffset = -UserY + HalfHeight;
        // Only tiles that can be on screen are visited, clamped to the map. The +1 on the end
        // bounds covers a partly visible last tile. Rows are taken to share the width of row 0.
        int StartX = (UserX - HalfWidth) / 12;
        if (StartX < 0) {
            StartX = 0;
        }
        int StartY = (UserY - HalfHeight) / 12;
        if (StartY < 0) {
            StartY = 0;
        }
        int EndY = ((UserY + HalfHeight) / 12) + 1;
        if (EndY > map.length) {
            EndY = map.length;
        }
        int EndX = ((UserX + HalfWidth) / 12) + 1;
        if (EndX > map[0].length) {
            EndX = map[0].length;
        }
        int CFrame = 0;
        int y = StartY;
        while (y < EndY) {
            int x = StartX;
            while (x < EndX) {
                // we got a coin !
                if (map[y][x] == 8) {
                    // Only coin tiles use the animated frame; other rows have just frame 0.
                    CFrame = CoinFrame;
                } else {
                    CFrame = 0;
                }
                // Code 20 is skipped, so collected items leave plain background.
                if (map[y][x] < 20) {
                    g.drawImage(TileSet[map[y][x]][CFrame], XOffset + (x * 12), YOffset + (y * 12), Graphics.TOP | Graphics.LEFT);
                }
                x++;
            }
            y++;
        }
        g.drawImage(Character[Frame], HalfWidth, HalfHeight, Graphics.HCENTER | Graphics.VCENTER);
        // Restores the full clip so the status bar can be drawn.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, getHeight() - 8, getWidth(), 8);
        g.drawImage(Options, getWidth() - 32, getHeight() - 8, Graphics.TOP | Graphics.LEFT);
        int i = 0;
        // Score digits are drawn at a 5-pixel pitch from the left edge; six digits cover x from 0
        // to 28.
        while (i < PlayerScoreString.length()) {
            // Each character is a digit, so subtracting '0' indexes Numbers directly.
            g.drawImage(Numbers[PlayerScoreString.charAt(i) - '0'], i * 5, getHeight() - 8, Graphics.TOP | Graphics.LEFT);
            i++;
        }
        g.setColor(0xffffff);
        // A white bar at x 31 to 33 separates the score from the bonus digits, which start at x
        // 35.
        g.fillRect(31, getHeight() - 8, 3, 8);
        i = 0;
        while (i < PlayerBonusString.length()) {
            g.drawImage(Numbers[PlayerBonusString.charAt(i) - '0'], (i * 5) + 35, getHeight() - 8, Graphics.TOP | Graphics.LEFT);
            i++;
        }
        g.drawImage(Heart, 56, getHeight() - 8, Graphics.TOP | Graphics.LEFT);
        // Lives is drawn with one digit image, which is why it is capped at 9.
        g.drawImage(Numbers[Lives], 64, getHeight() - 8, Graphics.TOP | Graphics.LEFT);
        // Health indexes healthCols, so the square's colour tracks the hits left.
        g.setColor(healthCols[Health]);
        g.fillRect(70, getHeight() - 7, 6, 6);
        // The overlays are drawn in this order, so a later message covers an earlier one at the
        // same spot.
        if (Lives == 0) {
            g.setFont(getFont(langA[4]));
            drawText(g, langT[4], HalfWidth, HalfHeight);
        }
        if (paused) {
            g.setFont(getFont(langA[0]));
            drawText(g, langT[0], HalfWidth, HalfHeight);
        }
        if (levelStartPause) {
            g.setFont(getFont(langA[1]));
            // The banner shows Level + 1, so level 0 is announced as 1.
            drawText(g, langT[1] + (Level + 1), HalfWidth, HalfHeight);
            g.setFont(getFont(langA[3]));
            drawText(g, langT[3], HalfWidth, 2);
        }
        if (levelEndPause) {
            g.setFont(getFont(langA[2]));
            drawText(g, langT[2], HalfWidth, HalfHeight);
            g.setFont(getFont(langA[3]));
            drawText(g, langT[3], HalfWidth, 2);
        }
    }

    public void drawText(Graphics g, String text, int centerX, int topY) {
        g.setColor(0);
        Font f = g.getFont();
        int Sw = f.stringWidth(text);
        int Sh = f.getHeight();
        // A black rounded box 3 pixels wider and 1 taller than the text sits behind it. The text
        // is then drawn centred on centerX in the background colour, which leaves that colour set
        // on g.
        g.fillRoundRect(centerX - (Sw / 2) - 2, topY - 1, Sw + 3, Sh + 1, 6, 6);
        g.setColor(BackGroundColor);
        g.drawString(text, centerX, topY, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Starts itself in the constructor, so creating one is enough to start the game logic for the
     * canvas it is given.
     */
    private static class SystemThread extends Thread {

        private final BouncingCanvas canvas;

        /**
         * Checked between steps; setting it makes run return at its next check.
         */
        public boolean DieNow;

        public SystemThread(final BouncingCanvas canvas) {
            this.canvas = canvas;
            DieNow = false;
            start();
        }

        /**
         * Runs in phases: wait for the first key, show game over if no lives remain, play the
         * death animation while DeathFlag is set, then loop the physics every 100 ms.
         */
        public void run() {
            // thread variables
            int Mover;
            int End;
            int Reflect;
            boolean YReflect;
            int dx;
            int dy;
            // Busy-waits without sleeping until keyPressed clears FirstMove.
            while (canvas.FirstMove) {
                // wait for the first key press
            }
            if (canvas.Lives == 0) {
                // The death loop leaves Frame at 11 when it hands over, so decrementing brings it
                // back to 10, the last Character image, before the three-second display.
                canvas.Frame--;
                canvas.UnifiedMethod(-1);
                try {
                    sleep(3000);
                } catch (Exception e) {
                    //do nothing with the exception
                }
                DieNow = true;
                canvas.UnifiedMethod(4);
                return;
            }
            while (canvas.DeathFlag) {
                // handeling death
                if (canvas.paused) {
                    DieNow = true; // get out of the thread
                }
                if (DieNow) {
                    return;
                }
                // Frame jumps to 8, then steps to 9, 10 and 11 every 200 ms. Passing 10 triggers
                // the respawn, which sets Frame to 0 and clears DeathFlag.
                if (canvas.Frame < 8) {
                    canvas.Frame = 8;
                } else {
                    canvas.Frame++;

                    if (canvas.Frame > 10) {
                        canvas.UnifiedMethod(2);
                    }
                }
                try {
                    canvas.UnifiedMethod(-1);
                    sleep(200);
                } catch (Exception e) {
                    //do nothing with the exception
                }
            }
            // One tick: apply input, step vertically, step horizontally, apply gravity and
            // friction, clamp speeds, advance the coin animation, repaint, then sleep.
            while (true) {
                if (canvas.paused) {
                    DieNow = true; // get out of the thread
                }
                if (DieNow) {
                    return;
                }
                // A horizontal push of 3 is added only while XMove is 0, so holding a key does not
                // stack speed. With friction, one push moves 3 then 2 then 1 pixels.
                if ((canvas.UserKey == 0) && (canvas.XMove == 0)) {
                    canvas.XMove -= 3;
                } else if ((canvas.UserKey == 1) && (canvas.XMove == 0)) {
                    canvas.XMove += 3;
                } else if ((canvas.UserKey == 2) && (canvas.SuperBounce)) {
                    canvas.SuperBounce = false;
                    canvas.YMove -= 10;
                }
                // Mover is the sign of YMove and End its size. Moving one pixel at a time means no
                // tile can be skipped even at full speed.
                Mover = 0;
                End = 0;
                if (canvas.YMove < 0) {
                    End = -canvas.YMove;
                    Mover = -1;
                } else if (canvas.YMove > 0) {
                    End = canvas.YMove;
                    Mover = 1;
                }
                // Reflect keeps this tick's starting speed so every bounce below is computed from
                // it.
                Reflect = canvas.YMove;
                YReflect = false;
                int i = 0;
                while (i < End) {
                    canvas.UserY += Mover;
                    // collision routine
                    dx = canvas.UserX / 12;
                    // The probe point is 4 pixels ahead of the centre in the direction of travel,
                    // in the ball's column.
                    dy = (canvas.UserY + (Mover * 4)) / 12;
                    //air is not solid
                    if ((canvas.map[dy][dx] >= 8) && (canvas.map[dy][dx] != 11) && (canvas.map[dy][dx] != 13) && (canvas.map[dy][dx] != 15) && (canvas.map[dy][dx] != 16) && ((canvas.map[dy][dx] != 10) || (Mover >= 0)) && ((canvas.map[dy][dx] != 12) || (Mover <= 0)) && ((canvas.map[dy][dx] != 14) || (Mover >= 0))) {
                        if (canvas.map[dy][dx] == 8) {
                            canvas.map[dy][dx] = 20; // remove the coin cause its collected
                            canvas.modifyBonus(5);//increase score
                            BSCanvas.playSound(canvas.Sounds[3]); // we got a coin
                        } else if (canvas.map[dy][dx] == 9) {
                            canvas.map[dy][dx] = 20; // remove the extra life cause its collected
                            canvas.Lives++;
                            if (canvas.Lives > 9) {
                                canvas.Lives = 9; // only one digit image exists for lives
                            }
                        } else if (canvas.map[dy][dx] == 17) {
                            if (canvas.SuperBounce == false) {
                                // the powerup is only taken while no super bounce is held
                                canvas.SuperBounce = true;
                                canvas.map[dy][dx] = 20;// get rid of the powerup icon
                            }
                        } else if (canvas.map[dy][dx] == 18) {
                            // Rebounds at half speed but at least 6 upward; for example, falling
                            // at 9 gives -4, which is raised to -6. Setting i to End ends this
                            // tick's vertical travel.
                            canvas.YMove = -Reflect / 2;
                            YReflect = true;
                            if ((canvas.YMove <= 0) && (canvas.YMove > -6)) {
                                canvas.YMove = -6;
                            } else if (canvas.YMove > 0) {
                                canvas.YMove--;
                            }
                            i = End;
                        } else if (canvas.map[dy][dx] == 19) {
                            // The exit pays bonus × (difficulty + 1) into score; for example,
                            // bonus 420 on difficulty 1 adds 840. The thread then waits for a key
                            // before moving on.
                            canvas.modifyScore(canvas.bonus * (canvas.difficulty + 1));
                            canvas.modifyBonus(0);
                            canvas.levelEndPause = true;
                            canvas.UnifiedMethod(-1);
                            if (canvas.Level == 15) {
                                BSCanvas.playSound(canvas.Sounds[1]);// play last level tune
                            } else {
                                BSCanvas.playSound(canvas.Sounds[2]); // play norm level complete tune
                            }
                            while (canvas.levelEndPause) {
                                //wait;
                            }
                            // The ball state is reset before the next level loads; LoadLevel then
                            // sets the real start position.
                            canvas.XMove = 0;
                            canvas.YMove = 0;
                            canvas.Frame = 0;
                            Reflect = 0;
                            canvas.UserKey = -1;
                            canvas.UserX = 24;
                            canvas.UserY = 24;
                            canvas.UnifiedMethod(3);
                            // When the final level was just finished, UnifiedMethod(3) has already
                            // waited through the end screen, so the thread stops here.
                            if (canvas.Level == 16) {
                                return;
                            }
                            canvas.levelStartPause = true;
                            canvas.UnifiedMethod(-1);
                            while (canvas.levelStartPause) {
                                // wait
                            }
                        } else if (Mover < 0) {
                            // Tile 12 damages on the way up. When health runs out the thread stops
                            // itself, and UnifiedMethod(0) starts the thread that plays the death
                            // animation.
                            if (canvas.map[dy][dx] == 12) {
                                canvas.Health--;
                                if (canvas.Health <= 0) {
                                    DieNow = true;
                                    canvas.UnifiedMethod(0);
                                    return;
                                }
                                BSCanvas.vibrate(50, 500);
                                canvas.YMove = -Reflect;
                                YReflect = true;
                                if ((canvas.YMove <= 0) && (canvas.YMove > -9)) {
                                    // in order to ensure bounce !
                                    canvas.YMove = -9;
                                } else if (canvas.YMove > 0) {
                                    canvas.YMove--;
                                }
                                // The bounce rule used throughout: negate the starting speed, and
                                // force at least 9 upward when landing. For example, falling at 4
                                // gives -9, and rising at -5 into a ceiling gives 5 then 4.
                                i = End;
                            }
                        } else if (Mover > 0) {
                            if (canvas.map[dy][dx] == 10) {
                                canvas.Health--;
                                if (canvas.Health <= 0) {
                                    DieNow = true;
                                    canvas.UnifiedMethod(0);
                                    return;
                                }
                                BSCanvas.vibrate(50, 500);
                                canvas.YMove = -Reflect;
                                YReflect = true;
                                if ((canvas.YMove <= 0) && (canvas.YMove > -9)) {
                                    // in order to ensure bounce !
                                    canvas.YMove = -9;
                                } else if (canvas.YMove > 0) {
                                    canvas.YMove--;
                                }
                                i = End;
                            } else if (canvas.map[dy][dx] == 14) {
                                // A spring that doubles the rebound; for example, falling at 5
                                // gives -10.
                                canvas.YMove = -Reflect * 2;
                                YReflect = true;
                                if ((canvas.YMove <= 0) && (canvas.YMove > -9)) {
                                    // in order to ensure bounce !
                                    canvas.YMove = -9;
                                } else if (canvas.YMove > 0) {
                                    canvas.YMove--;
                                }
                                i = End;
                            }
                        }
                    } else {
                        canvas.YMove = -Reflect; // bounce off block
                        YReflect = true;
                        if ((canvas.YMove <= 0) && (canvas.YMove > -9)) {
                            // in order to ensure bounce !
                            canvas.YMove = -9;
                        } else if (canvas.YMove > 0) {
                            canvas.YMove--;
                        }
                        i = End; // end loop
                    }
                    i++;
                }
                // Horizontal step. The rolling frame moves one step per tick in the direction of
                // travel and wraps within 0 to 7.
                End = 0;
                if (canvas.XMove < 0) {
                    End = -canvas.XMove;
                    Mover = -1;
                    canvas.Frame--;
                    if (canvas.Frame < 0) {
                        canvas.Frame = 7;
                    }
                } else if (canvas.XMove > 0) {
                    End = canvas.XMove;
                    Mover = 1;
                    canvas.Frame++;
                    if (canvas.Frame > 7) {
                        canvas.Frame = 0;
                    }
                }
                // A side bounce sends the ball back at 6 pixels per tick, half that for tile 18,
                // and double for the spring tiles 15 and 16.
                Reflect = 6 * Mover;
                i = 0;
                while (i < End) {
                    canvas.UserX += Mover;
                    // collision routine
                    dx = (canvas.UserX + (Mover * 4)) / 12;
                    dy = canvas.UserY / 12;
                    // Walls from the side are codes below 8 and tiles 10, 12 and 14; 13 and 16
                    // block when moving right, and 11 and 15 when moving left. The same tiles act
                    // from their other side in the branches below.
                    if ((canvas.map[dy][dx] < 8) || (canvas.map[dy][dx] == 10) || (canvas.map[dy][dx] == 12) || (canvas.map[dy][dx] == 14) || ((canvas.map[dy][dx] == 11) && (Mover < 0)) || ((canvas.map[dy][dx] == 13) && (Mover > 0)) || ((canvas.map[dy][dx] == 15) && (Mover < 0)) || ((canvas.map[dy][dx] == 16) && (Mover > 0))) {
                        // The ball always steps back out of the wall. The sideways rebound is only
                        // applied when no vertical bounce happened this tick.
                        if (!YReflect) {
                            canvas.XMove = -Reflect;
                            canvas.UserX -= Mover;
                            i = End;
                        } else {
                            canvas.UserX -= Mover;
                            i = End;
                        }
                    } else {
                        if (canvas.map[dy][dx] == 8) {
                            canvas.map[dy][dx] = 20;
                            canvas.modifyBonus(5);
                            BSCanvas.playSound(canvas.Sounds[3]); // we got a coin
                        } else if (canvas.map[dy][dx] == 9) {
                            canvas.map[dy][dx] = 20; // remove the extra life cause its collected
                            canvas.Lives++;
                            if (canvas.Lives > 9) {
                                canvas.Lives = 9; // only one digit image exists for lives
                            }
                        } else if (canvas.map[dy][dx] == 17) {
                            if (canvas.SuperBounce == false) {
                                canvas.map[dy][dx] = 20;
                                canvas.SuperBounce = true;
                            }
                        } else if (canvas.map[dy][dx] == 18) {
                            if (!YReflect) {
                                // Half-strength side bounce: 3 pixels per tick away from the tile.
                                canvas.XMove = -Reflect / 2;
                                canvas.UserX -= Mover;
                                i = End;
                            } else {
                                canvas.UserX -= Mover;
                                i = End;
                            }
                        } else if (canvas.map[dy][dx] == 19) {
                            canvas.modifyScore(canvas.bonus * (canvas.difficulty + 1));
                            canvas.modifyBonus(0);
                            canvas.levelEndPause = true;
                            canvas.UnifiedMethod(-1);
                            if (canvas.Level == 15) {
                                BSCanvas.playSound(canvas.Sounds[1]);// play last level tune
                            } else {
                                BSCanvas.playSound(canvas.Sounds[2]); // play norm level complete tune
                            }
                            while (canvas.levelEndPause) {
                                // do nothing
                            }
                            canvas.XMove = 0;
                            canvas.YMove = 0;
                            canvas.Frame = 0;
                            Reflect = 0;
                            canvas.UserKey = -1;
                            canvas.UserX = 24;
                            canvas.UserY = 24;
                            canvas.UnifiedMethod(3);
                            if (canvas.Level == 16) {
                                return;
                            }
                            canvas.levelStartPause = true;
                            canvas.UnifiedMethod(-1);
                            while (canvas.levelStartPause) {
                                //do nothing
                            }
                        } else if (Mover < 0) {
                            // Tile 13 damages when moving left, and tile 16 below springs the ball
                            // back at 12 pixels per tick.
                            if (canvas.map[dy][dx] == 13) {
                                canvas.Health--;
                                if (canvas.Health <= 0) {
                                    DieNow = true;
                                    canvas.UnifiedMethod(0);
                                    return;
                                }
                                BSCanvas.vibrate(50, 500);
                                if (!YReflect) {
                                    canvas.XMove = -Reflect;
                                    canvas.UserX -= Mover;
                                    i = End;
                                } else {
                                    canvas.UserX -= Mover;
                                    i = End;
                                }
                            } else if (canvas.map[dy][dx] == 16) {
                                if (!YReflect) {
                                    canvas.XMove = -Reflect * 2;
                                    canvas.UserX -= Mover;
                                    i = End;
                                } else {
                                    canvas.UserX -= Mover;
                                    i = End;
                                }
                            }
                        } else if (Mover > 0) {
                            // The mirror case for moving right: tile 11 damages and tile 15
                            // springs.
                            if (canvas.map[dy][dx] == 11) {
                                canvas.Health--;
                                if (canvas.Health <= 0) {
                                    DieNow = true;
                                    canvas.UnifiedMethod(0);
                                    return;
                                }
                                BSCanvas.vibrate(50, 500);
                                if (!YReflect) {
                                    canvas.XMove = -Reflect;
                                    canvas.UserX -= Mover;
                                    i = End;
                                } else {
                                    canvas.UserX -= Mover;
                                    i = End;
                                }
                            } else if (canvas.map[dy][dx] == 15) {
                                if (!YReflect) {
                                    canvas.XMove = -Reflect * 2;
                                    canvas.UserX -= Mover;
                                    i = End;
                                } else {
                                    canvas.UserX -= Mover;
                                    i = End;
                                }
                            }
                        }
                    }
                    i++;
                }
                // increase gravity
                canvas.YMove++;
                // slow down the player
                if (canvas.XMove > 0) {
                    canvas.XMove--;
                } else if (canvas.XMove < 0) {
                    canvas.XMove++;
                }
                // limit the speed - both X & Y
                if ((canvas.XMove < 0) && (canvas.XMove < -SPEEDLIMIT)) {
                    canvas.XMove = -SPEEDLIMIT;
                } else if ((canvas.XMove > 0) && (canvas.XMove > SPEEDLIMIT)) {
                    canvas.XMove = SPEEDLIMIT;
                }
                if ((canvas.YMove <= 0) && (canvas.YMove < -SPEEDLIMIT)) {
                    canvas.YMove = -SPEEDLIMIT;
                } else if ((canvas.YMove > 0) && (canvas.YMove > SPEEDLIMIT)) {
                    canvas.YMove = SPEEDLIMIT;
                }
                // Every fourth tick the coin animation wraps and the bonus drops by 1. With 100 ms
                // sleeps, a 500 bonus lasts at least about 200 seconds.
                ++canvas.CoinFrame;
                if (canvas.CoinFrame > 3) {
                    // coin animation wraps around; the bonus drops once per cycle
                    canvas.CoinFrame = 0;
                    canvas.modifyBonus(-1);
                }
                // Repaints through UnifiedMethod, then sleeps 100 ms; the sleep sets the game
                // speed.
                try {
                    canvas.UnifiedMethod(-1);
                    sleep(100);
                } catch (Exception e) {
                    //do nothing with the exception
                }
            }
        }
    }
}
