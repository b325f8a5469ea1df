/*
 * JToggleButton subclass adding nothing beyond a text constructor.
 */
package com.telvelix.swing;

import javax.swing.JToggleButton;

public class POSToggleButton extends JToggleButton {

	public POSToggleButton(String text) {
		super(text);
	}
}
