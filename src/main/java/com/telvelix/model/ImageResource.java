/*
 * Entity holding encoded image bytes, a description, a category stored as an ordinal, and string
 * properties. It decodes the bytes into Swing icons and scales them to fit a square.
 */
package com.telvelix.model;

import java.awt.Image;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.swing.ImageIcon;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;

/** A stored image (encoded bytes) with a category, used on buttons and in the gallery. */
@Entity
public class ImageResource {
	public enum IMAGE_CATEGORY {
		UNLISTED, FLOORPLAN, PRODUCTS, PEOPLE;

		public int getType() {
			// The ordinal is the value that gets stored, so reordering the constants changes the
			// category of existing rows.
			return ordinal();
		}
	}

	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private String description;
	@Lob
	private byte[] imageBytes;
	private int imageCategoryNum;
	@ElementCollection(fetch = FetchType.EAGER)
	@Column(length = 4000)
	private Map<String, String> properties = new HashMap<>();
	@UpdateTimestamp
	private Date lastUpdateTime;

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}

	public void setImageCategoryNum(int imageCategoryNum) {
		this.imageCategoryNum = imageCategoryNum;
	}

	public IMAGE_CATEGORY getImageCategory() {
		IMAGE_CATEGORY[] values = IMAGE_CATEGORY.values();
		// Out-of-range numbers give null, e.g. 2 gives PRODUCTS and 7 gives null.
		return imageCategoryNum >= 0 && imageCategoryNum < values.length ? values[imageCategoryNum] : null;
	}

	public void addProperty(String key, String value) {
		properties.put(key, value);
	}

	public ImageIcon getImageIcon() {
		// Decodes the bytes afresh on each call.
		return imageBytes == null ? null : new ImageIcon(imageBytes);
	}

	/** The button-sized picture, or null without an image. */
	public ImageIcon getButtonBigImage() {
		ImageIcon icon = getImageIcon();
		return icon == null ? null : getScaledImageIcon(icon, 120);
	}

	/** The icon scaled to fit a size x size square, keeping its ratio. */
	public static ImageIcon getScaledImageIcon(ImageIcon icon, int size) {
		int width = icon.getIconWidth();
		int height = icon.getIconHeight();
		// A non-positive size, as ImageIcon reports for bytes it couldn't decode, returns the icon
		// unscaled.
		if (width <= 0 || height <= 0) {
			return icon;
		}
		// The smaller ratio makes the longer side fit: 240x120 at size 120 gives min(0.5, 1.0) =
		// 0.5, so 120x60. Small images are enlarged: 60x30 gives ratio 2, so 120x60.
		double ratio = Math.min((double) size / width, (double) size / height);
		// Math.max keeps thin images at least 1 pixel wide: 1000x2 at 120 gives a height of 0.24,
		// truncated to 0 and raised to 1.
		return new ImageIcon(icon.getImage().getScaledInstance(Math.max(1, (int) (width * ratio)), Math.max(1, (int) (height * ratio)), Image.SCALE_SMOOTH));
	}
}
