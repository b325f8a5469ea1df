/*
 * Holds two fixed, unmodifiable palettes, one for button backgrounds and one for text. In each,
 * the first entry carries no colour and stands for the default. fromColor maps a stored Color back
 * to its palette entry, and toString gives the label shown for an entry.
 */
package com.telvelix.model;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.telvelix.Messages;

/** A named colour of a button palette; each palette starts with a default entry without colour. */
public class PosColor {
	public static final List<PosColor> Background = palette(0xFFFFFF, 0xD3D3D3, 0xFF6347, 0xFFA500, 0xFFD700, 0x90EE90, 0x87CEEB,
			0x4169E1, 0xBA55D3, 0x8B4513);
	public static final List<PosColor> Foreground = palette(0x000000, 0xFFFFFF, 0x808080, 0xB22222, 0x00008B, 0x006400);

	private final Color color;

	private PosColor(Color color) {
		this.color = color;
	}

	/**
	 * Entry 0 is always the entry with no colour, so palette.get(0) in fromColor always finds an
	 * entry for these lists.
	 */
	private static List<PosColor> palette(int... rgbs) {
		List<PosColor> colors = new ArrayList<>();
		colors.add(new PosColor(null));
		for (int rgb : rgbs) {
			colors.add(new PosColor(new Color(rgb)));
		}
		return Collections.unmodifiableList(colors);
	}

	/** The palette entry with this colour; the default entry for null or a colour not in the palette. */
	public static PosColor fromColor(Color color, List<PosColor> palette) {
		for (PosColor posColor : palette) {
			if (color != null && color.equals(posColor.color)) {
				return posColor;
			}
		}
		return palette.get(0);
	}

	public Color getColor() {
		return color;
	}

	@Override
	public String toString() {
		if (color == null) {
			return Messages.getString("PosColor.0"); //$NON-NLS-1$
		}
		// getRGB puts the alpha value in the top byte, and the mask keeps only the six RGB digits:
		// for example, 0xFF6347 gives "#FF6347".
		return String.format("#%06X", color.getRGB() & 0xFFFFFF); //$NON-NLS-1$
	}
}
