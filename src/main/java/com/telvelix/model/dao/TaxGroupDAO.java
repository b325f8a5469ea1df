/*
 * Lazily created singleton DAO for tax groups, with only the inherited typed helpers.
 */
package com.telvelix.model.dao;

import com.telvelix.model.TaxGroup;

public class TaxGroupDAO extends BaseDAO<TaxGroup> {
	private static TaxGroupDAO instance;

	private TaxGroupDAO() {
		super(TaxGroup.class);
	}

	public static synchronized TaxGroupDAO getInstance() {
		if (instance == null) {
			instance = new TaxGroupDAO();
		}
		return instance;
	}
}
