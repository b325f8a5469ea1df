/*
 * Combo box of palette colours, with each entry drawn in its own colour.
 */
package com.telvelix.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import com.telvelix.model.PosColor;

/** Picks a colour of the background (button) or foreground (text) palette. */
public class POSColorComboBox extends JComboBox<PosColor> {

	public POSColorComboBox() {
		this(true);
	}

	public POSColorComboBox(boolean background) {
		super((background ? PosColor.Background : PosColor.Foreground).toArray(new PosColor[0]));
		setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				super.getListCellRendererComponent(list, value, index, selected, focus);
				// Entries with no colour keep the default look.
				Color color = value == null ? null : ((PosColor) value).getColor();
				if (color != null) {
					setBackground(color);
					// Picks the text colour by brightness: the channel sum runs from 0 to 765, and
					// 382 is about half. Example: (200, 200, 200) sums to 600, so the text is
					// black; (30, 60, 90) sums to 180, so the text is white.
					setForeground(color.getRed() + color.getGreen() + color.getBlue() > 382 ? Color.BLACK : Color.WHITE);
				}
				return this;
			}
		});
	}

	/** The RGB code of the selected colour, or null for the default entry. */
	public Integer getSelectedColorCode() {
		PosColor posColor = (PosColor) getSelectedItem();
		// getRGB includes the alpha byte, so opaque colours give negative ints.
		return posColor == null || posColor.getColor() == null ? null : posColor.getColor().getRGB();
	}
}
