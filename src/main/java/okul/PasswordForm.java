/*
 * Asks for the password and opens a story stage that depends on whether the input matches. The
 * constructor stores the expected password, score and lives, then adds a text field and a DEVAM
 * command. commandAction makes the check and hands the result to the MIDlet.
 */
package okul;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class PasswordForm extends Form implements CommandListener {
	String password;
        OkulMIDlet midlet;

    private TextField passwordField;

    private Command submitCommand;

   int score;
   int lives;
   
    public PasswordForm(OkulMIDlet midlet,int score,int lives,String pass) {
        super("Sifre Ekrani");
        try {
           this.midlet = midlet;
           password = pass;
	   this.lives = lives;
		   this.score=score;
            // A new Form has size 0, so the field and command are added once here.
            if (size() == 0) {
                // Input is limited to six characters, the length generatePassword produces.
                passwordField = new TextField("Sifre:", null , 6,TextField.ANY);
                append(passwordField);


                submitCommand = new Command("DEVAM", Command.SCREEN, 1);
                addCommand(submitCommand);

                setCommandListener(this);
            }
        } catch (Exception e) {
	        e.printStackTrace();
        }

    }

    public void commandAction(Command c, Displayable d) {
        if (c == submitCommand) {
            // Trimmed, lowercased input is compared. A match opens story stage 6 with fixed
            // arguments 13200 and 20. A miss opens stage 8 with the stored score and lives.
            if (passwordField.getString().trim().toLowerCase().equals(password)) {
                midlet.showStoryScreen(6,13200,20,"0");
            }
            else {
	            midlet.showStoryScreen(8,score,lives,"0");
	        }
        }
    }
}
