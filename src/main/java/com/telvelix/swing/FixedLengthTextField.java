/*
 * Text field with a length cap, uncapped until setLength is called.
 */
package com.telvelix.swing;

import javax.swing.JTextField;
import javax.swing.text.Document;

/** A text field whose length can be capped with setLength. */
public class FixedLengthTextField extends JTextField {

	/**
	 * Needs the default FixedLengthDocument, else the cast throws; existing text longer than the
	 * new cap is kept.
	 */
	public void setLength(int length) {
		((FixedLengthDocument) getDocument()).maxLength = length;
	}

	@Override
	protected Document createDefaultModel() {
		return new FixedLengthDocument(Integer.MAX_VALUE);
	}
}
