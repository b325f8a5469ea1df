/*
 * Prepares images for storage: doScaleImageWithRatio shrinks or grows an image to a bounding box,
 * and convertImageToByteArray encodes it as PNG whatever its source format.
 */
package com.telvelix.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Encodes and scales images for storage as ImageResource bytes. */
public class ImageUtil {
	public static final String IMAGE_FORMAT_PNG = "png"; //$NON-NLS-1$
	/** Longest side an image is stored with. */
	private static final int MAX_IMAGE_SIZE = 1024;

	public static byte[] convertImageToByteArray(BufferedImage image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, IMAGE_FORMAT_PNG, out);
		return out.toByteArray();
	}

	/** Scales the image, keeping its ratio, to fit width x height and MAX_IMAGE_SIZE; it is enlarged only if asked. */
	public static BufferedImage doScaleImageWithRatio(BufferedImage image, boolean enlarge, int width, int height) {
		// The smaller factor wins, so both sides fit. A 2000x1000 image into 500x500 gives
		// min(0.25, 0.5) = 0.25, so 500x250. An 800x600 image into 3000x3000 with enlarge is
		// capped by 1024, giving min(1.28, 1.71) = 1.28, so 1024x768.
		double ratio = Math.min((double) Math.min(width, MAX_IMAGE_SIZE) / image.getWidth(), (double) Math.min(height, MAX_IMAGE_SIZE) / image.getHeight());
		if (ratio == 1 || (ratio > 1 && !enlarge)) {
			return image;
		}
		// Each side keeps at least one pixel, even when a target of 0 gives a ratio of 0.
		int w = Math.max(1, (int) Math.round(image.getWidth() * ratio));
		int h = Math.max(1, (int) Math.round(image.getHeight() * ratio));
		BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		return scaled;
	}
}
