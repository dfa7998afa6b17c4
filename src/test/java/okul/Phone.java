package okul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Test helper: runs one MIDlet in MicroEmulator with no window, and works its screens and keys. */
final class Phone {

    static MIDlet midlet;
    /** The screen that the last key or command was sent to. */
    static Displayable last;
    /** What the server stand-in has printed. */
    static final StringBuffer serverOutput = new StringBuffer();

    /** Starts the score and licence server stand-in on a free port of this machine. */
    static int startServers() throws IOException {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/ScoreAndLicenceServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; ) {
                    serverOutput.append(line).append('\n');
                }
            } catch (IOException e) {
                serverOutput.append(e);
            }
        });
        reader.setDaemon(true);
        reader.start();
        waitFor(30000, () -> serverOutput.indexOf("listening") >= 0);
        return port;
    }

    /** Starts the MIDlet once in this JVM, with the servers reached through proxyPort. */
    static synchronized MIDlet start(String midletClass, int proxyPort) {
        if (midlet == null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(proxyPort));
            Thread t = new Thread(() -> org.microemu.app.Headless.main(
                    new String[] {"--rms", "memory", "--appclassloader", "system", midletClass}));
            t.setDaemon(true);
            t.start();
            waitFor(20000, () -> MIDletBridge.getCurrentMIDlet() != null && current() != null);
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    static Displayable current() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        return m == null ? null : Display.getDisplay(m).getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void waitFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; the screen is " + current() + (current() instanceof Form ? " " + text() + labels() : ""));
            }
            sleep(20);
        }
    }

    /** Waits for a screen of that type other than the one the last key or command was sent to. */
    static <T> T waitForScreen(Class<T> type) {
        waitFor(30000, () -> type.isInstance(current()) && current() != last);
        return type.cast(current());
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The labels of the current screen's commands. */
    @SuppressWarnings("unchecked")
    static Vector<Command> commands(Displayable d) {
        try {
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return (Vector<Command>) m.invoke(d);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static String labels() {
        StringBuilder b = new StringBuilder();
        for (Command c : commands(current())) {
            b.append(c.getLabel()).append(' ');
        }
        return b.toString().trim();
    }

    /** Chooses the current screen's command of that label. */
    static void command(String label) {
        Displayable d = current();
        for (Command c : commands(d)) {
            if (c.getLabel().equals(label)) {
                last = d;
                display().commandAction(c, d);
                return;
            }
        }
        fail("no command " + label + " on " + d + ": " + labels());
    }

    /** The text of the current form. */
    static String text() {
        Form f = (Form) current();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < f.size(); i++) {
            if (f.get(i) instanceof StringItem) {
                b.append(((StringItem) f.get(i)).getText()).append('|');
            } else if (f.get(i) instanceof TextField) {
                b.append(f.get(i).getLabel()).append('|');
            }
        }
        return b.toString();
    }

    static void key(int keyCode) {
        last = current();
        display().keyPressed(keyCode);
        sleep(100);
        if (MIDletBridge.getMIDletContext(midlet) != null) {
            display().keyReleased(keyCode);
        }
    }

    static void gameKey(int gameAction) {
        key(((Canvas) current()).getKeyCode(gameAction));
    }

    /** Record id of the record store, as the MIDlet would read it. */
    static String record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            byte[] data = rs.getRecord(id);
            return data == null ? "" : new String(data);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** A private field of the game's objects, as its screens would show it. */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void paint() {
        display().repaint();
        display().serviceRepaints();
    }

    /** Turns the story's pages with the right soft key until the stage's action leaves it. */
    static StoryCanvas readStory(int stage) {
        StoryCanvas story = waitForScreen(StoryCanvas.class);
        assertEquals(stage, story.stage);
        while (current() == story) {
            paint();
            key(-7);
            sleep(50);
        }
        last = story;
        return story;
    }
}
