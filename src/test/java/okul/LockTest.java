/*
 * Walks lock_gprs, the licence lock started before the game, through its forms against a local
 * server process, in name order. The steps are the welcome form and stored lock code, the
 * unlock-code form a refusal brings, a rejected code, connection errors, and exit. rms_isUnlock
 * holds NotConnect until an answer is taken, becomes Connect on the refusal, and goes back to
 * NotConnect on an answer the lock cannot use.
 */
package okul;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The start: the licence lock, against the licence server stand-in, which always refuses. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LockTest {

    static int port;
    static MIDlet lock;

    @BeforeClass
    public static void start() throws Exception {
        port = Phone.startServers();
        // The lock's HTTP requests go through the proxy port, which points at the server process
        // just started.
        lock = Phone.start("okul.lock_gprs", port);
    }

    @Test
    public void job1_firstStartShowsLockFormAndStoresLockCode() throws Exception {
        assertEquals(" ZIRVE EGLENCE ", Phone.current().getTitle());
        assertTrue(Phone.text().startsWith("Okul|Hosgeldiniz.|"));
        assertEquals("CIKIS DEVAM", Phone.labels());
        // A seven-digit lock code is stored on the first start.
        assertTrue(Phone.record("rms_lockCode", 1).matches("\\d{7}"));
        assertEquals("NotConnect", Phone.record("rms_isUnlock", 1));
    }

    @Test
    public void job2a_refusalGivesUnlockFormAndWrongCodeFails() throws Exception {
        Phone.command("DEVAM");
        // DEVAM sends the request, and the refusal replaces the welcome form with the unlock-code
        // form and its three commands.
        Phone.waitFor(10000, () -> Phone.labels().equals("Devam Yeni sifre al CIKIS"));
        Phone.sleep(300); // the answer's thread ends after building the form
        assertTrue(Phone.text().contains("Sifreniz"));
        assertTrue(Phone.text().contains("SMS"));
        assertTrue(Phone.text().endsWith("Sifre : |"));
        assertEquals("Connect", Phone.record("rms_isUnlock", 1));
        // Devam with nothing typed gives Hatali Sifre and a Tekrar dene command.
        Phone.command("Devam");
        assertTrue(Phone.text().startsWith("Hatali Sifre!"));
        assertEquals("Tekrar dene Yeni sifre al CIKIS", Phone.labels());
        // the next start opens the unlock-code form at once
        Phone.last = Phone.current();
        ((lock_gprs) lock).startApp();
        Phone.waitForScreen(Form.class);
        assertTrue(Phone.text().contains("Sifreniz"));
    }

    @Test
    public void job2b_noServerOrAnotherAnswerGivesConnectionError() throws Exception {
        // Proxy port 1 makes the request fail to connect, which gives Baglanti Hatasi. The real
        // port is put back before the next request.
        System.setProperty("http.proxyPort", "1");
        Phone.command("Yeni sifre al");
        Phone.waitFor(10000, () -> Phone.labels().contains("Tekrar dene"));
        assertTrue(Phone.text().contains("Baglanti Hatasi!"));
        System.setProperty("http.proxyPort", String.valueOf(port));
        ((lock_gprs) lock).proccessMsg("busy");
        // An answer of "busy" sets the status back to NotConnect and shows the same connection
        // error.
        assertEquals("NotConnect", Phone.record("rms_isUnlock", 1));
        assertTrue(Phone.text().contains("Baglanti Hatasi!"));
        Phone.sleep(300);
        // Tekrar dene reaches the server again and gets the unlock-code form back. The sleep lets
        // that answer's thread end before the next test.
        Phone.command("Tekrar dene");
        Phone.waitFor(10000, () -> Phone.labels().equals("Devam Yeni sifre al CIKIS"));
        Phone.sleep(300);
    }

    @Test
    public void job2c_exitEndsTheMIDlet() {
        Phone.command("CIKIS");
        // CIKIS ends lock_gprs, so the emulator's current MIDlet changes.
        Phone.waitFor(5000, () -> MIDletBridge.getCurrentMIDlet() != lock);
    }
}
