/*
 * Document that cuts inserts to fit maxLength.
 */
package com.telvelix.swing;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A document holding at most maxLength characters; longer input is cut. */
public class FixedLengthDocument extends PlainDocument {
	int maxLength;

	public FixedLengthDocument(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		if (str == null) {
			return;
		}
		// Example: with maxLength 5 holding abc, pasting defg leaves room 2 and inserts de. If
		// maxLength was lowered below the current length, room is negative and nothing is
		// inserted.
		int room = maxLength - getLength();
		if (str.length() > room) {
			str = str.substring(0, Math.max(room, 0));
		}
		super.insertString(offset, str, attr);
	}
}
