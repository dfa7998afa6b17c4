/*
 * Checks the score-sending and top-list entries of OkulMIDlet against its own server process. The
 * tests run in name order because the server keeps every name and score sent: a first send asks
 * for a name, a taken name is refused, a registered player sends with no form, and the list shows
 * the best first. Each request is also tried with no server, which gives the network error.
 * menuAfterGame shows a game-over screen with the given score, so the menu offers Skor Gonder at
 * index 1 and the top list at index 2.
 */
package okul;

import static org.junit.Assert.*;


import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Sending a score and the top list, against the score server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTest {

    static int port;
    static OkulMIDlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        port = Phone.startServers();
        midlet = (OkulMIDlet) Phone.start("okul.OkulMIDlet", port);
    }

    /** The menu after a game that ended with that score: the game-over screen's left soft key. */
    static void menuAfterGame(int score) {
        midlet.showResultScreen(2, score, 0, "0");
        Phone.waitForScreen(ResultCanvas.class);
        Phone.paint();
        Phone.key(-6);
        MainMenu menu = Phone.waitForScreen(MainMenu.class);
        assertEquals("Skor Gonder", menu.getString(1));
    }

    static void choose(int entry) {
        ((MainMenu) Phone.current()).setSelectedIndex(entry, true);
        Phone.command("TAMAM");
    }

    static void register(String name) {
        RegisterForm form = Phone.waitForScreen(RegisterForm.class);
        assertEquals("Kayit Sayfasi", form.getTitle());
        ((TextField) form.get(0)).setString(name);
        Phone.command("KAYIT");
    }

    /** The menu entry's request with no server reachable: the answer is "false". */
    static void serverDownGivesNetworkError(int entry) {
        // Proxy port 1 leaves the request with no server. The finally block puts the real port
        // back even when a wait times out, so later tests still reach the server.
        System.setProperty("http.proxyPort", "1");
        try {
            menuAfterGame(1600);
            choose(entry);
            Phone.waitForScreen(WaitCanvas.class);
            Phone.waitForScreen(ResultForm.class);
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
        assertEquals("Network hatasi. Daha sonra tekrar deneyiniz.|", Phone.text());
        Phone.command("GERI");
        Phone.waitForScreen(MainMenu.class);
    }

    @Test
    public void job09a_firstSendRegisters() throws Exception {
        menuAfterGame(700);
        choose(1);
        // An empty name is refused with a prompt to fill in the form, and GERI returns to it.
        register("");
        Phone.waitForScreen(ResultForm.class);
        assertEquals("Bilgilerizi tam giriniz.|", Phone.text());
        Phone.command("GERI");
        register("ali");
        Phone.waitForScreen(WaitCanvas.class);
        Phone.waitForScreen(ResultForm.class);
        assertEquals("ali kullanici adi ile skorunuz kaydedilmistir.|", Phone.text());
        // A completed registration stores the name in record 1 and a number of the form 0555 plus
        // seven digits in record 2.
        assertEquals("ali", Phone.record("OKULRECORD", 1));
        assertTrue(Phone.record("OKULRECORD", 2).matches("0555\\d{7}"));
        Phone.command("GERI");
        Phone.waitForScreen(MainMenu.class);
    }

    @Test
    public void job09b_takenNameGoesBackToTheForm() throws Exception {
        // Record 1 is set back to a blank name, so the form is shown again. The server still holds
        // ali from job09a, so that name is refused and record 1 stays blank.
        RecordStore rs = RecordStore.openRecordStore("OKULRECORD", false);
        rs.setRecord(1, " ".getBytes(), 0, 1);
        rs.closeRecordStore();
        menuAfterGame(800);
        choose(1);
        register("ali");
        Phone.waitForScreen(WaitCanvas.class);
        Phone.waitForScreen(ResultForm.class);
        assertEquals("ali kullanici adi mevcuttur.Baska bir ad seciniz.|", Phone.text());
        assertEquals(" ", Phone.record("OKULRECORD", 1));
        Phone.command("GERI");
        register("veli");
        Phone.waitForScreen(WaitCanvas.class);
        Phone.waitForScreen(ResultForm.class);
        assertEquals("veli kullanici adi ile skorunuz kaydedilmistir.|", Phone.text());
    }

    @Test
    public void job10_registeredSendUpdates() throws Exception {
        // Record 1 now holds veli, so Skor Gonder sends 1500 with no form and the reply names
        // veli.
        menuAfterGame(1500);
        choose(1);
        Phone.waitForScreen(WaitCanvas.class);
        Phone.waitForScreen(ResultForm.class);
        assertEquals("veli kullanici adi ile skorunuz kaydedilmistir.|", Phone.text());
    }

    @Test
    public void job10b_updateWithServerDown() {
        // Entry 1 is Skor Gonder.
        serverDownGivesNetworkError(1);
    }

    @Test
    public void job11a_topListBestFirst() throws Exception {
        menuAfterGame(300);
        choose(2);
        Phone.waitForScreen(WaitCanvas.class);
        ScoreBoardForm board = Phone.waitForScreen(ScoreBoardForm.class);
        assertEquals("Top Skorlar", board.getTitle());
        // Entries come best first, one line per player: veli's sends of 800 and 1500 show as 1500.
        // The 300 from this game's end is not sent.
        assertEquals("TOP Skorlar\n-----------------\n|1. veli 1500 \n|2. ali 700 \n|-----------------|", Phone.text());
        Phone.command("GERI");
        Phone.waitForScreen(MainMenu.class);
    }

    @Test
    public void job11b_topListWithServerDown() {
        // Entry 2 is the top list.
        serverDownGivesNetworkError(2);
    }
}
