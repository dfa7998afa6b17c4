/*
 * Draws a short story, one page at a time, on a full-screen canvas with fixed 128 by 128
 * coordinates, then hands control back to OkulMIDlet according to stage. Page 0 is the same
 * message-received screen for every stage. Each right soft key press advances page and repaints.
 * When paint draws the last page of a stage it sets ready, and the next press starts a level,
 * shows a result or menu screen, ends a level, or exits. The score, lives and nextTarget given at
 * construction are never changed here, only passed on.
 */
package okul;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class StoryCanvas extends FullCanvas  {

    private OkulMIDlet midlet;

    /**
     * Set only inside paint, when the final page of stage 0 to 8 is drawn, and never cleared. From
     * then on the right soft key runs the stage's action instead of turning pages.
     */
    boolean ready = false;
    /**
     * Starts at 0, the message-received screen, and is incremented only by keyPressed while ready
     * is false.
     */
    int page = 0;
    /**
     * Picks both the text drawn and the action taken on the final press. Paint has text only for 0
     * to 8.
     */
    int stage = 0;
    private int score;
    private int lives;

    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Used only when passed to showPasswordScreen after the left soft key is pressed at stage 5.
     */
    String nextTarget;

    /**
     * Only stores its arguments; the catch prints and swallows any exception.
     */
    public StoryCanvas(OkulMIDlet midlet, int stage, int score, int lives, String nextTarget) {
          try {
                this.midlet  = midlet;
                this.stage = stage;
                this.score = score;
                this.nextTarget = nextTarget;
                this.lives = lives;
            } catch(Exception ex) {
                ex.printStackTrace();
            }
      }

    /**
     * Assumes a 128 by 128 screen: the background fill covers exactly that area. Text rows sit 13
     * pixels apart from y 18 to 83, and each soft key label is anchored at y 112 or 113 in the
     * bottom corner above its key.
     */
    protected void paint(Graphics g) {
        g.setColor(0x226622);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0x66FF00);
        g.setFont(boldFont);
        // Page 0 is tested before stage, so every stage, even one with no text of its own, first
        // shows this screen.
        if (page == 0) {
          // envelope icon for the incoming message
          g.drawRect(57,35,14,10);
          // DirectGraphics takes the colour as ARGB, so the leading FF makes the triangle opaque
          // in the same green given to setColor. The triangle shares the rectangle's top corners
          // and points down to form the flap.
          DirectUtils.getDirectGraphics(g).fillTriangle(57,35,70,35,64,43,0xFF66FF00);
          g.drawString("1 MESAJ ALINDI", 21, 54, Graphics.TOP | Graphics.LEFT);
          g.drawString("OKU", 121, 113, Graphics.BOTTOM | Graphics.RIGHT);
        }
        else
        if (stage == 0) {
            // Stages 0 to 2 have two text pages. Page 1 ends with DEVAM, and page 2 ends with
            // BASLA and sets ready, so the press after page 2 is shown starts the level.
            if (page == 1) {
                g.drawString("Ben Gökalp. Seninle", 5, 18, Graphics.TOP | Graphics.LEFT);
                g.drawString("bir oyun oynayalim mi?", 5, 31, Graphics.TOP | Graphics.LEFT);
                g.drawString("Bir oyun HAYAL ET!", 5, 44, Graphics.TOP | Graphics.LEFT);
                g.drawString("Benimle alay edenlere", 5, 57, Graphics.TOP | Graphics.LEFT);
                g.drawString("gününü göstereyim.", 5, 70, Graphics.TOP | Graphics.LEFT);
                g.drawString("Intikamimi alayim.", 5, 83, Graphics.TOP | Graphics.LEFT);
                g.drawString("DEVAM", 121, 112, Graphics.BOTTOM | Graphics.RIGHT);
            }
            else
            if (page == 2) {
                g.drawString("Ellerim ol benim ve", 5, 18, Graphics.TOP | Graphics.LEFT);
                g.drawString("aynayi bul. Onunla", 5, 31, Graphics.TOP | Graphics.LEFT);
                g.drawString("Sebnem'i canavara", 5, 44, Graphics.TOP | Graphics.LEFT);
                g.drawString("cevireyim. Ruhum huzur", 5, 57, Graphics.TOP | Graphics.LEFT);
                g.drawString("bulsun.Mektuplarim sana", 5, 70, Graphics.TOP | Graphics.LEFT);
                g.drawString("güc verecek unutma.", 5, 83, Graphics.TOP | Graphics.LEFT);
                g.drawString("BASLA", 121, 112, Graphics.BOTTOM | Graphics.RIGHT);
                // Because ready is set while painting rather than in keyPressed, the action always
                // needs one more press after the final page appears.
                ready = true;
            }
        }
        else
        if (stage == 1) {
            if (page == 1) {
                g.drawString("Henüz oyun bitmedi.", 5, 18, Graphics.TOP | Graphics.LEFT);
                g.drawString("Intikam çanlari bu kez", 5, 31, Graphics.TOP | Graphics.LEFT);
                g.drawString("Burak icin caliyor. ", 5, 44, Graphics.TOP | Graphics.LEFT);
                g.drawString("O serseriye cezasini", 5, 57, Graphics.TOP | Graphics.LEFT);
                g.drawString("cektirecegim. Hadi", 5, 70, Graphics.TOP | Graphics.LEFT);
                g.drawString("yardim et bana.", 5, 83, Graphics.TOP | Graphics.LEFT);
                g.drawString("DEVAM", 121, 112, Graphics.BOTTOM | Graphics.RIGHT);
            }
            else
            if (page == 2) {
                g.drawString("Telefonu bul bana. Onu", 5, 18, Graphics.TOP | Graphics.LEFT);
                g.drawString("zehirli bir örümcege", 5, 31, Graphics.TOP | Graphics.LEFT);
                g.drawString("cevireyim. Telefon", 5, 44, Graphics.TOP | Graphics.LEFT);
                g.drawString("yemek salonunda.", 5, 57, Graphics.TOP | Graphics.LEFT);
                g.drawString("Engeller seni", 5, 70, Graphics.TOP | Graphics.LEFT);
                g.drawString("durdurmasin!", 5, 83, Graphics.TOP | Graphics.LEFT);
                g.drawString("BASLA", 121, 112, Graphics.BOTTOM | Graphics.RIGHT);
                ready = true;
            }
        }
        else
        if (stage == 2) {
            if (page == 1) {
                g.drawString("Oyun devam ediyor.", 5, 18, Graphics.TOP | Graphics.LEFT);
                g.drawString("Bu sefer daha", 5, 31, Graphics.TOP | Graphics.LEFT);
                g.drawString("dikkatli olmalisin.", 5, 44, Graphics.TOP | Graphics.LEFT);
                g.drawString("INTIKAM...", 5, 57, Graphics.TOP | Graphics.LEFT);
                g.drawString("Ersin budalasina", 5, 70, Graphics.TOP | Graphics.LEFT);
                g.drawString("dünyayi dar edecegim.", 5, 83, Graphics.TOP | Graphics.LEFT);
                g.drawString("DEVAM", 121, 112, Graphics.BOTTOM | Graphics.RIGHT);
            }
            else
            if (page == 2) {
                g.drawString("ÖSS belgesini bul bana.", 5, 18, Graphics.TOP | Graphics.LEFT);
                g.drawString("Bul ki onu cehennem", 5, 31, Graphics.TOP | Graphics.LEFT);
                g.drawString("atesinde cayir cayir", 5, 44, Graphics.TOP | Graphics.LEFT);
                g.drawString("yakayim. Belge okuma", 5, 57, Graphics.TOP | Graphics.LEFT);
                g.drawString("salonunda. Hadi", 5, 70, Graphics.TOP | Graphics.LEFT);
                g.drawString("acele et!", 5, 83, Graphics.TOP | Graphics.LEFT);
                g.drawString("BASLA", 121, 112, Graphics.BOTTOM | Graphics.RIGHT);
                ready = true;
            }
        }
        else
        if (stage == 3) {
            // Stages 3 to 8 have a single text page, so ready is set as soon as page 1 is drawn.
            if (page == 1) {
                g.drawString("Aferin sana.", 5, 18, Graphics.TOP | Graphics.LEFT);
                g.drawString("Kendi gücünü asla", 5, 31, Graphics.TOP | Graphics.LEFT);
                g.drawString("kücümseme. Artik", 5, 44, Graphics.TOP | Graphics.LEFT);
                g.drawString("senin ruhuna da", 5, 57, Graphics.TOP | Graphics.LEFT);
                g.drawString("seytan girdi. Kurtulmak", 5, 70, Graphics.TOP | Graphics.LEFT);
                g.drawString("icin HAYAL ET!", 5, 83, Graphics.TOP | Graphics.LEFT);
                g.drawString("DEVAM", 121, 112, Graphics.BOTTOM | Graphics.RIGHT);
                ready = true;
            }
        }
        else
        if (stage == 4) {
            if (page == 1) {
                g.drawString("Demek sürprizleri", 5, 18, Graphics.TOP | Graphics.LEFT);
                g.drawString("seviyorsun. Sana gizli", 5, 31, Graphics.TOP | Graphics.LEFT);
                g.drawString("sifreyi gonderecegim.", 5, 44, Graphics.TOP | Graphics.LEFT);
                g.drawString("Bu sifre sana yardimci", 5, 57, Graphics.TOP | Graphics.LEFT);
                g.drawString("olacak. Onu kaybetme", 5, 70, Graphics.TOP | Graphics.LEFT);
                g.drawString("ve sabirli ol!", 5, 83, Graphics.TOP | Graphics.LEFT);
                g.drawString("CIKIS", 121, 112, Graphics.BOTTOM | Graphics.RIGHT);
                ready = true;
            }
        }
        else
        if (stage == 5) {
            if (page == 1) {
                g.drawString("Sans hayatta insanin", 5, 18, Graphics.TOP | Graphics.LEFT);
                g.drawString("yüzüne herzaman", 5, 31, Graphics.TOP | Graphics.LEFT);
                g.drawString("gülmez. Sifren", 5, 44, Graphics.TOP | Graphics.LEFT);
                g.drawString("elindeyse firsati iyi", 5, 57, Graphics.TOP | Graphics.LEFT);
                g.drawString("degerlendir. Sansini", 5, 70, Graphics.TOP | Graphics.LEFT);
                g.drawString("deneyecek misin?", 5, 83, Graphics.TOP | Graphics.LEFT);
                // The only page with labels on both soft keys. EVET on the left leads to the
                // password screen through the left soft key branch, and HAYIR on the right returns
                // to the main menu.
                g.drawString("EVET", 7, 112, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("HAYIR", 121, 112, Graphics.BOTTOM | Graphics.RIGHT);
                ready = true;
            }
        }
        else
        if (stage == 6) {
            if (page == 1) {
                g.drawString("Cesursun ve akillisin.", 5, 18, Graphics.TOP | Graphics.LEFT);
                g.drawString("Bu hosuma gitti.", 5, 31, Graphics.TOP | Graphics.LEFT);
                g.drawString("Sana bütün gücünü", 5, 44, Graphics.TOP | Graphics.LEFT);
                g.drawString("geri veriyorum.", 5, 57, Graphics.TOP | Graphics.LEFT);
                g.drawString("Ancak isimiz henüz", 5, 70, Graphics.TOP | Graphics.LEFT);
                g.drawString("bitmedi.", 5, 83, Graphics.TOP | Graphics.LEFT);
                g.drawString("DEVAM", 121, 112, Graphics.BOTTOM | Graphics.RIGHT);
                ready = true;
            }
        }
        else
        if (stage == 7) {
            if (page == 1) {
                g.drawString("Seni beceriksiz!", 5, 18, Graphics.TOP | Graphics.LEFT);
                g.drawString("Sana guvenmistim.", 5, 31, Graphics.TOP | Graphics.LEFT);
                g.drawString("Intikamimi alincaya", 5, 44, Graphics.TOP | Graphics.LEFT);
                g.drawString("kadar ruhum bu dünyada", 5, 57, Graphics.TOP | Graphics.LEFT);
                g.drawString("hapis kalacak. Yardim et", 5, 70, Graphics.TOP | Graphics.LEFT);
                g.drawString("bana. Tekrar dene!", 5, 83, Graphics.TOP | Graphics.LEFT);
                g.drawString("DEVAM", 121, 112, Graphics.BOTTOM | Graphics.RIGHT);
                ready = true;
            }
        }
        else
        if (stage == 8)
        if (page == 1) {
            // The inner if has no else, so stage 8 on any page other than 0 or 1 draws only the
            // background. Any stage above 8 also never sets ready.
            g.drawString("Sans yüzüne gülmüstü.", 5, 18, Graphics.TOP | Graphics.LEFT);
            g.drawString("Ama sen sifreni yanlis", 5, 31, Graphics.TOP | Graphics.LEFT);
            g.drawString("girdin. Sana yeni", 5, 44, Graphics.TOP | Graphics.LEFT);
            g.drawString("sanslar verecegim.", 5, 57, Graphics.TOP | Graphics.LEFT);
            g.drawString("Simdi maalesef bastan", 5, 70, Graphics.TOP | Graphics.LEFT);
            g.drawString("baslayacagiz.", 5, 83, Graphics.TOP | Graphics.LEFT);
            g.drawString("DEVAM", 121, 112, Graphics.BOTTOM | Graphics.RIGHT);
            ready = true;
        }
    }

    /**
     * A right soft key press either turns the page while ready is false or runs the stage action
     * once ready is true. Both checks run on the same press, but repaint only requests a later
     * paint, so ready is normally still false just after page++ and the action waits for the next
     * press.
     */
    public void keyPressed(int keyCode) {
        // right soft key
        if (keyCode == -7)  {
            if (!ready) {
                page++;
                repaint();
            }
            if (ready) {
                // Stages 0 to 2 start the level numbered by stage; for example stage 1 calls
                // startGame(1, score, lives). A negative stage would also match here, but paint
                // never sets ready for one, so its presses only keep increasing page.
                if (stage < 3) {
                    midlet.startGame(stage, score, lives);
                }
                else
                if (stage == 3) {
                    // Stage 3 ends the story run by going to the result screen with 1 as the first
                    // argument and the carried score and lives.
                    midlet.showResultScreen(1, score, lives, "0");
                }
                else
                if (stage == 4) {
                    // A static call that needs no midlet reference. Stage 4 is the only stage here
                    // whose final press exits.
                    OkulMIDlet.exit();
                }
                else
                if (stage == 5) {
                    // The "HAYIR" choice. It passes a fixed 20 where the other branches pass
                    // lives.
                    midlet.showMainMenu(0, 20);
                }
                else
                if (stage == 6) {
                    // Passes a fixed 20 in place of lives, as the stage 5 branch does.
                    midlet.onLevelEnd(1, score, 20);
                }
                else
                if (stage == 7) {
                    // Matches the stage 3 call except that 2 is passed as the first argument.
                    midlet.showResultScreen(2, score, lives, "0");
                }
                else
                if (stage == 8) {
                    // Ends a level with 2 and the carried lives, where stage 6 passes 1 and 20.
                    midlet.onLevelEnd(2, score, lives);
                }
            }
        }
        // left soft key
        if (keyCode == -6) {
            // Unlike the right soft key, this does not check ready or page. At stage 5 it opens
            // the password screen even from the page 0 message screen, and every other stage
            // ignores it.
            if (stage == 5) {
                midlet.showPasswordScreen(score, lives, nextTarget);
            }
        }
    }
}
