/*
 * Subclass adding nothing beyond ComboBoxModel's list constructor.
 */
package com.telvelix.swing;

import java.util.List;

/** A combo box model over a copy of a list; the first entry starts selected. */
public class ListComboBoxModel<E> extends ComboBoxModel<E> {

	public ListComboBoxModel(List<E> items) {
		super(items);
	}
}
