/*
 * Plays levels on the game thread by writing tile codes into the map and pressing keys, then polls
 * the canvas fields until the game reacts. Tile codes used here: 8 is a coin, 9 an extra life, 10
 * spikes, 19 the exit, and 20 what a taken tile becomes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Play through the game thread. Each test starts a new game on level 1, whose ball starts over
 * tile (row 4, column 2) and falls onto the floor at row 8; tiles are laid in its path before the
 * first key lets it move.
 */
public class BouncingPlayTest {

    static final int KEY_5 = 53;

    @BeforeClass
    public static void startPhone() throws InterruptedException {
        Phone.start();
    }

    @Test
    public void ballFallsBouncesAndIsPushedByKeys() throws InterruptedException {
        final BouncingCanvas canvas = Phone.newGame(Phone.NORMAL);
        Phone.key(KEY_5);
        // A negative YMove shows that the ball has bounced off the floor and is rising.
        Phone.waitFor(() -> canvas.YMove < 0);
        // Key 6 pushes the ball right while held, and it is released before the left push.
        Phone.display().keyPressed(54);
        Phone.waitFor(() -> canvas.UserX > 30);
        Phone.display().keyReleased(54);
        final int x = canvas.UserX;
        // The left key code comes from the canvas's game action mapping, not from a fixed number.
        int left = canvas.getKeyCode(Canvas.LEFT);
        Phone.display().keyPressed(left);
        Phone.waitFor(() -> canvas.UserX < x - 3);
        Phone.display().keyReleased(left);
        canvas.SuperBounce = true;
        // Key 3 spends a super bounce, which clears the flag.
        Phone.display().keyPressed(51);
        Phone.waitFor(() -> !canvas.SuperBounce);
        Phone.display().keyReleased(51);
    }

    @Test
    public void coinAddsFiveToTheBonusAndAnExtraLifeStopsAtNine() throws InterruptedException {
        final BouncingCanvas canvas = Phone.newGame(Phone.NORMAL);
        canvas.map[5][2] = 8;
        canvas.map[6][2] = 9;
        canvas.Lives = 9;
        Phone.key(KEY_5);
        // A level opens with a bonus of 500, so a taken coin adds 5 and takes the bonus past 500.
        Phone.waitFor(() -> canvas.map[5][2] == 20 && canvas.bonus > 500);
        Phone.waitFor(() -> canvas.map[6][2] == 20);
        assertEquals("one digit image for lives", 9, canvas.Lives);
    }

    @Test
    public void spikesCostHealthThenALifeKeepingTheBonus() throws InterruptedException {
        final BouncingCanvas canvas = Phone.newGame(Phone.EASY);
        canvas.map[7][2] = 10;
        canvas.bonus = 100;
        Phone.key(KEY_5);
        // Easy's 3 health drops to 2 on the first hit.
        Phone.waitFor(() -> canvas.Health == 2);
        // a life lost: the level restarts and the bonus is kept
        Phone.waitFor(() -> canvas.Lives == 2 && canvas.map[7][2] == 20 && canvas.bonus < 200);
        assertEquals(3, canvas.Health);
    }

    @Test
    public void exitScoresTheBonusTimesDifficultyAndOpensTheNextLevel() throws InterruptedException {
        final BouncingCanvas canvas = Phone.newGame(Phone.HARD);
        canvas.map[5][2] = 19;
        canvas.bonus = 100;
        Phone.key(KEY_5);
        Phone.waitFor(() -> canvas.levelEndPause);
        // On Hard the bonus counts three times in the score.
        assertEquals(canvas.bonus * 3, canvas.score);
        Phone.key(KEY_5);
        Phone.waitFor(() -> canvas.Level == 1 && canvas.levelStartPause);
        assertEquals(500, canvas.bonus);
        assertEquals("level 2's spikes", 10, canvas.map[7][11]);
    }

    @Test
    public void finishingLevel16AddsALifeBonusAndShowsTheEndThenTheMenu() throws InterruptedException {
        final BouncingCanvas canvas = Phone.newGame(Phone.NORMAL);
        // Level counts from 0, so 15 is the sixteenth and last level.
        canvas.Level = 15;
        canvas.map[5][2] = 19;
        Phone.key(KEY_5);
        Phone.waitFor(() -> canvas.levelEndPause);
        int score = canvas.score;
        Phone.key(KEY_5);
        Phone.waitFor(() -> canvas.gameEnded);
        // Ending the game adds 3 × 2 × 100 = 600 points on Normal after the level's score.
        assertEquals(score + 3 * 2 * 100, canvas.score);
        Phone.key(KEY_5);
        Phone.waitFor(() -> Phone.shown() instanceof List);
        // Gives the game thread time to stop, after which no new level start may appear.
        Thread.sleep(200);
        assertFalse("the game thread ended with the game", canvas.levelStartPause);
    }
}
