/*
 * Plays level 1 to the surprise room and checks its two answers, then the locked restart and its
 * password screen, in name order since each test leaves records the next one uses. Answering yes
 * sends a bonus request, saves level, score and lives in record 4, and the server prints an SMS
 * line carrying record 5. While record 4 holds that status, the title leads to story stage 5 and
 * its password screen. Three wrong passwords clear record 4 and draw a new password, while the
 * right one, typed in upper case too, starts level 2.
 */
package okul;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The surprise room on level 1, and the password on the locked restart that follows it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SurpriseRoomTest {

    static int port;
    static OkulMIDlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        port = Phone.startServers();
        midlet = (OkulMIDlet) Phone.start("okul.OkulMIDlet", port);
    }

    /** Level 1 as story stage 1 starts it, played to the surprise room behind door 3 of round 1. */
    static Classroom surpriseRoom() {
        // Phone.last is set to the screen now up, so waitForScreen returns only the Classroom that
        // startGame puts up.
        Phone.last = Phone.current();
        midlet.startGame(1, 4000, 18);
        Classroom game = Phone.waitForScreen(Classroom.class);
        // The surprise is set for round 2 behind door 3. Playing round 1 with key 51, the number
        // key 3, moves to round 2 and opens the room.
        game.surpriseRound = 2;
        game.surpriseDoor = 3;
        round(game, 51);
        Phone.waitFor(5000, () -> game.choiceActive);
        assertTrue(game.surpriseRoom);
        return game;
    }

    /** Plays the round to its doors and opens the one of the number key given. */
    static void round(Classroom game, int doorKey) {
        Phone.gameKey(Canvas.UP);
        game.spawnCount = game.pupilLimit;
        Phone.waitFor(20000, () -> game.quizPending);
        Phone.key(doorKey);
        // Waiting until answerGiven clears makes sure the door's result has been applied before
        // the caller checks the round.
        Phone.waitFor(5000, () -> !game.answerGiven);
    }

    /** Starts the MIDlet again: with the status locked, the title leads to story stage 5. */
    static void stageFive() {
        Phone.last = Phone.current();
        midlet.startApp();
        Phone.waitForScreen(ResultCanvas.class);
        Phone.paint();
        // The title's left soft key leads to stage 5 because record 4 holds a saved status. One
        // right soft key then turns its page and sets ready, after which the soft keys answer its
        // question.
        Phone.key(-6);
        StoryCanvas story = Phone.waitForScreen(StoryCanvas.class);
        assertEquals(5, story.stage);
        Phone.paint();
        Phone.key(-7);
        Phone.paint();
        assertTrue(story.ready);
    }

    static void passwordScreen() {
        stageFive();
        Phone.key(-6);
        assertEquals("Sifre Ekrani", Phone.waitForScreen(PasswordForm.class).getTitle());
    }

    static void enter(String password) {
        ((TextField) ((PasswordForm) Phone.current()).get(0)).setString(password);
        Phone.command("DEVAM");
    }

    @Test
    public void job12a_noGoesOnToTheNextRound() {
        Classroom game = surpriseRoom();
        // DOWN moves the choice to index 2, the no answer, and FIRE takes it: the room closes and
        // play goes on at round 3.
        Phone.gameKey(Canvas.DOWN);
        assertEquals(2, game.choiceIndex);
        Phone.gameKey(Canvas.FIRE);
        Phone.waitFor(5000, () -> !game.surpriseRoom);
        assertEquals(3, game.roundNumber);
        assertTrue(game.canMove);
        // A wrong door on the target round starts the count again, and round 2 behind door 3
        // opens the same room, which waits for the player's own choice.
        game.targetRound = 3;
        // Key 49 opens door 1 rather than door 2 on the target round, which sets the round back to
        // 0.
        round(game, 49);
        assertEquals(0, game.roundNumber);
        round(game, 49);
        // The server output length is kept so the later check shows that nothing was sent while
        // the room waited.
        int sent = Phone.serverOutput.length();
        round(game, 51);
        assertTrue(game.surpriseRoom);
        Phone.sleep(1000);
        assertTrue(game.choiceActive);
        assertSame(game, Phone.current());
        assertEquals(sent, Phone.serverOutput.length());
        Phone.gameKey(Canvas.DOWN);
        Phone.gameKey(Canvas.FIRE);
        Phone.waitFor(5000, () -> !game.surpriseRoom);
        assertEquals(3, game.roundNumber);
        game.stopThread();
    }

    @Test
    public void job12b_yesSendsTheBonusRequest() throws Exception {
        Classroom game = surpriseRoom();
        String password = Phone.record("OKULRECORD", 5);
        // FIRE on the first choice answers yes. A WaitCanvas shows during the request, then story
        // stage 4, and record 4 holds level;score;lives.
        Phone.gameKey(Canvas.FIRE);
        Phone.waitForScreen(WaitCanvas.class);
        assertEquals(4, Phone.waitForScreen(StoryCanvas.class).stage);
        assertEquals("1;" + game.score + ";" + game.lives, Phone.record("OKULRECORD", 4));
        assertTrue(game.score > 4000);
        assertTrue(Phone.serverOutput.toString().contains("SMS to : " + password));
    }

    @Test
    public void job12c_bonusWithServerDown() throws Exception {
        // The timer thread of job 12b clears the reply only after stage 4 is on screen.
        Phone.waitFor(5000, () -> midlet.response.equals("BOS"));
        // With no server, the bonus request gives the network error, and record 4 keeps the status
        // job 12b saved.
        String status = Phone.record("OKULRECORD", 4);
        Phone.last = Phone.current();
        System.setProperty("http.proxyPort", "1");
        try {
            midlet.sendBonusRequest(5000, 12);
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
        Phone.waitForScreen(ResultForm.class);
        assertEquals("Network hatasi. Daha sonra tekrar deneyiniz.|", Phone.text());
        assertEquals(status, Phone.record("OKULRECORD", 4));
        Phone.command("GERI");
        Phone.waitForScreen(MainMenu.class);
    }

    @Test
    public void job13a_noGoesToTheMenu() {
        stageFive();
        // The right soft key on stage 5 answers no, and the menu appears without Skor Gonder.
        Phone.key(-7);
        assertEquals("Yeni Oyun|En Iyiler Listesi|Yardim|", GameTest.entries(Phone.waitForScreen(MainMenu.class)));
    }

    @Test
    public void job13b_wrongPasswordsCountThenReset() throws Exception {
        String status = Phone.record("OKULRECORD", 4);
        String password = Phone.record("OKULRECORD", 5);
        // Each wrong password goes through story 8 back to stage 0. Record 6 counts 1, then 2, and
        // the third fail sets it to 0 while record 4 becomes 0 and record 5 gets a new password.
        for (int fails = 1; fails <= 3; fails++) {
            passwordScreen();
            enter("zzzzzz");
            Phone.readStory(8);
            Phone.waitForScreen(StoryCanvas.class);
            assertEquals(0, ((StoryCanvas) Phone.current()).stage);
            assertEquals(String.valueOf(fails % 3), Phone.record("OKULRECORD", 6));
            assertEquals(fails < 3 ? status : "0", Phone.record("OKULRECORD", 4));
            assertEquals(fails < 3, password.equals(Phone.record("OKULRECORD", 5)));
        }
    }

    @Test
    public void job13c_rightPasswordGivesLevelTwo() throws Exception {
        // Job 13b cleared record 4, so the bonus request saves the status 1;5000;12 again.
        midlet.sendBonusRequest(5000, 12);
        assertEquals("1;5000;12", Phone.record("OKULRECORD", 4));
        String password = Phone.record("OKULRECORD", 5);
        passwordScreen();
        // The password is accepted in upper case, and stories 6 and 2 lead to level 2. The saved
        // 5000 with 12 lives starts it at 13200, records 4 and 6 go to 0, and a new password is
        // drawn.
        enter(password.toUpperCase());
        Phone.readStory(6);
        Phone.readStory(2);
        Classroom game = Phone.waitForScreen(Classroom.class);
        assertEquals(2, game.level);
        assertEquals(13200, game.score);
        assertEquals("0", Phone.record("OKULRECORD", 4));
        assertEquals("0", Phone.record("OKULRECORD", 6));
        assertNotEquals(password, Phone.record("OKULRECORD", 5));
    }
}
