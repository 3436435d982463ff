/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves. Only what the game
 * calls: a Canvas that takes the whole screen, so the soft keys reach keyPressed as -6 and -7,
 * and whose number keys 2, 4, 6, 8 and 5 carry the game actions UP, LEFT, RIGHT, DOWN and FIRE as
 * on a Nokia phone (MicroEmulator's default device gives them none).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}

	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case KEY_NUM2:
			return UP;
		case KEY_NUM4:
			return LEFT;
		case KEY_NUM6:
			return RIGHT;
		case KEY_NUM8:
			return DOWN;
		case KEY_NUM5:
			return FIRE;
		default:
			return super.getGameAction(keyCode);
		}
	}
}
