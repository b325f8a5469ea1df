/*
 * JButton subclass with only a text constructor and no added behaviour.
 */
package com.telvelix.swing;

import javax.swing.JButton;

public class PosSmallButton extends JButton {

	public PosSmallButton(String text) {
		super(text);
	}
}
