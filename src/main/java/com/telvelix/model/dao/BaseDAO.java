/*
 * Binds the untyped GenericDAO helpers to one entity class, so that subclasses get a typed get, a
 * typed findAll and a batch save.
 */
package com.telvelix.model.dao;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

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

	/** Saves all the entities in one transaction. */
	public void saveOrUpdate(List<T> entities) {
		// The whole list uses one session and one transaction, so if one entity fails, the saves
		// before it are not committed. An empty list commits an empty transaction.
		try (Session session = createNewSession()) {
			Transaction tx = session.beginTransaction();
			for (T entity : entities) {
				saveOrUpdate(entity, session);
			}
			tx.commit();
		}
	}
}
