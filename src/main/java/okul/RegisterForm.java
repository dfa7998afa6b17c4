package okul;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form that collects a user name before a score is submitted. The register command space-encodes
 * the typed name and passes it with the score to showLoginWait. An empty name shows alert -4, and
 * exit returns to the main menu in mode 1.
 */
public class RegisterForm extends Form implements CommandListener {

	private Command exitCommand;
	private Command registerCommand;
	private TextField nameField;
	OkulMIDlet midlet;

	int score;
	
	public RegisterForm(OkulMIDlet midlet, int score) {
		super("Kayit Sayfasi");
		try {
			this.midlet = midlet;
			buildForm(score);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void buildForm(int score) {
		this.score = score;
		// The form is filled and its commands added only when it is empty, so calling buildForm
		// again just refreshes score.
		if(size() == 0) {
		// Names are limited to 6 characters.
		nameField = new TextField("Kullanici Adi:", null, 6, TextField.ANY);// KAÇ
		// KARAKTERLE
		// SINIRLI
		// KALMAK
		// İSTERSEK
		// O RAKAMI
		// GİRMELİYİZ
		this.append(nameField);
		exitCommand = new Command("CIKIS", Command.BACK, 2);
		this.addCommand(exitCommand);

		registerCommand = new Command("KAYIT", Command.SCREEN, 1);
		this.addCommand(registerCommand);
		this.setCommandListener(this);
		}
		
	}

	public void commandAction(Command c, Displayable d) {
		if (c == registerCommand) {
			// Trimming strips outer spaces. Inner spaces become %20, so "ali ve" is sent as
			// "ali%20ve"; other characters are copied unencoded.
			String token = nameField.getString().trim();

			String name = "";
			if (token != null) {
				for (int i = 0; i < token.length(); i++) {
					if (token.charAt(i) == ' ')
						name = name + "%20";
					else {
						name = name + token.charAt(i);
					}
				}
			}
			System.out.println("nickname");
			// A name of only spaces trims to empty and gets the alert rather than a request.
			if (name.equals("")) {
				midlet.showAlert(-4, score);
				
			}

			else
				midlet.showLoginWait(name, score);

		} else if (c == exitCommand) {
			// Mode 1 brings the main menu back with its score-submit entry.
			midlet.showMainMenu(1, score);
		}

	}

}
