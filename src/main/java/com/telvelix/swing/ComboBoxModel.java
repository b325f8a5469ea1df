/*
 * Combo box model filled from a list.
 */
package com.telvelix.swing;

import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/** A combo box model over a list; null entries are allowed. */
public class ComboBoxModel<E> extends DefaultComboBoxModel<E> {

	public ComboBoxModel() {
	}

	public ComboBoxModel(List<E> items) {
		super(new Vector<>(items));
	}

	/** Replaces all entries with the given list. */
	public void setDataList(List<E> items) {
		// Clears the selection too. DefaultComboBoxModel then selects the first element added, so
		// a non-empty list ends with its first entry selected.
		removeAllElements();
		for (E item : items) {
			addElement(item);
		}
	}
}
