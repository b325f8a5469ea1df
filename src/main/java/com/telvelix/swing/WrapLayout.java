/*
 * FlowLayout whose preferred and minimum sizes account for wrapped rows; placement is still done
 * by FlowLayout's layoutContainer.
 */
package com.telvelix.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/** A FlowLayout whose preferred size wraps the components into rows that fit the container's width. */
public class WrapLayout extends FlowLayout {

	public WrapLayout(int align, int hgap, int vgap) {
		super(align, hgap, vgap);
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		return layoutSize(target, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container target) {
		return layoutSize(target, false);
	}

	private Dimension layoutSize(Container target, boolean preferred) {
		// Measures under the AWT tree lock so that components cannot change mid-measure.
		synchronized (target.getTreeLock()) {
			Container parent = target.getParent();
			int targetWidth = parent == null ? 0 : parent.getWidth();
			// A parent with no width yet, or no parent at all, means no limit, so everything is
			// measured on one row.
			if (targetWidth == 0) {
				targetWidth = Integer.MAX_VALUE;
			}
			Insets insets = target.getInsets();
			int maxWidth = targetWidth - insets.left - insets.right - getHgap() * 2;
			int width = 0;
			int height = 0;
			int rowWidth = 0;
			int rowHeight = 0;
			for (Component c : target.getComponents()) {
				if (!c.isVisible()) {
					continue;
				}
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				// Example: a parent width of 400, no insets and hgap 10 give maxWidth 380.
				// Components 160 wide make rows of 160, then 330, and a third would reach 500, so
				// it starts a new row. The rowWidth > 0 test keeps a component wider than maxWidth
				// on a row of its own.
				if (rowWidth > 0 && rowWidth + getHgap() + d.width > maxWidth) {
					width = Math.max(width, rowWidth);
					height += rowHeight + getVgap();
					rowWidth = 0;
					rowHeight = 0;
				}
				rowWidth += (rowWidth > 0 ? getHgap() : 0) + d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			width = Math.max(width, rowWidth) + insets.left + insets.right + getHgap() * 2;
			height += rowHeight + insets.top + insets.bottom + getVgap() * 2;
			// Inside a scroll pane, leave room so the rows re-wrap when the viewport shrinks.
			if (SwingUtilities.getAncestorOfClass(JScrollPane.class, target) != null && target.isValid()) {
				width -= getHgap() + 1;
			}
			return new Dimension(width, height);
		}
	}
}
