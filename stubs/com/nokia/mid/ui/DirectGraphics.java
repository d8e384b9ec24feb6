package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only what the game
 * calls. DirectUtils hands the drawing on to MIDP 2.0 Graphics.drawRegion.
 */
public interface DirectGraphics
{
	int FLIP_HORIZONTAL = 1;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
