/*
 * JPanel set non-opaque in both constructors, so Swing paints no background for it.
 */
package com.telvelix.swing;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/** A panel that lets its parent's background show through. */
public class TransparentPanel extends JPanel {

	public TransparentPanel() {
		setOpaque(false);
	}

	public TransparentPanel(LayoutManager layout) {
		super(layout);
		setOpaque(false);
	}
}
