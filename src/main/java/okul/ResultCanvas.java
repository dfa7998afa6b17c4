/*
 * Full-screen 128x128 canvas for the title (mode 0), win (mode 1) and game-over (mode 2) screens.
 * Each mode draws the SECENEKLER label at the left and CIKIS at the right. Key -6 moves on to the
 * main menu or a story screen, depending on nextTarget. Key -7 quits through OkulMIDlet.exit.
 */
package okul;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResultCanvas extends FullCanvas { 
    private OkulMIDlet midlet;
    private int score;  
    private int mode;   
    private int lives;  
    private String nextTarget;   
    private int screenWidth = 128;
    private Image logo;

    public ResultCanvas(OkulMIDlet midlet, int mode, int score, int lives, String nextTarget) {
	try {
		this.midlet = midlet;
		this.mode = mode;
		this.score = score;
		this.lives = lives;
		this.nextTarget = nextTarget;
		loadLogo();
	} 
	catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Only mode 0 loads the logo. In other modes logo stays null, and paint never draws it.
     */
    private void loadLogo() throws Exception {
	if (mode == 0) {
	    logo = Image.createImage("/images/logo.png");
	}
    }

  protected void paint(Graphics g) {
    // The screen is cleared to black first, so any mode other than 0 to 2 shows a blank black
    // screen.
    g.setColor(0x0);
    g.fillRect(0, 0, 128, 128);
    g.setFont(StoryCanvas.boldFont);
    if (mode == 0) {
	    g.drawImage(logo, screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);
	    g.setColor(0xb9b9b9);
	    g.drawString("(c)Acme Games", 64, 90, Graphics.TOP | Graphics.HCENTER);
	    // Grey rounded boxes in the bottom corners sit behind the black labels drawn next.
	    g.fillRoundRect(2, 107, 68, 17, 6, 6); 
	    g.fillRoundRect(96, 107, 30, 17, 6, 6); 
	    g.setColor(0x0);
	    g.drawString("CIKIS", 124, 120, Graphics.BOTTOM | Graphics.RIGHT);
	    g.drawString("SECENEKLER", 4, 120, Graphics.BOTTOM | Graphics.LEFT);
    }
    else if (mode == 1) {
	g.setColor(0xffffff);
	g.drawString("TEBRiKLER!", 64, 30, Graphics.TOP | Graphics.HCENTER);
	g.drawString("PUANIN: " + score, 64, 50, Graphics.TOP | Graphics.HCENTER);   
	g.setColor(0xb9b9b9);
	g.fillRoundRect(2, 107, 68, 17, 6, 6); 
	g.fillRoundRect(96, 107, 30, 17, 6, 6); 
	g.setColor(0x0);
	g.drawString("CIKIS", 124, 120, Graphics.BOTTOM | Graphics.RIGHT);
	g.drawString("SECENEKLER", 4, 120, Graphics.BOTTOM | Graphics.LEFT);
    }
    else if (mode == 2) {
	g.setColor(0xffffff);
	g.drawString("GAMEOVER!", 64, 30, Graphics.TOP | Graphics.HCENTER);
	g.drawString("PUANIN: " + score, 64, 50, Graphics.TOP | Graphics.HCENTER);   
	g.setColor(0xb9b9b9);
	g.fillRoundRect(2, 107, 68, 17, 6, 6); 
	g.fillRoundRect(96, 107, 30, 17, 6, 6); 
	g.setColor(0x0);
	g.drawString("CIKIS", 124, 120, Graphics.BOTTOM | Graphics.RIGHT);
	g.drawString("SECENEKLER", 4, 120, Graphics.BOTTOM | Graphics.LEFT);
    }
  }

  /**
   * -6 acts for the left label and -7 for the right label, which matches where the labels are
   * drawn.
   */
  public void keyPressed(int keyCode) {
      switch (keyCode) {
      case -6:
	  // The logo is dropped before the next screen is built, so it can be collected.
	  logo = null;
	  // Game over reaches the main menu as mode 1, the same as a win.
	  if (mode == 2)
	      mode = 1;

	  // "0" leads to the main menu. Any other target, such as the stored password passed by
	  // startApp, opens story stage 5 with score, then lives, as arguments.
	  if (nextTarget.equals("0"))
	      midlet.showMainMenu(mode, score);
	  else {
	      midlet.showStoryScreen(5,score,lives,nextTarget); 
	  }

	  break;
      case -7:
	  OkulMIDlet.exit();
	  break;
      }
  }
}
