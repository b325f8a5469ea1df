package com.telvelix.swing;

import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/** A combo box model over a copy of a list; the first entry starts selected. */
public class ListComboBoxModel<E> extends DefaultComboBoxModel<E> {

	public ListComboBoxModel(List<E> items) {
		super(new Vector<>(items));
	}
}
