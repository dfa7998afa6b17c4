/*
 * Stand-in for the Nokia UI API type of the same name, which only Nokia phones carry. It draws
 * through the MIDP 2.0 Graphics it wraps: mirrored images with drawRegion, and ARGB fills, alpha
 * included, with drawRGB.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 0x2000;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = (manipulation & FLIP_HORIZONTAL) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb) {
        fillPolygon(new int[] {x1, x2, x3}, 0, new int[] {y1, y2, y3}, 0, 3, argb);
    }

    /**
     * Fills the convex polygon: its shape is drawn as a triangle fan into a mask image, and the
     * mask's pixels are laid over the screen in the ARGB colour.
     */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argb) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            left = Math.min(left, xPoints[xOffset + i]);
            right = Math.max(right, xPoints[xOffset + i]);
            top = Math.min(top, yPoints[yOffset + i]);
            bottom = Math.max(bottom, yPoints[yOffset + i]);
        }
        int width = right - left + 1, height = bottom - top + 1;
        Image mask = DirectUtils.createImage(width, height, 0);
        Graphics m = mask.getGraphics();
        m.setColor(0xFFFFFF);
        for (int i = 2; i < nPoints; i++) {
            m.fillTriangle(xPoints[xOffset] - left, yPoints[yOffset] - top,
                    xPoints[xOffset + i - 1] - left, yPoints[yOffset + i - 1] - top,
                    xPoints[xOffset + i] - left, yPoints[yOffset + i] - top);
        }
        int[] pixels = new int[width * height];
        mask.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xFFFFFF) != 0 ? argb : 0;
        }
        g.drawRGB(pixels, 0, width, left, top, width, height, true);
    }
}
