/*
 * Shows one text message on a form, chosen by an integer status. Its GERI back command sends the
 * player to name entry or to the main menu with the stored score. The constructor and setResult
 * store the values and call buildMessage, and commandAction later reads the same status field.
 */
package okul;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class ResultForm extends Form implements CommandListener {

	OkulMIDlet midlet;
	
	int score;
	String userName;
	int status;
	
	Command backCommand;

	/**
	 * Fields are assigned before buildMessage because it reads status and userName. Any exception
	 * is printed and swallowed, so the form may be left without GERI or its listener.
	 */
	public ResultForm(OkulMIDlet midlet, String userName, int score, int status) {
		super("Bilgi Ekrani");
		try {
			this.midlet = midlet;	
			this.userName = userName;
			this.score = score;
			this.status = status;
			
			buildMessage();
			
			backCommand = new Command("GERI", Command.BACK, 2);
			this.addCommand(backCommand);
	        this.setCommandListener(this);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	public void commandAction(Command c, Displayable d) {

		if (c == backCommand) {
			
			// 1 and 2 go to menu 1 and 0; above 2, status minus 2; 0 and -2 go to name entry; -3
			// to menu 0; -8 and below, status plus 10. Any other value makes GERI do nothing.
			if (status == 1) 
				midlet.showMainMenu(1, score); 
			else
				if (status == 2) 
					midlet.showMainMenu(0, score); 
			else
				if (status > 2) {
					// The field itself changes, so a second GERI press uses the reduced value:
					// status 5 goes to menu 3, then 3 goes to menu 1.
					status = status - 2;
					midlet.showMainMenu(status, score);
				}
			else
				if ((status == -2) || (status == 0))
					midlet.showNameScreen();
			else
				if (status == -3)
					midlet.showMainMenu(0, score);
			else
				if (status <= -8) {
					// Also changes the field: -9 becomes 1 and -10 becomes 0.
					status += 10;					
					midlet.showMainMenu(status, score);
				}
		}
	}
	
	/**
	 * Reuses this form for a new result; the text only changes through buildMessage.
	 */
	public void setResult(String userName, int score, int status) {
		this.userName = userName;
		this.score = score;
		this.status = status;
		buildMessage();
	}
	
	public void buildMessage() {
		// Only this method appends, so the form holds at most one item and deleting index 0 clears
		// the old message.
		if (this.size() > 0) 
			this.delete(0);
			
		// Statuses -3 and -8 or below share one message. Any other value not listed, such as 2, 3
		// or -1, falls through to the long help text.
		if (status == 1) 
			this.append(userName + " kullanici adi ile skorunuz kaydedilmistir.");
				else
			if (status == 0) 
				this.append(userName + " kullanici adi mevcuttur.Baska bir ad seciniz.");
			else
			if (status == -2) 
				this.append("Bilgilerizi tam giriniz.");	
			else
			if (status == -3) 
				this.append("Network hatasi. Daha sonra tekrar deneyiniz.");				
			else
			if (status <= -8) 
				this.append("Network hatasi. Daha sonra tekrar deneyiniz.");				
			else        
			this.append("Copyright 2004 Example Games. Tum haklari saklidir.\nG\u00f6kalp ruhu kendisi ile alay eden arkadaslarindan \u00f6c almak istemektedir. Bunun icin de senin yardimina ihtiyaci var. Ona istedigi objeleri en kisa surede getirmelisin ki amacina ulassin. Objeleri okulun karanlik ve engellerle dolu koridorlarinda arayacaksin. Her koridorun sonunda seni 3 kapi bekleyecek. Tercih sana kalmis. Sansli isen actigin kapi seni s\u00fcrpriz odasina g\u00f6t\u00fcr\u00fcr. Oyunu g\u00fcc\u00fcn oldugu s\u00fcrece oynayabilirsin. Engellere her carpisinda g\u00fcc\u00fcn azalir. Bazi engellerden ziplayarak kurtulabilirsin. G\u00f6kalp'in yazmis oldugu mektuplar ise sana g\u00fcc kazandirir. Objeleri ne kadar kisa s\u00fcrede bulursan o kadar cok puan alirsin. Saga hareket etmek icin 6, sola hareket etmek icin 4 tusunu kullan. 2 ye basarak harekete gecer, 8 e basarak durabilirsin. Ziplamak icin 5 e basman gerekir. ");
	}
	
}
