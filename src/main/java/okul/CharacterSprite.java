package okul;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the player figure and moves it across the Classroom canvas. setState maps a game action to
 * a state, and for left or right it shifts the shared canvas.playerX. draw then picks a pose from
 * state, canvas.spawnEnabled and a four-step frame counter. Position, spawnEnabled, duckOffset and
 * animTick all live on the canvas, so this class only reads and writes that shared state.
 */
public class CharacterSprite {

    Image characterImage;
    Image starImage;
    /**
     * State values set here: 0 idle or down, 1 up, 2 left, 3 right, 4 fire, and 5 for key 14; draw
     * reads only state 4 directly.
     */
    int state = 0;
    Classroom canvas;
    int frame;

    /**
     * If either image fails to load, the error is only printed and the image fields stay null.
     */
    public CharacterSprite(Classroom gameCanvas) {
        try {
            canvas = gameCanvas;

            characterImage = Image.createImage("/images/gokalp.png");
            starImage = Image.createImage("/images/yildiz.png");
        } catch (Exception e) {
            System.out.println("Image not found in GameCanvas");
        }
    }

    public void setState(int key) {
        switch (key) {
            case 0:
                state = 0;
                break;
            case Canvas.UP:
                state = 1;
                // UP sets spawnEnabled to 10, which switches draw into the stepping cycle and also
                // becomes the step size in moveLeft/moveRight; DOWN puts it back to 0.
                canvas.spawnEnabled = 10;
                break;
            case Canvas.LEFT:
                state = 2;
                moveLeft();
                break;
            case Canvas.RIGHT:
                state = 3;
                moveRight();
                break;
            case Canvas.DOWN:
                state = 0;
                canvas.spawnEnabled = 0;
                break;
            case Canvas.FIRE:
                state = 4;
                break;
            case 14:
                state = 5;
                break;
        } //switch
    } // setState

    /**
     * Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so playerX/playerY plus the offset is the
     * figure's bottom centre.
     */
    public void draw(Graphics g) {
        if (state == 4) {
            frame = 0;
            g.drawImage(characterImage, canvas.playerX, canvas.playerY + canvas.duckOffset, 33);
        } else if (canvas.spawnEnabled == 0) {
            frame = 0;
            g.drawImage(characterImage, canvas.playerX, canvas.playerY + 32, 33);
        } else {
            // frame cycles 0..3; wrapping before drawing means no pose is ever chosen for 4.
            if (frame == 4) {
                frame = 0;
            }

            if (frame == 0) {
                g.drawImage(characterImage, canvas.playerX + 4, canvas.playerY + 36, 33);
            } else if (frame == 1) {
                g.drawImage(characterImage, canvas.playerX, canvas.playerY + 28, 33);
            } else if (frame == 2) {
                g.drawImage(characterImage, canvas.playerX - 4, canvas.playerY + 36, 33);
            } else if (frame == 3) {
                g.drawImage(characterImage, canvas.playerX, canvas.playerY + 28, 33);
            }

            // frame advances only on even animTick values, so each pose stays on screen for two
            // ticks.
            if (canvas.animTick % 2 == 0) {
                frame++;
            }

        }
    }

    private void moveLeft() {
        // Left bound: with spawnEnabled 0 a one-pixel step is allowed while playerX > 12. With 10
        // it is allowed while playerX > 22, so 23 becomes 13. Otherwise the state falls back to 0
        // and nothing moves.
        if (!(canvas.playerX > (12 + canvas.spawnEnabled))) {
            state = 0;
            return;
        }

        if (canvas.spawnEnabled == 0) {
            canvas.playerX--;
        } else {
            canvas.playerX -= canvas.spawnEnabled;
        }
    }

    private void moveRight() {
        // Right bound mirrors the left: with spawnEnabled 10 a step is allowed only while playerX
        // < 106, so 105 becomes 115.
        if (!(canvas.playerX < (116 - canvas.spawnEnabled))) {
            state = 0;
            return;
        }

        if (canvas.spawnEnabled == 0) {
            canvas.playerX++;
        } else {
            canvas.playerX += canvas.spawnEnabled;
        }
    }
}
