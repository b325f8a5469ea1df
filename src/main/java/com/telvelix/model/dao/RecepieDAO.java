/*
 * Lazily created singleton DAO for Recepie rows, with only the inherited typed helpers.
 */
package com.telvelix.model.dao;

import com.telvelix.model.Recepie;

public class RecepieDAO extends BaseDAO<Recepie> {
	private static RecepieDAO instance;

	private RecepieDAO() {
		super(Recepie.class);
	}

	public static synchronized RecepieDAO getInstance() {
		if (instance == null) {
			instance = new RecepieDAO();
		}
		return instance;
	}
}
