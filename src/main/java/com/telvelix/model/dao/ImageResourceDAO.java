/*
 * Lazily created singleton DAO for image resources, using only the inherited typed get, findAll
 * and save helpers.
 */
package com.telvelix.model.dao;

import com.telvelix.model.ImageResource;

public class ImageResourceDAO extends BaseDAO<ImageResource> {
	private static ImageResourceDAO instance;

	private ImageResourceDAO() {
		super(ImageResource.class);
	}

	public static synchronized ImageResourceDAO getInstance() {
		if (instance == null) {
			instance = new ImageResourceDAO();
		}
		return instance;
	}
}
