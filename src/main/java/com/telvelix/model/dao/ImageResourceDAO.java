package com.telvelix.model.dao;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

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

	/** Saves all images in one transaction. */
	public void saveOrUpdate(List<ImageResource> imageResources) {
		try (Session session = createNewSession()) {
			Transaction tx = session.beginTransaction();
			for (ImageResource imageResource : imageResources) {
				saveOrUpdate(imageResource, session);
			}
			tx.commit();
		}
	}
}
