/*
 * JTextField subclass that only passes column counts to the superclass.
 */
package com.telvelix.swing;

import javax.swing.JTextField;

public class POSTextField extends JTextField {

	public POSTextField() {
	}

	public POSTextField(int columns) {
		super(columns);
	}
}
