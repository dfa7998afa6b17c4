/*
 * Stand-in for the Nokia UI API class of the same name, which only Nokia phones carry. It is a
 * MIDP 2.0 Canvas in full-screen mode, so the soft keys -6 and -7 reach keyPressed.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
