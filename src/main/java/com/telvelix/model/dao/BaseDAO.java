package com.telvelix.model.dao;

import java.io.Serializable;
import java.util.List;

/** Typed base of the entity DAOs. */
public class BaseDAO<T> extends GenericDAO {
	private final Class<T> referenceClass;

	protected BaseDAO(Class<T> referenceClass) {
		this.referenceClass = referenceClass;
	}

	public T get(Serializable id) {
		return get(referenceClass, id);
	}

	public List<T> findAll() {
		return findAll(referenceClass);
	}
}
