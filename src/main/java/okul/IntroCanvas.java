package okul;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays a short full-screen transition picked by type (0, 1 or 2), then opens the story screen for
 * the next stage with score and lives carried over. startAnimation spawns a thread whose run loop
 * bumps frame, repaints synchronously and paces itself to frameDelay. paint draws according to
 * frame and sets finished at frame 75. Once finished is seen, the loop releases the thread, drops
 * both images and calls midlet.showStoryScreen(type + 1, score, lives, "0").
 */
public class IntroCanvas extends FullCanvas implements Runnable {

	private Image frontImage;
	private Image backImage;
	private OkulMIDlet midlet;
	boolean finished = false;
	private volatile Thread animThread = null;

	/**
	 * Minimum milliseconds per loop pass; run waits only for whatever part of it the pass did not
	 * use.
	 */
	int frameDelay = 12;
	int frame = 0;
	int type;
	int score;
	int lives;

	public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, Font.SIZE_SMALL);

	public IntroCanvas(OkulMIDlet midlet, int type, int score, int lives) {
		try {
			this.midlet = midlet;

			this.type = type;
			this.score = score;
			this.lives = lives;

			// Any other type leaves both images null, so paint draws only the black background and
			// finished is never set.
			if (type == 0) {
				frontImage = Image.createImage("/images/ayna1.png");
				backImage = Image.createImage("/images/ayna2.png");

			}

			else if (type == 1) {
				frontImage = Image.createImage("/images/ceptel1.png");
				backImage = Image.createImage("/images/ceptel2.png");
			}

			else if (type == 2) {
				frontImage = Image.createImage("/images/oss1.png");
				backImage = Image.createImage("/images/oss2.png");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void paint(Graphics g) {
		g.setColor(0);
		// Everything in this canvas assumes a fixed 128x128 screen.
		g.fillRect(0, 0, 128, 128);

		if (type == 0) {
			// Anchor 10 is Graphics.RIGHT | Graphics.VCENTER; anchor 20 below is Graphics.TOP |
			// Graphics.LEFT.
			g.drawImage(frontImage, 128 - 42, 128 - 65, 10);

			if (frame <= 30) {
				// Frames 1-30 draw backImage at x -10 inside the 40x45 clip window. Frames 31-75
				// draw it at the window's own corner. The clip is reset afterwards so later
				// drawing is not cut.
				g.setClip(32, 26, 40, 45);
				g.drawImage(backImage, -10, 26, 20);
			} else if (frame <= 75) {
				g.setClip(32, 26, 40, 45);
				g.drawImage(backImage, 32, 26, 20);
				// finished is set exactly at frame 75; past 75 no branch draws anything but black.
				if (frame == 75)
					finished = true;
			}
			g.setClip(0, 0, 128, 128);

		} else if (type == 1) {
			if (frame <= 30)
				g.drawImage(frontImage, 128, 64, 10);
			else if (frame <= 75) {
				g.drawImage(backImage, 128, 64, 10);
				if (frame == 75)
					finished = true;
			}

		}

		else if (type == 2) {
			if (frame <= 30) {
				g.drawImage(frontImage, 128 - 64, 108, 33);
			} else if (frame <= 75) {
				g.drawImage(frontImage, 128 - 64, 108, 33);
				g.drawImage(backImage, 53, 52, 20);
				if (frame == 75)
					finished = true;
			}
		}
	}

	synchronized void startAnimation() {

		animThread = new Thread(this);
		animThread.start();
	}

	/**
	 * Clearing animThread ends the run loop at its next condition check, because the loop only
	 * continues while it is the current animThread.
	 */
	synchronized void stopAnimation() {
		// and signal animThread to release itself...
		System.gc();
		animThread = null;
	}

	@Override
	public void keyPressed(int keyCode) {

	}

	public void run() {
		Thread me = Thread.currentThread();

		try {
			while (me == animThread) {
				long t = System.currentTimeMillis();

				frame++;

				// update down here
				this.repaint(0, 0, 128, 128);
				// serviceRepaints makes paint run before finished is tested, since paint is what
				// sets it.
				this.serviceRepaints();

				if (finished) {
					stopAnimation();
					frontImage = null;
					backImage = null;
					System.gc();
					// Called on the animation thread after stopAnimation, so this loop exits on
					// its next check.
					midlet.showStoryScreen(type + 1, score, lives, "0");
				}

				// wait down here
				t = System.currentTimeMillis() - t;
				if (t < frameDelay) {
					synchronized (this) {
						// A timed wait is used as a sleep; it must hold this object's lock to call
						// wait.
						wait(frameDelay - t);
					}
				}
			}
		} catch (InterruptedException ie) {
			System.out.println(ie.toString());
		}
	}

}
