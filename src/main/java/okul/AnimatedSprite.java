/*
 * Moves one sprite through a fixed series of stages, each with its own x per lane and y row, and
 * reports when it reaches the player. advance counts ticks while the game's spawnEnabled is
 * positive, and at set tick counts it switches the stage and the pixel speed. draw paints the
 * current stage clipped to the sprite box and slides it down by speed on each call. checkHit
 * compares game.playerX with the last stage's x. Stage 100 marks the sprite as gone, and draw then
 * skips it.
 */
package okul;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite { 
    int kind;
    int variant;
    Image image;
    Classroom game;

    int stage;
    int offsetY;
    int width, height = 0;
    int speed = 2;
    int tick = 0;
    boolean hit = false;

    /**
     * Rows are indexed by variant (0 to 2) and columns by stage (0 to 6). Row 1 keeps x at 64,
     * while rows 0 and 2 spread outward; for example, variant 2 runs from 73 to 113.
     */
    int[][] positions = new int[][] {
	{55, 53, 50, 46, 41, 29, 14},
	{64, 64, 64, 64, 64, 64, 64},
	{73, 75, 77, 81, 87, 98, 113}
    };

    /**
     * Holds the y row for each stage. The eighth entry exists so that draw can read
     * yPositions[stage + 1] at stage 6, which gives a travel limit of 128 - 113 = 15 pixels.
     */
    int[] yPositions = new int[] {25, 31, 36, 44, 56, 80, 113, 128};

    public AnimatedSprite() {

    }

    public AnimatedSprite(Classroom game, int kind, int variant, Image image) {
        try {
            this.kind = kind;
            this.variant = variant;
            this.game = game;
            this.image = image;
            // Only kinds 0 to 3 set a size. Any other kind keeps width and height at 0.
            if (kind == 0) {
                width = 27;
                height = 26;
            }
            else if (kind ==1) {
                width = 36;
                height = 41;
            }
            else if (kind ==2) {
                width = 62;
                height = 50;
            }
            else if (kind == 3) {
                width = 47;
                height = 79;
            }
        }
        catch(Exception e) {}
    }

    int getStage() {
	    return stage;
    }

    public int checkHit() {
    
	// A hit can only be scored on the last stage. Kind 0 uses a wider margin and also retires the
	// sprite at once through stage 100. For kind 0, width 27 gives 27 / 2 + 12 = 25, so a playerX
	// within 25 pixels of the lane x returns 2. Other kinds return 1 and keep drawing, and hit
	// stops them from being reported a second time.
	if (stage == 6) {
            if (kind == 0) {
                if ((Math.abs(game.playerX - positions[variant][stage]) <= (width / 2 +12)) && !hit) {
                    hit = true;
                    stage = 100;
                    return 2;
                }
            }
            else if ((Math.abs(game.playerX - positions[variant][stage]) <= (width / 2 +10)) && !hit) {
                hit = true;
                return 1;
            }
        }
        return 0;
    }

    public void advance() {
        // Ticks only count while spawnEnabled is positive, so the whole schedule pauses with it.
        if (game.spawnEnabled > 0) {
            tick++;
        }
        else {
            return;
        }
    	// Stages change at ticks 6, 12, 18, 22, 24, 26 and 28. The gaps shrink and the speed grows
    	// as the sprite nears the bottom, and tick 28 removes it with stage 100. Each change
    	// resets offsetY so the sprite starts on the new row.
    	if (tick == 6) {
            stage = 1;
            speed = 1;
            offsetY = 0;
        }
        else if (tick == 12) {
            stage = 2;
            speed = 1;
            offsetY = 0;
        }
        else if (tick == 18) {
            stage = 3;
            speed = 2;
            offsetY = 0;
        }
        else if (tick == 22) {
            stage = 4;
            speed = 3;
            offsetY = 0;
        }
        else if (tick == 24) {
            stage = 5;
            speed = 5;
            offsetY = 0;
        }
        else if (tick == 26) {
            stage = 6;
            speed = 16;
            offsetY = 0;
        }
        else if (tick == 28) {
            stage = 100;
            speed = 0;
            offsetY = 0;
        }
    }

    public void draw(Graphics g) {
        if (stage != 100) {
            g.setClip(positions[variant][stage] - width / 2, yPositions[stage] + offsetY - height / 2, width, height);
            // Anchor 3 centres the image on the point. Shifting the image left by width (stages 0
            // to 2), not at all (3 and 4), or right by width (5 and 6) picks which width-wide
            // slice falls inside the clip.
            if (stage < 3)
                g.drawImage(image, positions[variant][stage] - width, yPositions[stage] + offsetY, 3);
            else if (stage < 5)
                g.drawImage(image, positions[variant][stage], yPositions[stage] + offsetY, 3);
            else
                g.drawImage(image, positions[variant][stage] + width, yPositions[stage] + offsetY, 3);

            // offsetY only grows while it stays below the gap to the next row. For example, stage
            // 0 to 1 is 31 - 25 = 6, so with speed 2 it stops at 4.
            if (offsetY + speed < yPositions[stage + 1] - yPositions[stage]) {
                offsetY += speed;
            }
        // Restores the full 128x128 clip for whatever is drawn next.
        g.setClip(0, 0, 128, 128);
        }
    }
}
