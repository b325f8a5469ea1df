/*
 * Decodes an image file with ImageIO and turns a file it cannot read into a PosException naming
 * the file.
 */
package com.telvelix.ui.util;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import com.telvelix.Messages;
import com.telvelix.PosException;

/** Reads an image file (jpg, jpeg, png or gif). */
public class JpegReader {

	public static BufferedImage readImage(File file) throws Exception {
		BufferedImage image = ImageIO.read(file);
		// ImageIO.read returns null when no installed reader recognises the file.
		if (image == null) {
			throw new PosException(Messages.getString("JpegReader.0") + " " + file.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return image;
	}
}
