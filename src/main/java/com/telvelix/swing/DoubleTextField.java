/*
 * Text field that filters input to a decimal-number pattern and reads it back as a Double.
 */
package com.telvelix.swing;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/** A text field that accepts only a decimal number (a leading minus only when allowed). */
public class DoubleTextField extends JTextField {
	private boolean allowNegativeValue;

	public DoubleTextField() {
	}

	public DoubleTextField(int columns) {
		super(columns);
	}

	public void setAllowNegativeValue(boolean allowNegativeValue) {
		this.allowNegativeValue = allowNegativeValue;
	}

	/** The number typed, or null when the text is blank or not a number. */
	public Double getDouble() {
		try {
			// Partial or empty text, such as an empty string, . or 1E, makes valueOf throw, which
			// gives null.
			return Double.valueOf(getText());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public double getDoubleOrZero() {
		Double value = getDouble();
		return value == null ? 0 : value;
	}

	@Override
	protected Document createDefaultModel() {
		return new PlainDocument() {
			@Override
			public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
				// Validates the text as it would be after the insert. Examples: 12.5, .5 and 1E-3
				// pass, while 1.2.3 or letters are refused whole. Partial forms such as - or 1E
				// pass so that typing can continue.
				String text = getText(0, getLength());
				String result = text.substring(0, offset) + str + text.substring(offset);
				// allowNegativeValue is read here, at each insert, so changing it affects later
				// input only.
				if (result.matches((allowNegativeValue ? "-?" : "") + "\\d*\\.?\\d*(E-?\\d*)?")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					super.insertString(offset, str, attr);
				}
			}
		};
	}
}
