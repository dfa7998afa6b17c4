/*
 * Plays OkulMIDlet through its own screens in the emulator with keys and commands. The tests run
 * in name order, so each job relies on the record store and screens the one before left: first
 * start, menu and help, a new game, walking and ducking, winning all three levels through door 2,
 * game over, and exit. menu() restarts the MIDlet and passes its title, and newGame() adds the
 * menu choice and the opening story. After a game ends, the menu is checked to offer sending the
 * score as well.
 */
package okul;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The game's own jobs, behind the lock: OkulMIDlet started as lock_gprs runs it once unlocked. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    static OkulMIDlet midlet;

    @BeforeClass
    public static void start() {
        // This class starts no server of its own and passes proxy port 1. The port is ignored if
        // another class already started the MIDlet.
        midlet = (OkulMIDlet) Phone.start("okul.OkulMIDlet", 1);
    }

    /** Starts the MIDlet again and opens the main menu from its title. */
    static MainMenu menu() {
        if (midlet.game != null) {
            // A game left running by an earlier test has stopThread called before startApp begins
            // again.
            midlet.game.stopThread();
        }
        midlet.startApp();
        // waitForScreen only returns a screen other than Phone.last, and Phone.key sets last to
        // the screen the key went to. So the title and then the menu are each awaited as new
        // screens.
        Phone.waitForScreen(ResultCanvas.class);
        Phone.paint();
        Phone.key(-6);
        return Phone.waitForScreen(MainMenu.class);
    }

    static void choose(String entry) {
        MainMenu menu = (MainMenu) Phone.current();
        for (int i = 0; i < menu.size(); i++) {
            // The entry is matched by its exact text and confirmed with TAMAM. If no entry
            // matches, the test fails rather than choosing nothing.
            if (menu.getString(i).equals(entry)) {
                menu.setSelectedIndex(i, true);
                Phone.command("TAMAM");
                return;
            }
        }
        fail("no entry " + entry);
    }

    /**
     * Joins every entry with a trailing '|', so the starting menu reads "Yeni Oyun|En Iyiler
     * Listesi|Yardim|".
     */
    static String entries(MainMenu menu) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            b.append(menu.getString(i)).append('|');
        }
        return b.toString();
    }

    static Classroom newGame() {
        menu();
        choose("Yeni Oyun");
        Phone.readStory(0);
        return Phone.waitForScreen(Classroom.class);
    }

    @Test
    public void job3_firstStartWritesRecordsAndShowsTitle() throws Exception {
        // On the first start, record 1 of OKULRECORD holds a blank name and record 2 is empty.
        // Records 3, 4 and 6 hold 0. Record 5 holds six characters from the lower-case letters and
        // the digits 2, 3, 4, 6, 7, 8 and 9; SurpriseRoomTest reads it as the password.
        assertEquals(" ", Phone.record("OKULRECORD", 1));
        assertEquals("", Phone.record("OKULRECORD", 2));
        assertEquals("0", Phone.record("OKULRECORD", 3));
        assertEquals("0", Phone.record("OKULRECORD", 4));
        assertTrue(Phone.record("OKULRECORD", 5).matches("[a-z2-46-9]{6}"));
        assertEquals("0", Phone.record("OKULRECORD", 6));
        ResultCanvas title = Phone.waitForScreen(ResultCanvas.class);
        // ResultCanvas mode 0 is the title; later tests see 1 for a win and 2 for game over.
        assertEquals(0, Phone.field(title, "mode"));
        Phone.paint();
        Phone.key(-6);
        Phone.waitForScreen(MainMenu.class);
    }

    @Test
    public void job4_mainMenu() {
        MainMenu menu = menu();
        assertEquals("Okul (Hayal Et)", menu.getTitle());
        assertEquals("Yeni Oyun|En Iyiler Listesi|Yardim|", entries(menu));
        assertEquals("CIKIS TAMAM", Phone.labels());
    }

    @Test
    public void job5_help() {
        menu();
        choose("Yardim");
        ResultForm help = Phone.waitForScreen(ResultForm.class);
        assertEquals("Bilgi Ekrani", help.getTitle());
        assertTrue(Phone.text().contains("Saga hareket etmek icin 6"));
        Phone.command("GERI");
        Phone.waitForScreen(MainMenu.class);
    }

    @Test
    public void job6_newGame() {
        menu();
        choose("Yeni Oyun");
        // The opening story is stage 0, and its page counter stands at 2 when it leaves.
        assertEquals(2, Phone.readStory(0).page);
        Classroom game = Phone.waitForScreen(Classroom.class);
        assertEquals(0, game.level);
        assertEquals(0, game.score);
        assertEquals(20, game.lives);
    }

    @Test
    public void job7_levelWalkMoveDuckAndHit() {
        Classroom game = newGame();
        Phone.gameKey(Canvas.RIGHT);
        assertTrue(game.playerX > 64);
        int x = game.playerX;
        Phone.gameKey(Canvas.LEFT);
        assertTrue(game.playerX < x);
        // FIRE is pressed and released as two steps, rather than by Phone.key's 100 ms press, so
        // ducking can be seen while the key is down. canMove returns after the release.
        Phone.display().keyPressed(game.getKeyCode(Canvas.FIRE));
        Phone.waitFor(2000, () -> game.ducking);
        Phone.display().keyReleased(game.getKeyCode(Canvas.FIRE));
        Phone.waitFor(2000, () -> game.canMove);
        Phone.gameKey(Canvas.UP);
        // UP starts the round's pupils, and spawnEnabled reads 10 right after.
        assertEquals(10, game.spawnEnabled);
        Phone.waitFor(20000, () -> game.lives < 20);
        // After the first life is lost, DOWN is pressed each time the player can move, until
        // spawnEnabled drops to 0.
        while (game.spawnEnabled != 0) {
            Phone.waitFor(2000, () -> game.canMove);
            Phone.gameKey(Canvas.DOWN);
        }
    }

    /** Door 2 on the target round of each level, through the stories, to the win screen. */
    @Test
    public void job7_levelsEndThroughDoorTwo() throws Exception {
        Classroom game = newGame();
        for (int level = 0; level < 3; level++) {
            Classroom round = game;
            assertEquals(level, game.level);
            Phone.gameKey(Canvas.UP);
            int before = game.score;
            // Setting roundNumber to targetRound and spawnCount to pupilLimit skips to the last
            // round with no pupils left to send, so quizPending comes within the wait.
            game.roundNumber = game.targetRound;
            game.spawnCount = game.pupilLimit;
            Phone.waitFor(20000, () -> round.quizPending);
            // Key code 50 is the number key 2, which opens door 2.
            Phone.key(50);
            IntroCanvas intro = Phone.waitForScreen(IntroCanvas.class);
            assertEquals(level, intro.type);
            int budget = new int[] {600000, 720000, 900000}[level];
            // The bonus is the unused part of the level's budget divided by 100, plus 500, and
            // only level 2 adds 25 per life. For example, level 0 ending at 100000 ms gives 500000
            // / 100 + 500 = 5500.
            int bonus = (int) (budget - game.elapsedTotal) / 100 + 500 + (level == 2 ? 25 * game.lives : 0);
            assertEquals(before + bonus, game.score);
            // Each level's closing story is stage level + 1. The next Classroom carries the score
            // on, and after level 2 the story leads to the win screen.
            Phone.readStory(level + 1);
            if (level < 2) {
                Classroom next = Phone.waitForScreen(Classroom.class);
                assertEquals(game.score, next.score);
                game = next;
            }
        }
        ResultCanvas win = Phone.waitForScreen(ResultCanvas.class);
        assertEquals(1, Phone.field(win, "mode"));
        assertEquals(game.score, Phone.field(win, "score"));
        Phone.paint();
        Phone.key(-6);
        // Once a game has finished, the menu gains Skor Gonder as its second entry.
        assertEquals("Yeni Oyun|Skor Gonder|En Iyiler Listesi|Yardim|", entries(Phone.waitForScreen(MainMenu.class)));
    }

    @Test
    public void job8_gameOver() throws Exception {
        Classroom game = newGame();
        // With one life left, losing it in the first round leads to story stage 7 and then the
        // game-over screen in mode 2.
        game.lives = 1;
        Phone.gameKey(Canvas.UP);
        Phone.readStory(7);
        ResultCanvas over = Phone.waitForScreen(ResultCanvas.class);
        assertEquals(2, Phone.field(over, "mode"));
        assertEquals(game.score, Phone.field(over, "score"));
        assertTrue(game.score > 0);
        Phone.paint();
        Phone.key(-6);
        assertEquals("Yeni Oyun|Skor Gonder|En Iyiler Listesi|Yardim|", entries(Phone.waitForScreen(MainMenu.class)));
    }

    @Test
    public void job9z_exitInGameEndsTheMIDlet() {
        newGame();
        // The left soft key inside the game ends the MIDlet and clears OkulMIDlet.instance. The z
        // in the name keeps this test last.
        Phone.key(-6);
        Phone.waitFor(5000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNull(OkulMIDlet.instance);
    }
}
