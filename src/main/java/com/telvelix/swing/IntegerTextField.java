/*
 * Text field whose document filter refuses any typed, pasted or set text that is not all digits.
 */
package com.telvelix.swing;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/** A text field that takes digits only. */
public class IntegerTextField extends JTextField {

	public IntegerTextField() {
		this(0);
	}

	public IntegerTextField(int columns) {
		super(columns);
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				// A null text is a pure deletion and passes; a rejected replace also keeps the
				// selected text.
				if (text == null || text.matches("\\d*")) { //$NON-NLS-1$
					super.replace(fb, offset, length, text, attrs);
				}
			}
		});
	}

	/** The value typed, or 0 when the field is blank. */
	public int getInteger() {
		try {
			// Text too large for an int, such as 3000000000, also gives 0.
			return Integer.parseInt(getText());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
