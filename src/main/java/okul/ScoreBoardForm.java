/*
 * Lists the top scores from the server as numbered lines and returns to the main menu when GERI is
 * chosen. Each Vector element is a "name:score" string split at its first ':'.
 */
package okul;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

public class ScoreBoardForm extends Form implements CommandListener {
    public Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    OkulMIDlet midlet;
    Vector scores;
    Command backCommand;
    int returnMode;
    int returnScore;

    /**
     * returnMode and returnScore are handed back to showMainMenu as mode and score when GERI is
     * chosen.
     */
    public ScoreBoardForm(OkulMIDlet midlet, Vector scores, int returnMode, int returnScore) {
        super("Top Skorlar");
        this.midlet = midlet;
        this.scores = scores;
        this.returnMode = returnMode;
        this.returnScore = returnScore;
        buildScoreList();
        backCommand = new Command("GERI", Command.BACK, 2);
        addCommand(backCommand);

        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
	        midlet.showMainMenu(returnMode, returnScore);
        }
    }

    /**
     * Each element must contain ':', because otherwise indexOf returns -1 and substring(0, -1)
     * throws. For example, "a:90" at index 0 is appended as "1. a 90 \n" between fixed header and
     * footer lines.
     */
    protected void buildScoreList() {
        String temp;

        append("TOP Skorlar\n-----------------\n");
        for (int i = 0; i < scores.size(); i++) {
	        temp = (String) scores.elementAt(i);
	        append(((i + 1) + ". " + temp.substring(0, temp.indexOf(":")) + " " + temp.substring(temp.indexOf(":") + 1) + " \n"));
        }
        append("-----------------");
    }
}
