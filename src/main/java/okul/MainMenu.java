package okul;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Implicit list that serves as the game's main menu. Selecting an entry dispatches to an
 * OkulMIDlet screen by comparing the entry's text. mode, taken from the uyemi argument, decides
 * whether the score-submit entry is shown. mode and score are passed on to later screens so they
 * can rebuild this menu.
 */
public class MainMenu extends List implements CommandListener {

	OkulMIDlet midlet;

	private Command exitCommand;
	private Command okCommand;
	private int mode;
	private int score;

	public MainMenu(OkulMIDlet midlet, int uyemi, int score) {
		super("Okul (Hayal Et)", List.IMPLICIT);
		try {
			this.midlet = midlet;
			this.mode = uyemi;
			this.score = score;
			buildMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void buildMenu() throws Exception {
		this.append("Yeni Oyun", null);
		// Only mode 1 adds "Skor Gonder", which shifts later indices; commandAction therefore
		// matches by text rather than index.
		if (mode == 1) {
			this.append("Skor Gonder", null);

		}
		this.append("En Iyiler Listesi", null);
		this.append("Yardim", null);
		exitCommand = new Command("CIKIS", Command.BACK, 1);
		okCommand = new Command("TAMAM", Command.SCREEN, 1);
		addCommand(exitCommand);
		addCommand(okCommand);
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			OkulMIDlet.exit();

		} else {
			// In an IMPLICIT list, choosing an item fires List.SELECT_COMMAND, which is not
			// exitCommand, so it is handled here just like okCommand.
			String selected = this.getString(this.getSelectedIndex());
			if (selected.equals("Yeni Oyun")) {
				// Starts the story at stage 0 with score 0 and 20 lives, matching the stage,
				// score, lives order IntroCanvas uses.
				midlet.showStoryScreen(0, 0, 20, "0");
			} else if (selected.equals("En Iyiler Listesi")) {
				midlet.showWaitScreen("command=top10&game=OKUL", mode, score);
			} else if (selected.equals("Skor Gonder")) {
				midlet.checkRegistration(score);
			} else if (selected.equals("Yardim")) {
				midlet.showAlert(mode, score);
			}
		}
	}

}
