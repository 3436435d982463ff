/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves. getDirectGraphics
 * wraps a MIDP Graphics: getPixels reads back what the Graphics already shows (on MicroEmulator
 * every Graphics is a DisplayGraphics, whose image holds the frame) and drawPixels draws through
 * Graphics.drawRGB, with the pixels' alpha when transparency is on. Only format 4444 is used.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

import org.microemu.device.DisplayGraphics;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {

			public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height,
					int format) {
				int[] frame = ((DisplayGraphics) g).getImage().getData();
				int frameWidth = ((DisplayGraphics) g).getImage().getWidth();
				x += g.getTranslateX();
				y += g.getTranslateY();
				for (int row = 0; row < height; row++) {
					for (int col = 0; col < width; col++) {
						int argb = frame[(y + row) * frameWidth + x + col];
						pixels[offset + row * scanlength + col] = (short) (((argb >>> 16) & 0xF000)
								| ((argb >>> 12) & 0x0F00) | ((argb >>> 8) & 0x00F0) | ((argb >>> 4) & 0x000F));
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
				g.drawRGB(argb, 0, width, x, y, width, height, transparency);
			}
		};
	}
}
