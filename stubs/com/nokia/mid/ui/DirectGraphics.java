/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves. Only the pixel
 * calls the game makes, in the 16-bit ARGB 4444 format (4 bits each of alpha, red, green, blue).
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

	void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

	void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width,
			int height, int manipulation, int format);
}
