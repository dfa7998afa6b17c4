package okul;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Startup gate for the game: it extends OkulMIDlet and calls super.startApp only once the
 * rms_isUnlock record store holds "true". Otherwise it generates and saves a numeric lock code and
 * shows a form. There the user can request a code through a connect object or type one in, which
 * is checked against the lock code arithmetically. rms_isUnlock holds "true", "Connect" or
 * "NotConnect", and rms_lockCode holds the lock code. proccessMsg applies a result string from the
 * connection step.
 */
public class lock_gprs extends OkulMIDlet implements CommandListener {
	public static Display m_display;
	private Form fmMain;

	private Command cmdExit;
	private Command cmdUnlock;
	private Command cmdConnect;
	private TextField tfUnlockKey;

	private static final String CONST_LOCKID = "400";
	private static final String CONST_APPNAME = "Okul";
	private static final String CONST_SERVICE_NUMBER = "3846";

	private static String lockCode;
	private static String generatedLockCode;
	private static String unlockCode;
	private static String rms_isUnlock = "rms_isUnlock";
	private static String rms_lockCode = "rms_lockCode";

	/**
	 * Store most recently opened by openRecStore; writeRecord closes it after writing, while
	 * readRecord closes it only when it has no records.
	 */
	private RecordStore rs;
	/**
	 * Set once the game is started; after that commandAction ignores every command on the lock
	 * form.
	 */
	private boolean unlock = false;
	private int digit;

	private void initScreen() {
		
		m_display = Display.getDisplay(this);

		fmMain = new Form(" ZIRVE EGLENCE ");

		cmdExit = new Command("CIKIS", Command.EXIT, 0);
		fmMain.addCommand(cmdExit);
		fmMain.setCommandListener(this);
		m_display.setCurrent(fmMain);

	}

	/**
	 * Turns the last three digits into a key that shifts each leading digit, then appends a
	 * digit-sum check digit. Example "400123": text "400" and val1 3, val2 2, val3 1 give
	 * "3523123". The last character is dropped to get "352312", whose digit sum 16 gives check
	 * digit 6, so the result is "3523126". A parse error returns whatever was built so far,
	 * possibly "".
	 */
	private String convertCode(String number) {
		int a, b, c, num, val1, val2, val3;
		String code = "";
		String text;
		try {
			text = number.substring(0, number.length() - 3);
			number = number.substring(number.length() - 3);
			val1 = Integer.parseInt(number.substring(number.length() - 1));
			val2 = Integer.parseInt(number.substring(number.length() - 2,
					number.length() - 1));
			val3 = Integer.parseInt(number.substring(number.length() - 3,
					number.length() - 2));

			if (text.length() == 1) {
				a = Integer.parseInt(text);
				a = (a + val1) % 10;
				code += val1 + "" + a + number;
			} else if (text.length() == 2) {
				a = Integer.parseInt(text.substring(0, 1));
				b = Integer.parseInt(text.substring(1));
				a = (a + val2) % 10;
				b = (b + val1) % 10;
				code += val1 + "" + a + "" + b + number;
			} else if (text.length() == 3) {
				a = Integer.parseInt(text.substring(0, 1));
				b = Integer.parseInt(text.substring(1, 2));
				c = Integer.parseInt(text.substring(2));

				a = (a + val3) % 10;
				b = (b + val2) % 10;
				c = (c + val1) % 10;
				code += val1 + "" + a + "" + b + "" + c + number;
			} // if

			// Dropping the last character and appending the digit sum mod 10 makes the final digit
			// depend on all the others.
			code = code.substring(0, code.length() - 1);
			num = 0;
			for (int i = 0; i < code.length(); i++) {
				num += Integer.parseInt("" + code.charAt(i));
			} // for i

			num = num % 10;
			code += num;

		} catch (Exception e) {
		}
		return code;
	}

	/**
	 * Accepts the key only when it parses as an int equal to (lockCode × 10421 + 1) mod 10^n,
	 * where n is the lock code's length; any parse error means rejection.
	 */
	private boolean checkUnlockCode(String key) {
		boolean flag;
		int unlockKey = 0;
		try {
			unlockKey = Integer.parseInt(key);
			String number = lockCode;
			int x = number.length();
			int number2 = 1;
			for (int i = 0; i < x; i++) {
				number2 *= 10;
			} // for i

			if ((((Long.parseLong(number) * 10421) + 1) % number2) == unlockKey)
				flag = true;
			else
				flag = false;
		} catch (Exception e) {
			flag = false;
		}

		return flag;
	}

	private void proccess() {
		try {

			openRecStore(rms_isUnlock);
			// readRecord returns "" for an empty store, so a first launch falls into the lock
			// branch.
			String isUnlock = readRecord();

			if (isUnlock.equals("true")) {
				unlock = true;
				super.startApp();
			} // if
			else {
				initScreen();
				openRecStore(rms_lockCode);
				lockCode = readRecord();

				// A stored "Connect" state with a saved code reopens the code-entry screen with
				// that same code instead of generating a new one.
				if (isUnlock.equals("Connect") && lockCode.length() > 0) {
					buildScreen(false);
				} else {
					try {
						openRecStore(rms_isUnlock);
						writeRecord("NotConnect");
					} catch (Exception e) {
					}
					// Lock code is "400" plus the last three digits of the current time in
					// milliseconds, passed through convertCode; for example "400123" becomes
					// "3523126".
					lockCode = CONST_LOCKID + getMilliSecond(3);
					lockCode = convertCode(lockCode);
					try {
						openRecStore(rms_lockCode);
						writeRecord(lockCode);
					} catch (Exception e) {
					}

					// build screen
					while (fmMain.size() > 0)
						fmMain.delete(0);

					fmMain.append(CONST_APPNAME);
					cmdConnect = new Command("DEVAM", Command.SCREEN, 1);

					fmMain
							.append("Hosgeldiniz.");
					fmMain
							.append("\nOyununuz, Zirve Eglence Kilidi ile korunmaktadir. Satin almak icin lutfen DEVAM a tiklayin.");
					fmMain.append("\nDetayli bilgi: www.zirveeglence.example");

					fmMain.addCommand(cmdExit);
					fmMain.addCommand(cmdConnect);

				} // else
			} // else
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Returns the last size digits of the epoch time in milliseconds, for example "123" from a
	 * time ending in 98123 with size 3.
	 */
	private String getMilliSecond(int size) {
		String sMilliSecond = "";
		Date d = new Date();
		sMilliSecond = Long.toString(d.getTime());
		sMilliSecond = sMilliSecond.substring(sMilliSecond.length() - size);
		return sMilliSecond;
	}

	private void buildConnectingScreen() {
		// build screen
		while (fmMain.size() > 0)
			fmMain.delete(0);

		fmMain.append(CONST_APPNAME);
		fmMain.append("\nOyununuzun kurulum islemleri gerceklestiriliyor.\n");
		fmMain.append("\nLutfen bekleyin...");

	}

	/**
	 * Each rebuild creates new Command objects, so the previous ones are removed first; otherwise
	 * the form would collect duplicate commands.
	 */
	private void buildScreen(boolean isError) {
		// build screen
		while (fmMain.size() > 0)
			fmMain.delete(0);
		try {
			fmMain.removeCommand(cmdUnlock);
		} catch (Exception e) {
		}

		try {
			fmMain.removeCommand(cmdConnect);
		} catch (Exception e) {
		}

		try {
			fmMain.removeCommand(cmdExit);
		} catch (Exception e) {
		}
		if (isError) {
			fmMain.append("Hatali Sifre!\nLutfen tekrar deneyin.\n");
			cmdUnlock = new Command("Tekrar dene", Command.SCREEN, 0);
		} // if

		else {
			
			fmMain
					.append("Sifreniz, oyunun ucretlendirilecegi SMS ile size ulastirilacaktir. Lutfen sifrenizi girerek islemlerinizi tamamlayin.");
			cmdUnlock = new Command("Devam", Command.SCREEN, 0);
		} // else
		// Numeric-only field holding up to 10 digits, compared later by checkUnlockCode.
		tfUnlockKey = new TextField("Sifre : ", "", 10, TextField.NUMERIC);
		fmMain.append(tfUnlockKey);

		cmdConnect = new Command("Yeni sifre al", Command.SCREEN, 1);

		cmdExit = new Command("CIKIS", Command.SCREEN, 2);

		fmMain.addCommand(cmdUnlock);
		fmMain.addCommand(cmdConnect);

		fmMain.addCommand(cmdExit);

	}
	//msg fetching
	public void proccessMsg(String smsType) {
		// "true" stores the unlock and starts the game. "false" stores "Connect" and shows code
		// entry. Any other value stores "NotConnect" and shows the error screen, so the next
		// launch generates a new lock code.
		if (smsType.equals("true")) {

			try {
				openRecStore(rms_isUnlock);
				writeRecord("true");
			} catch (Exception e) {
			}
			unlock = true;
			try {
				super.startApp();
			} catch (Exception e) {
			}

		} else if (smsType.equals("false")){
			
			try {
				openRecStore(rms_isUnlock);
				writeRecord("Connect");
			} catch (Exception e) {
			}
			buildScreen(false);
			
		}
		else {
			try {
				openRecStore(rms_isUnlock);
				writeRecord("NotConnect");
			} catch (Exception e) {
			}
			errorScreen();
		}
	}

	public void startApp() {
		proccess();

	}

	public void pauseApp() {
		try {

			super.pauseApp();
		} catch (Exception e) {
		}

	}

	public void destroyApp(boolean x) {

		try {
			super.destroyApp(x);
		} catch (Exception e) {
		}
	}

	public void exitMidlet() {
		destroyApp(true);
		notifyDestroyed();

	}

	public void commandAction(Command cmd, Displayable screen) {
		// Once the game is running, commands reaching this listener are ignored.
		if (unlock)
			return;
		if (cmd == cmdExit) {
			exitMidlet();
		} // if

		else if (cmd == cmdUnlock) {

			unlockCode = tfUnlockKey.getString();

			if (checkUnlockCode(unlockCode)) {
				try {
					openRecStore(rms_isUnlock);
					writeRecord("true");
				} catch (Exception e) {
				}
				unlock = true;
				try {
					super.startApp();
				} catch (Exception e) {
				}

			} // if
			else
				buildScreen(true);

		} // else if
		else if (cmd == cmdConnect) {
			buildConnectingScreen();
			// Shows the waiting text, then hands the current lock code to a new connect object.
			new connect(this, lockCode);

		}
	} // perform action

	public void errorScreen() {
		// build screen
		while (fmMain.size() > 0)
			fmMain.delete(0);

		fmMain.append(CONST_APPNAME);
		fmMain.append("\nBaglanti Hatasi!\n");
		fmMain.append("\nGPRS baglanti ve ayarlarinizi kontrol ederek tekrar deneyin.");

		try {
			fmMain.removeCommand(cmdConnect);
		} catch (Exception e) {
		}
		// The retry command is assigned back to cmdConnect, so commandAction routes it through the
		// same connect branch.
		cmdConnect = new Command("Tekrar dene", Command.SCREEN, 1);
		fmMain.addCommand(cmdConnect);

	}

	private void openRecStore(String record) {
		try {
			rs = RecordStore.openRecordStore(record, true);
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Overwrites record 1 when the store has any record, otherwise adds one. The store is then
	 * always closed, so every write needs its own openRecStore call first, as each caller does.
	 */
	private boolean writeRecord(String data) throws Exception {
		boolean flag = true;
		byte readBytes[] = null;
		readBytes = data.getBytes();
		if (rs.getNumRecords() > 0)
			rs.setRecord(1, readBytes, 0, readBytes.length);
		else
			rs.addRecord(readBytes, 0, readBytes.length);
		closeRecords();
		return flag;
	}

	/**
	 * Concatenates every record in id order. Each record is read into a 100-byte buffer, so longer
	 * records make getRecord throw.
	 */
	private String readRecord() throws Exception {
		String text = "";
		byte bytes[] = new byte[100];
		int length = 0;
		if (rs.getNumRecords() > 0) {
			for (int i = 1; i <= rs.getNumRecords(); i++) {
				length = rs.getRecord(i, bytes, 0);
				text += new String(bytes, 0, length);
			}
			return text;
		} // if
		else {
			closeRecords();
			return text;
		}
	}

	private void closeRecords() {
		try {
			rs.closeRecordStore();
		} catch (Exception e) {
			;
		}
	}

}
