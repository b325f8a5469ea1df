/*
 * A static Swing styling helper for buttons; it changes only their colours, not their size or
 * font.
 */
package com.telvelix.ui.util;

import java.awt.Color;

import javax.swing.AbstractButton;

public class UiUtil {

	/** Colours a button green with white text, marking the main action. */
	public static void setButtonColorGreen(AbstractButton button) {
		button.setBackground(new Color(46, 139, 87));
		button.setForeground(Color.WHITE);
	}
}
