/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves. getDirectGraphics
 * wraps a MIDP Graphics: getPixels reads back what the Graphics already shows (on MicroEmulator
 * every Graphics has a public getImage() that holds the frame, called by reflection since a MIDlet
 * cannot see the emulator's own classes) and drawPixels draws the pixels
 * as an RGB image, blended by their alpha when transparency is on. Only format 4444 is used.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {

			public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height,
					int format) {
				int[] argb = new int[width * height];
				Image frame;
				try {
					frame = (Image) g.getClass().getMethod("getImage", new Class[0]).invoke(g, new Object[0]);
				} catch (Exception e) {
					throw new RuntimeException(e.toString());
				}
				frame.getRGB(argb, 0, width, x + g.getTranslateX(), y + g.getTranslateY(), width, height);
				for (int row = 0; row < height; row++) {
					for (int col = 0; col < width; col++) {
						int c = argb[row * width + col];
						pixels[offset + row * scanlength + col] = (short) (((c >>> 16) & 0xF000) | ((c >>> 12) & 0x0F00)
								| ((c >>> 8) & 0x00F0) | ((c >>> 4) & 0x000F));
					}
				}
			}

			public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
					int width, int height, int manipulation, int format) {
				int[] argb = new int[width * height];
				for (int row = 0; row < height; row++) {
					for (int col = 0; col < width; col++) {
						int p = pixels[offset + row * scanlength + col] & 0xFFFF;
						// Each 4-bit channel n becomes the 8-bit value n * 17 (0xF -> 0xFF).
						int c = ((p & 0xF000) << 12) | ((p & 0x0F00) << 8) | ((p & 0x00F0) << 4) | (p & 0x000F);
						c |= c << 4;
						argb[row * width + col] = transparency ? c : c | 0xFF000000;
					}
				}
				g.drawImage(Image.createRGBImage(argb, width, height, transparency), x, y, Graphics.TOP | Graphics.LEFT);
			}
		};
	}
}
