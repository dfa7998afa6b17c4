/*
 * Drives Classroom by hand, setting its fields and calling update() once per frame, to check the
 * game's rules: lives lost or won from pupils and letters, where a chosen door leads, and the time
 * bonus added when a level ends. Each Classroom is built against the one OkulMIDlet started for
 * the class.
 */
package okul;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The level's rules, with the game's frames stepped by the test instead of its thread. */
public class ClassroomRulesTest {

    static OkulMIDlet midlet;

    @BeforeClass
    public static void start() {
        // Phone.start runs the emulator only once per JVM, so if another test class started it
        // first, that MIDlet is reused and the port 1 given here is ignored.
        midlet = (OkulMIDlet) Phone.start("okul.OkulMIDlet", 1);
    }

    /**
     * A level 0 round with all its pupils out but the one sent down the middle lane at the player,
     * who ducks (FIRE) as it comes close when duck is set.
     */
    static Classroom walking(int lives, int kind, boolean duck) {
        Classroom game = new Classroom(midlet, 0, 0, lives);
        game.spawnEnabled = 10;
        game.spawnCount = game.pupilLimit;
        game.pupils.addElement(new AnimatedSprite(game, kind, 1, game.itemImages[kind]));
        game.activePupils = 1;
        // The loop stops after 30 frames, once the pupil is gone, or as soon as the player
        // stumbles, so lives is read right after the one contact. keyAction takes the game action
        // directly, 8 being Canvas.FIRE.
        for (int frame = 0; frame < 30 && game.activePupils > 0 && !game.stumbling; frame++) {
            if (duck && frame == 22) {
                game.keyAction = 8;
            }
            game.update();
        }
        return game;
    }

    @Test
    public void pupilsCostALifeUnlessDuckedAndLettersGiveOneBackUpToTwenty() {
        // Kinds 1 and 2 are pupils, and only kind 1 is stopped by ducking. Kind 0 is a letter:
        // from 10 lives it gives 11 and shows a popup, while at 20 lives stays 20.
        assertEquals(9, walking(10, 1, false).lives);
        assertEquals(10, walking(10, 1, true).lives);
        assertEquals(9, walking(10, 2, true).lives);
        Classroom letter = walking(10, 0, false);
        assertEquals(11, letter.lives);
        assertTrue(letter.popupVisible);
        assertEquals(20, walking(20, 0, false).lives);
    }

    static Classroom afterDoor(int round, int door, boolean locked) {
        // The test plays level 1 with 1000 points and 20 lives. The round is set one before
        // surpriseRound, and answerGiven with chosenAnswer set to the door makes the next frames
        // act as if that door was opened on that round.
        Classroom game = new Classroom(midlet, 1, 1000, 20);
        // With timerPaused set, which the test calls locked, the same surprise door only moves the
        // round on and leaves the player free to walk.
        game.timerPaused = locked;
        game.surpriseRound = round + 1;
        game.surpriseDoor = door;
        game.roundNumber = round;
        game.answerGiven = true;
        game.chosenAnswer = door;
        for (int frame = 0; frame < 5; frame++) {
            game.update();
        }
        return game;
    }

    @Test
    public void doorsGoOnStartOverOrOpenTheSurpriseRoom() {
        Classroom wrongOnTarget = new Classroom(midlet, 0, 1000, 20);
        wrongOnTarget.roundNumber = wrongOnTarget.targetRound;
        wrongOnTarget.answerGiven = true;
        // On the target round, door 3 (not door 2) sets roundNumber back to 0 and leaves the score
        // at 1000.
        wrongOnTarget.chosenAnswer = 3;
        for (int frame = 0; frame < 5; frame++) {
            wrongOnTarget.update();
        }
        assertEquals(0, wrongOnTarget.roundNumber);
        assertEquals(1000, wrongOnTarget.score);

        Classroom surprise = afterDoor(1, 3, false);
        assertEquals(2, surprise.roundNumber);
        assertTrue(surprise.surpriseRoom && surprise.choiceActive && !surprise.canMove);
        Classroom locked = afterDoor(1, 3, true);
        assertFalse(locked.surpriseRoom);
        assertTrue(locked.canMove);
    }

    @Test
    public void timeBonusDropsToAHundredPastTheBudget() {
        Classroom game = new Classroom(midlet, 2, 0, 8);
        game.elapsedTotal = 300000;
        game.addScore(1);
        // Level 2's budget is 900000 ms, so at 300000 elapsed the bonus is 600000 / 100 + 500 =
        // 6500.
        assertEquals((900000 - 300000) / 100 + 500, game.score);
        game.elapsedTotal = 900001;
        game.addScore(2);
        // Past the budget the time part drops to 100, and level 2 adds 25 for each of the 8 lives:
        // 6500 + 100 + 200 = 6800.
        assertEquals(6500 + 100 + 25 * 8, game.score);
    }
}
