/*
 * Holds the one Hibernate SessionFactory that all DAOs share, plus the session-per-call helpers
 * they build on. initialize must run before any other method, because createNewSession and
 * getIdentifier use the static factory. It builds the factory from the "pos" persistence unit and
 * loads a bundled SQL script into a database that has no stores. Every helper that opens its own
 * session closes it before returning, so the entities it returns are detached.
 */
package com.telvelix.model.dao;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Persistence;
import javax.persistence.metamodel.EntityType;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/** Owns the Hibernate session factory; the database URL comes from the "db.url" setting. */
public class GenericDAO {
	/**
	 * Static, so every subclass instance shares it; it stays null until initialize succeeds.
	 */
	private static SessionFactory sessionFactory;
	private static GenericDAO instance;

	public static synchronized GenericDAO getInstance() {
		if (instance == null) {
			instance = new GenericDAO();
		}
		return instance;
	}

	/** Opens the database, creates the schema and fills an empty database with the sample data. */
	public static synchronized void initialize() throws Exception {
		// Repeated calls return at once, so the factory and the sample data are set up only once.
		if (sessionFactory != null) {
			return;
		}
		Map<String, String> settings = new HashMap<>();
		// The db.url system property overrides the default H2 database file posdb in the working
		// directory.
		settings.put("hibernate.connection.url", System.getProperty("db.url", "jdbc:h2:./posdb")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sessionFactory = Persistence.createEntityManagerFactory("pos", settings).unwrap(SessionFactory.class); //$NON-NLS-1$
		try (Session session = sessionFactory.openSession()) {
			Number stores = (Number) session.createQuery("select count(*) from Store").uniqueResult(); //$NON-NLS-1$
			// The script runs only when the Store table has zero rows, so a database that already
			// holds a store is left as it is.
			if (stores.intValue() == 0) {
				try (InputStream in = GenericDAO.class.getResourceAsStream("/sample-data.sql")) { //$NON-NLS-1$
					String script = new String(in.readAllBytes(), "UTF-8"); //$NON-NLS-1$
					Transaction tx = session.beginTransaction();
					// doWork runs on the session's JDBC connection inside the open transaction, so
					// tx.commit commits the script's effects.
					session.doWork(connection -> {
						try (Statement statement = connection.createStatement()) {
							statement.execute(script);
						}
					});
					tx.commit();
				}
			}
		}
	}

	public Session createNewSession() {
		return sessionFactory.openSession();
	}

	/** The latest last-update time over every entity that has a lastUpdateTime field. */
	public Date getMaxLastUpdateTime() {
		// Stays null when no entity has the field or when every such table is empty.
		Date max = null;
		try (Session session = createNewSession()) {
			for (EntityType<?> type : sessionFactory.getMetamodel().getEntities()) {
				if (!hasAttribute(type, "lastUpdateTime")) { //$NON-NLS-1$
					continue;
				}
				// One max query per entity that has the field. Example: if the latest user update
				// is 10:00 and the latest ticket update is 10:05, the loop ends holding 10:05.
				Date time = (Date) session.createQuery("select max(lastUpdateTime) from " + type.getName()).uniqueResult(); //$NON-NLS-1$
				if (time != null && (max == null || time.after(max))) {
					// A new Date is built from the milliseconds, so the result is a separate
					// object from the value the query returned.
					max = new Date(time.getTime());
				}
			}
		}
		return max;
	}

	/**
	 * Matches by attribute name only; the metamodel's attribute set also includes inherited
	 * attributes.
	 */
	public static boolean hasAttribute(EntityType<?> type, String name) {
		return type.getAttributes().stream().anyMatch(a -> a.getName().equals(name));
	}

	public <T> T get(Class<T> clazz, Serializable id) {
		try (Session session = createNewSession()) {
			// The entity is detached once the session closes, so lazy associations that were not
			// loaded here cannot be read afterwards.
			return session.get(clazz, id);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Class<T> clazz) {
		try (Session session = createNewSession()) {
			// Uses the fully qualified class name as the HQL entity name; the returned entities
			// are detached, as with get.
			return session.createQuery("from " + clazz.getName()).list(); //$NON-NLS-1$
		}
	}

	public void saveOrUpdate(Object entity) {
		try (Session session = createNewSession()) {
			Transaction tx = session.beginTransaction();
			saveOrUpdate(entity, session);
			tx.commit();
		}
	}

	/** Saves a new entity (one without id gets one), or merges one whose id is set, stored or not. */
	public void saveOrUpdate(Object entity, Session session) {
		// An entity with no id is inserted and gets its id from the generator. One with an id is
		// merged, which inserts it when no row has that id.
		if (getIdentifier(entity) == null) {
			session.save(entity);
		}
		else {
			// merge copies the state onto a managed instance and leaves the passed object
			// detached, so later changes to it are not tracked.
			session.merge(entity);
		}
	}

	private Serializable getIdentifier(Object entity) {
		return (Serializable) sessionFactory.getPersistenceUnitUtil().getIdentifier(entity);
	}

	public void update(Object entity) {
		try (Session session = createNewSession()) {
			Transaction tx = session.beginTransaction();
			// update expects the row to exist; unlike saveOrUpdate, it never takes the insert
			// path.
			session.update(entity);
			tx.commit();
		}
	}

	/** Reads the stored state again into a detached entity. */
	public void refresh(Object entity) {
		try (Session session = createNewSession()) {
			// load with an instance copies the stored state into the caller's own object, so any
			// field values not yet saved are overwritten.
			session.load(entity, getIdentifier(entity));
		}
	}
}
