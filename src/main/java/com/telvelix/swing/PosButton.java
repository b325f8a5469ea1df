/*
 * JButton subclass adding nothing beyond the standard constructors.
 */
package com.telvelix.swing;

import javax.swing.JButton;

public class PosButton extends JButton {

	public PosButton() {
	}

	public PosButton(String text) {
		super(text);
	}
}
