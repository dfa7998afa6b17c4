/*
 * Entry point that owns every screen and a six-record store, and moves the player between the
 * title, story, intro, game, menu and network screens. Records 1 to 6 hold the nickname (" " means
 * unregistered), a gsm string, an id, the lock status ("0" or "1;score;lives"), a password and a
 * failure count. A network call takes three steps: a show...Wait method shows a WaitCanvas and
 * starts a five-second timer; the timer calls WaitCanvas.sendRequest; and that calls back into a
 * send method here. Each send method enqueues its request on httpSender, polls the shared response
 * field until it is no longer "BOS", shows a result, and resets the field.
 */
package okul;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

public class OkulMIDlet extends MIDlet {

    /**
     * Kept so the static exit can reach the running MIDlet.
     */
    static OkulMIDlet instance;

    ResultCanvas resultScreen; 
    Classroom game;
    StoryCanvas storyScreen; 
    IntroCanvas introScreen;
    MainMenu mainMenu;
    ResultForm alertScreen;
    ScoreBoardForm scoreBoard;
    WaitCanvas waitScreen;
    RegisterForm nameScreen;
    PasswordForm passwordScreen;
    private Timer timer;
    Display display;
    RmsStore recordStore = new RmsStore("OKULRECORD");
    /**
     * Volatile so that a value written through setResponse from another thread is seen by the
     * polling loops.
     */
    volatile String response = "BOS"; //"BOS": no response received yet

    
    HttpRequestThread httpSender = new HttpRequestThread("http://scores.example/cep/servlet/ScoreMaster2",this);

    public OkulMIDlet() {
	instance = this;
	display = Display.getDisplay(this);
	try {
	    recordStore.open();
	    // Only a fresh store is seeded. The order of the addRecord calls matches the record
	    // numbers 1 to 6 that the rest of the class reads.
	    if (recordStore.isEmpty()) {
		recordStore.addRecord(" "); //nickname
		recordStore.addRecord(""); //gsm
		recordStore.addRecord("0"); //id
		recordStore.addRecord("0"); //locked
		recordStore.addRecord(generatePassword()); //password
		recordStore.addRecord("0"); //fails
	    }
	    recordStore.close();
	}
	catch (RecordStoreException exc) {
	    System.out.println(exc.toString());
	}
    }

    /**
     *Generates a random password
     */
    public String generatePassword() {
	// Builds six characters. Each is chosen by randomInt(2): case 0 adds 48, the code of '0', to
	// get a digit, and case 1 adds 97, the code of 'a', to get a lowercase letter. Any character
	// in the listed set is drawn again.
	String password = "";
	char selectedChar = 0;
	for (int i = 0; i < 6; i++) {
	    switch (Classroom.randomInt(2)) {
	    case 0:
		do {
		    selectedChar = (char)(Classroom.randomInt(10) + 48);
		} while ( (selectedChar == '0') || (selectedChar == '1') || (selectedChar == '5'));
		break;
	    case 1:
		do {
		    selectedChar = (char)(Classroom.randomInt(26) + 97);
		} while ( (selectedChar == 'o') || (selectedChar == 'j') || (selectedChar == 'l') || (selectedChar == 'i') || (selectedChar == 'x') || (selectedChar == 'q') || (selectedChar == 'S'));
		break;
	    }
	    password += selectedChar;    
	}
	return password;
    }

    public void startApp() {
	try {
	    recordStore.open();
	    // A record 3 that still reads "0" means the lock code has not yet been copied from the
	    // separate lock-code store.
	    if (recordStore.getRecord(3).equals("0")) {
		String id=readLockCode();	
		recordStore.setRecord(3, id);
	    }

	    String gameStatu = recordStore.getRecord(4);
	    // "0" shows the plain title screen. Otherwise the status is "1;a;b": for "1;3;450", 3 and
	    // 450 become the second and third arguments. The stored password becomes the next target,
	    // so ResultCanvas goes to the story screen instead of the menu.
	    if(gameStatu.equals("0")){
	        // Status "0" opens the title screen with 0 score, 20 lives and the menu as the next
	        // target.
	        showResultScreen(0,0,20,"0");
	    }
	    else {
	   showResultScreen(0, Integer.parseInt(gameStatu.substring(2,gameStatu.lastIndexOf(';'))),
			     Integer.parseInt(gameStatu.substring(gameStatu.lastIndexOf(';')+1)),recordStore.getRecord(5));
       }
	    recordStore.close();
	}
 catch (RecordStoreException exc) { System.out.println(exc.toString()); }
}



    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Static so that any screen can quit without holding a reference to the MIDlet.
     */
    public static void exit() {
    	instance.destroyApp(true);
	instance.notifyDestroyed();
	instance = null;
    }

    public void showResultScreen(int mode, int scr, int lives, String next) {
    	resultScreen = new ResultCanvas(this, mode, scr, lives, next);
	display.setCurrent(resultScreen);
    }

    public void showMainMenu(int mode, int scr) {
    	// The previous game is released and dropped before the next screen is built, so its memory
    	// can be collected first. showStoryScreen and showIntroScreen do the same.
    	if (game != null)
    	    game.release();
	    game = null;
	    System.gc();
	    mainMenu = new MainMenu(this, mode, scr);
	    display.setCurrent(mainMenu);
	
    }

    public void showStoryScreen(int mode, int scr, int lives, String next) {
    	// Earlier screens are dropped before the story screen is built, so their memory can be
    	// collected.
    	resultScreen = null;
	    introScreen = null;
	    if (game != null)
	    game.release();
	    game = null;
	    System.gc();
        storyScreen = new StoryCanvas(this, mode, scr, lives, next);
    	display.setCurrent(storyScreen); 
    }

    public void showIntroScreen(int mode, int scr, int lives) {
    	if (game != null)
    	   game.release();
    	game = null;
    	System.gc();
    	introScreen = new IntroCanvas(this, mode, scr, lives);
    	display.setCurrent(introScreen);
    	introScreen.startAnimation();
    }

    public void showPasswordScreen(int scr, int lives,String pass) {
    	resultScreen = null;
	    storyScreen = null;
	    System.gc();
	    passwordScreen = new PasswordForm(this,scr,lives,pass);
	    display.setCurrent(passwordScreen);
    }

    /**
     * Unlike the show methods, the old game here is stopped with stopThread rather than released.
     * The new Classroom is made current before startThread is called.
     */
    public void startGame(int level, int score, int lives) {
    	if (game != null)
    	    game.stopThread();
        game = null;
        System.gc();
        game = new Classroom(this, level, score, lives);
        display.setCurrent(game);
        game.startThread();
    }

    /**
     * Level 1 clears the lock: the status goes back to "0", a new password is made, and the
     * failure count is reset. For other levels the count in record 6 rises by one per call, and
     * once it already reads "2" the same reset runs instead, so the count goes 0, 1, 2, then
     * resets.
     */
    public void onLevelEnd(int level, int score, int lives) {
    	try {
    	    recordStore.open();	
    	    if (level == 1) {
                recordStore.setRecord(4,"0"); 
                recordStore.setRecord(5,generatePassword()); 
                recordStore.setRecord(6,"0");
    	    }
	        else {
                if (recordStore.getRecord(6).equals("2")) {
    	            recordStore.setRecord(4,"0"); 
                    recordStore.setRecord(5,generatePassword()); 
                    recordStore.setRecord(6,"0");
                }
    	        else {
        		    int failures = Integer.parseInt(recordStore.getRecord(6));
	        	    failures++;
	        	    recordStore.setRecord(6, failures+ "");		
	            }
    	    }
            recordStore.close();
	    }
        catch (RecordStoreException exc) { System.out.println(exc.toString()); }

    	// Level 1 passes the real score and lives to story stage 2. Every other level opens stage
    	// 0 with 0 and 20.
    	if (level == 1)
            showStoryScreen(2, score, lives,"0");
        else {
	        showStoryScreen(0, 0, 20,"0");
        }
    }

    /**
     * Any status other than "0" counts as locked. A read error counts as unlocked.
     */
    public boolean isLocked() {
    	boolean locked = false;
    	try {
    	    recordStore.open();
	        if (!recordStore.getRecord(4).equals("0")) 
                locked = true;
    	    recordStore.close();
	    }
        catch (RecordStoreException exc) { return false; }
    	return locked;
    }

    /**
     * Any earlier timer is cancelled first, so only one wait timer is ever pending. The task
     * cancels its own timer and runs sendRequest on the timer thread, so the blocking polling
     * loops below run there rather than on the display thread.
     */
    public void startWaitTimer() {
    	if (timer != null ) {
	        timer.cancel();
	    }
	    timer = new Timer();
	    TimerTask timerTask = new TimerTask() {
		    private final OkulMIDlet midlet;
		    {
		        midlet = OkulMIDlet.this;
	        }

		    public void run() {
		        midlet.timer.cancel();
		        midlet.waitScreen.sendRequest();
	        }
	    };
	    timer.schedule(timerTask, 5000);
    }

	/**
	 * Returns record 1 of the "rms_lockCode" store, or "0" when that store can't be read.
	 */
	public String readLockCode() {
		RmsStore rms = null;
		String lockCode = new String("0");
		try {
		    rms = new RmsStore("rms_lockCode");
            rms.open();
		    lockCode = rms.getRecord(1);
            rms.close();
		    rms = null;
    	}
        catch (RecordStoreException exc) {
		    System.out.println("it can't get id values in db" + "\nError: " + exc.toString());
		    try {
		        rms.close();
		    } catch (RecordStoreException e) {
		    }
	    }
	    return lockCode;
	}

    public void showWaitScreen(String data, int mode, int scr) {
        waitScreen = new WaitCanvas(this, mode, data, scr);
    	display.setCurrent(waitScreen);
        startWaitTimer();
    }

    /**
     * The request is sent as given. A reply of "false", which sendHttpRequest also sets when
     * enqueue fails, shows the alert with mode - 10. An empty reply changes no screen. Any other
     * reply becomes a score list.
     */
    public void showTopScores(String request, int mode, int scr) {

   Vector topScores = new Vector();

 sendHttpRequest(request);
// Checks every five seconds and returns only once another thread has changed response.
while(response.equals("BOS")){
 try{Thread.sleep(5000);  } catch(InterruptedException ie) { 
		      		 }
	 	    }
 System.out.println(response);

 if(response.equals("false")){
  
    if(alertScreen == null){
        alertScreen = new ResultForm(this," ",scr,mode-10);
      }
    else{
        alertScreen.setResult(" ",scr,mode-10);
      }
	 display.setCurrent(alertScreen);
        }
        else{
            if(response.equals("")){
                
            }
            else{
                // Splits the reply at each ';'. For example, "a:90;b:80" adds "a:90" and then,
                // after the loop, the remaining "b:80".
                while(response.indexOf(";") != -1){
                                String temp = response.substring(0,response.indexOf(";"));
                                response =response.substring(response.indexOf(";")+1);
                                topScores.addElement(temp);
                                    }
                    topScores.addElement(response);
                    scoreBoard = new ScoreBoardForm(this,topScores,mode,scr);
                    display.setCurrent(scoreBoard);
                }

	        }

	// Resetting to "BOS" makes the next request poll again instead of reading this reply.
	response="BOS";
    }

    public void showBonusWait(int scr,int lives) {
        waitScreen = new WaitCanvas(this, 300, lives + "", scr);
        display.setCurrent(waitScreen);
        startWaitTimer();
    }

    public void sendBonusRequest(int scr,int lives) {


    try{
              recordStore.open();	
    String gsm = recordStore.getRecord(2);
    String pass = recordStore.getRecord(5);
    System.out.println(gsm);
    recordStore.close();

    // The stored gsm and password are sent as they are, without encodeParam.
    String request = "command="+"bonus"+"&game="+"OKUL"+"&gsm="+gsm+"&password="+pass+"&model=n";


    sendHttpRequest(request);

    while(response.equals("BOS")){
 try{Thread.sleep(5000);  } catch(InterruptedException ie) { 
		      		 }
		    }
	


    System.out.println("responseStr="+response);
	 // Only a reply starting with "OK;" counts. The status becomes "1;<scr>;<lives>", which locks
	 // the game and is parsed again by startApp, and the text after the first ';' replaces the
	 // stored gsm. Any other reply shows alert mode -3.
	 if(response.startsWith("OK;")){
         recordStore.open();	
         recordStore.setRecord(4, "1;"+scr+";"+lives);
         recordStore.setRecord(2,response.substring(response.indexOf(";")+1));
         recordStore.close();
         showStoryScreen(4, scr,lives,"0");
      }
else{
     if(alertScreen == null){
        alertScreen = new ResultForm(this,"",scr,-3);
      }
    else{
        alertScreen.setResult("",scr,-3);
      }
	 display.setCurrent(alertScreen);
   }

 response="BOS";

}
catch(Exception ex){ System.out.println("SendBonusRequest catched exception:" + ex.toString());}
    }

    public void showLoginWait(String data, int scr) {
   waitScreen = new WaitCanvas(this, 100, data, scr);
   display.setCurrent(waitScreen);
   startWaitTimer();

}  

    /**
     * A reply of "ERROR" shows alert mode 0. A reply starting "OK;" stores the nickname and the
     * text after the first ';' as the gsm, then shows mode 1. Any other reply shows mode -9.
     */
    public void sendLoginRequest(String nickname,int score) {
    try{ 
    recordStore.open();	
    String gsm = recordStore.getRecord(2);
    String bankId = recordStore.getRecord(3);
    recordStore.close();

    // Only the typed nickname passes through encodeParam. The gsm and id go in as stored.
    String request = "command="+"login"+"&game="+"OKUL"+"&nickname="+encodeParam(nickname)+"&gsm="+gsm+"&score="+String.valueOf(score)+"&id="+bankId+"&model=n";
    sendHttpRequest(request);



    while(response.equals("BOS")){
 try{Thread.sleep(5000);  } catch(InterruptedException ie) { 
		      		 }
		    }
	
     System.out.println("responseStr="+response);

if(response.equals("ERROR")){

     if(alertScreen == null){
        alertScreen = new ResultForm(this,nickname,score,0);
      }
    else{
        alertScreen.setResult(nickname,score,0);
      }
	 display.setCurrent(alertScreen);
 
}
else if(response.startsWith("OK;")){
   recordStore.open();	
   recordStore.setRecord(1, nickname);
   recordStore.setRecord(2, response.substring(response.indexOf(";")+1));
    recordStore.close();

        if(alertScreen == null){
        alertScreen = new ResultForm(this,nickname,score,1);
      }
    else{
        alertScreen.setResult(nickname,score,1);
      }
	 display.setCurrent(alertScreen);
  
}
else {
        if(alertScreen == null){
        alertScreen = new ResultForm(this,nickname,score,-9);
      }
    else{
        alertScreen.setResult(nickname,score,-9);
      }
	 display.setCurrent(alertScreen);
     }

response="BOS";

}
catch(RecordStoreException ex){ System.out.println("SendLoginRequest catched exception:" + ex.toString());}
    }

    /**
     * An IOException from enqueue becomes the reply "false", which is not "BOS", so the caller's
     * polling loop ends at once.
     */
    public void sendHttpRequest(String data) {
        try{
httpSender.enqueue(data);       
}
catch(IOException ex){
setResponse("false");
}
    }

    public void showNameScreen() {
  	display.setCurrent(nameScreen);
 }

    /**
     * A nickname of " ", the seeded value, means the player is not registered, so the RegisterForm
     * is shown, reused through buildForm when it already exists. Otherwise an update request
     * starts through a wait screen in mode 200.
     */
    public void checkRegistration(int score) {
    try{ 
	    recordStore.open();
	    String nickname = recordStore.getRecord(1);
	    if(nickname.equals(" ")){

		if(nameScreen == null){
		    nameScreen = new RegisterForm(this,score);
		}
		else{
		    nameScreen.buildForm(score);
		}

		display.setCurrent(nameScreen);
    	    }
	    else{
		recordStore.getRecord(2);
		waitScreen = new WaitCanvas(this, 200, nickname, score);
		display.setCurrent(waitScreen);
		startWaitTimer();
	    }

	    recordStore.close();
    }
    catch(RecordStoreException exc){
		    System.out.println(exc.toString());
		}
    }

    /**
     * Works like sendLoginRequest but stores nothing. Only a reply starting "OK;" shows mode 1,
     * and every other reply shows mode -9.
     */
    public void sendUpdateRequest(String nickname,int score) {
    try{ 

    recordStore.open();
    String gsm = recordStore.getRecord(2);
    String bankId = recordStore.getRecord(3);
    recordStore.close();

    String request ="command="+"update"+"&game="+"OKUL"+"&nickname="+encodeParam(nickname)+"&gsm="+gsm+"&score="+score+"&id="+bankId+"&model=n";
    sendHttpRequest(request);	 

    while(response.equals("BOS")){
 try{Thread.sleep(5000);  } catch(InterruptedException ie) { 
		      		 }
		    }
	

    System.out.println("responseStr="+response);

    if(response.startsWith("OK;")){
         if(alertScreen == null){
        alertScreen = new ResultForm(this,nickname,score,1);
      }
    else{
        alertScreen.setResult(nickname,score,1);
      }
	 display.setCurrent(alertScreen);
 
}
else{
        if(alertScreen == null){
        alertScreen = new ResultForm(this,nickname,score,-9);
      }
    else{
        alertScreen.setResult(nickname,score,-9);
      }
	 display.setCurrent(alertScreen);
}
      

   response="BOS";
    }
   catch(RecordStoreException exc){
		    System.out.println(exc.toString());
		}
   }
     
    /**
     * Shows the alert with an empty message and mode + 2.
     */
    public void showAlert(int mode,int scr) {
    String message = "";

     if(alertScreen == null){
        alertScreen = new ResultForm(this,message,scr,mode+2);
      }
    else{
        alertScreen.setResult(message,scr,mode+2);
      }
    display.setCurrent(alertScreen);
    }

  public void setResponse(String response){
  this.response = response;
 } 

    /**
     * ASCII letters and digits, the marks - _ . * and any char at 0x80 or above pass through
     * unchanged. Every other char becomes % plus two hex digits: a space (0x20) gives %20 and '&'
     * (0x26) gives %26.
     */
    private static String encodeParam(String value) {
        String hex = "0123456789ABCDEF";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= 0x80 || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                sb.append(c);
            } else {
                sb.append('%');
                sb.append(hex.charAt((c >> 4) & 0xF));
                sb.append(hex.charAt(c & 0xF));
            }
        }
        return sb.toString();
    }
}
