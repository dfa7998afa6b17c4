/*
 * Shows a fixed waiting message while a network request is pending. When the timer from
 * startWaitTimer fires, it passes the stored data and value to the OkulMIDlet send method that
 * matches the mode.
 */
package okul;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class WaitCanvas extends FullCanvas { 
    OkulMIDlet midlet;
    String data = null;
    int mode;
    int value;

    public WaitCanvas(OkulMIDlet midlet, int mode, String data, int value) {
    	try {
	    this.midlet = midlet;
	    this.mode = mode;
	    this.data = data;
	    this.value = value;
    	} 
    	catch (Exception e) {} 
    }
  
  protected void paint(Graphics g) {
      g.setColor(0x226622);
      g.fillRect(0, 0, 128, 128);
      g.setColor(0x66ff00);
      g.setFont(StoryCanvas.boldFont);
      g.drawString("Beklemek erdemdir.", 5, 44, Graphics.LEFT | Graphics.TOP );
      g.drawString("Sabirli ol ve bekle.", 5, 57, Graphics.LEFT | Graphics.TOP );
  }

    /**
     * Mode 100 is a login, 200 an update, and 300 a bonus, where data holds the lives as text and
     * value the score. Any other mode is a top-scores request in which data is the request string
     * and mode is passed on.
     */
    public void sendRequest() { 
	if(mode == 100){
	  midlet.sendLoginRequest(data,value);
        }
	else if(mode == 200){
  	  midlet.sendUpdateRequest(data,value);
        }
        else if(mode == 300){
	  midlet.sendBonusRequest(value,Integer.parseInt(data));
        }
	else
	  	midlet.showTopScores(data,mode,value);
    }


}
