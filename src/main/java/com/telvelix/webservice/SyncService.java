/*
 * Runs the cloud sync in three steps: gather local rows through Hibernate's metamodel, pair them
 * with the rows the server sends so that each shared row survives on one side only, then save the
 * cloud's winners in one transaction and post the local winners back. upload is the first-time
 * variant, which sends everything and takes nothing back. Rows are turned into JSON and back by
 * reflection in toJson and fromJson, which PosWebService also uses for its store and outlet
 * objects. Both entry points are synchronized on the class, so two syncs never interleave, and
 * both end in finish, which moves the sync point forward.
 */
package com.telvelix.webservice;

import com.telvelix.Messages;
import com.telvelix.model.Outlet;
import com.telvelix.model.Store;
import com.telvelix.model.Terminal;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.swing.ProgressObserver;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.metamodel.EntityType;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;
import org.json.JSONObject;

/**
 * Moves the rows of every entity with a lastUpdateTime (but the local Store and Terminal) between this
 * database and the cloud. Rows travel as JSON {type: {id: row}} with their simple fields and the
 * properties map; "Store.lastUpdateTime" is the point since which both sides' changes are taken.
 */
public class SyncService {
	public static final String LAST_UPDATE_TIME = "Store.lastUpdateTime"; //$NON-NLS-1$
	/**
	 * Its value is compared with the localized Ignore and Merge texts from Messages, not with
	 * fixed keys.
	 */
	public static final String CONFLICT_OPTION = "sync.conflict_resolve_option"; //$NON-NLS-1$
	/** DateUtil.parseSyncTime reads this too (to the second); the milliseconds keep rows sent at a sync out of the next. */
	private static final String SYNC_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS"; //$NON-NLS-1$
	/**
	 * Skipped by every sync even if they carry lastUpdateTime, so neither the terminal rows nor
	 * the store row is ever overwritten from the cloud.
	 */
	private static final Set<String> LOCAL_ONLY = Set.of("Store", "Terminal"); //$NON-NLS-1$ //$NON-NLS-2$

	/** Sends every local row and the store's name and default outlet to a new cloud account. */
	public static synchronized void upload(ProgressObserver observer, Outlet outlet) throws Exception {
		// Taken before any row is read, so a row changed while the upload runs has a later time
		// and goes out with the next sync.
		Date syncTime = new Date();
		observer.progress(10, Messages.getString("SyncService.0")); //$NON-NLS-1$
		// A null since selects every row of every synced type.
		JSONObject rows = localChanges(null);
		Store store = StoreDAO.getRestaurant();
		// Only these three store fields go up, placed under the Store type that localChanges
		// skips.
		rows.put("Store", new JSONObject().put(store.getId(), new JSONObject().put("name", store.getName()).put("friendlyUid", store.getFriendlyUid()).put("defaultOutletId", store.getDefaultOutletId()))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		observer.progress(50, Messages.getString("SyncService.3")); //$NON-NLS-1$
		// The summary shows 0 downloaded, the server's count as uploaded, and 0 conflicts.
		observer.printInfo(String.format(Messages.getString("SyncService.5"), 0, PosWebService.get().upload(rows), 0)); //$NON-NLS-1$
		finish(syncTime, 0);
	}

	/**
	 * Two-way sync since the last sync point; on the first one, rows both sides hold take the cloud's
	 * copy. A row changed on both sides is kept from this terminal under "Ignore", else the newer copy
	 * wins ("Merge", also the terminal's default, stored at the first conflict so that the choice is
	 * offered). The outlet becomes this terminal's outlet; with syncOutletSettings its settings go up.
	 */
	public static synchronized void sync(ProgressObserver observer, boolean syncOutletSettings, Outlet outlet) throws Exception {
		String lastSync = StoreDAO.getRestaurant().getProperty(LAST_UPDATE_TIME);
		// A blank property means no sync has happened yet, so since stays null and both sides send
		// everything; sync points stored without milliseconds still parse through the second
		// pattern.
		Date since = StringUtils.isBlank(lastSync) ? null : DateUtils.parseDate(lastSync, SYNC_TIME_PATTERN, "yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
		Date syncTime = new Date();
		observer.progress(5, Messages.getString("SyncService.0")); //$NON-NLS-1$
		JSONObject local = localChanges(since);
		observer.progress(20, Messages.getString("SyncService.1")); //$NON-NLS-1$
		JSONObject remote = PosWebService.get().download(since);
		JSONObject outletJson = toJson(outlet);
		if (syncOutletSettings) {
			// The local copy of the outlet is forced into the upload and the cloud's copy is
			// dropped, so this terminal's outlet settings win whatever the times say.
			local.getJSONObject("Outlet").put(outlet.getId(), outletJson); //$NON-NLS-1$
			remote.optJSONObject("Outlet", new JSONObject()).remove(outlet.getId()); //$NON-NLS-1$
		}
		// keepLocal only matters once a sync point exists; see the since checks below.
		boolean keepLocal = Messages.getString("Ignore").equals(StoreDAO.getRestaurant().getProperty(CONFLICT_OPTION)); //$NON-NLS-1$
		int conflicts = 0;
		for (String type : local.keySet()) {
			JSONObject remoteRows = remote.optJSONObject(type, new JSONObject());
			// The keys are copied because the loop removes entries from the same JSONObject.
			for (String id : new ArrayList<>(local.getJSONObject(type).keySet())) {
				JSONObject remoteRow = remoteRows.optJSONObject(id);
				if (remoteRow == null) {
					continue;
				}
				JSONObject localRow = local.getJSONObject(type).getJSONObject(id);
				// Dropped from the cloud row so that this field takes no part in the similar check
				// below.
				remoteRow.remove("_received"); //$NON-NLS-1$
				// A conflict is counted only when an earlier sync exists, the copies differ and
				// the cloud also changed the row after the sync point; the local copy changed
				// after it too, since it is in local.
				if (since != null && !remoteRow.similar(localRow) && remoteRow.optLong("lastUpdateTime") > since.getTime()) { //$NON-NLS-1$
					conflicts++;
				}
				// Each shared id ends up on one side only. On a first sync the local copy is
				// dropped, so the cloud's copy wins. Later, local wins under Ignore or when
				// strictly newer: local 2000 against remote 1500 drops the remote copy, while
				// equal times keep the cloud's.
				if (since != null && (keepLocal || localRow.optLong("lastUpdateTime") > remoteRow.optLong("lastUpdateTime"))) { //$NON-NLS-1$ //$NON-NLS-2$
					remoteRows.remove(id);
				}
				else {
					local.getJSONObject(type).remove(id);
				}
			}
		}
		observer.progress(40, Messages.getString("SyncService.2")); //$NON-NLS-1$
		// The cloud's rows are saved before the local ones go up; if apply throws, nothing is
		// uploaded and finish is skipped, so the sync point stays and the next sync covers the
		// same window.
		int downloaded = apply(observer, remote, outletJson, syncOutletSettings);
		observer.progress(70, Messages.getString("SyncService.3")); //$NON-NLS-1$
		int uploaded = PosWebService.get().upload(local);
		observer.printInfo(String.format(Messages.getString("SyncService.5"), downloaded, uploaded, conflicts)); //$NON-NLS-1$
		finish(syncTime, conflicts);
	}

	/** Local rows changed after since (all rows when since is null), by entity name. */
	private static JSONObject localChanges(Date since) throws Exception {
		JSONObject rows = new JSONObject();
		try (Session session = GenericDAO.getInstance().createNewSession()) {
			for (EntityType<?> type : syncedTypes(session)) {
				JSONObject typeRows = new JSONObject();
				// Strictly after since, so rows stamped exactly at the last sync point are not
				// sent again.
				Query<?> query = session.createQuery("from " + type.getName() + (since == null ? "" : " where lastUpdateTime > :since")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (since != null) {
					query.setParameter("since", since); //$NON-NLS-1$
				}
				for (Object entity : query.list()) {
					// Keyed by the Hibernate identifier as text, the form that save converts back
					// with ConvertUtils.
					typeRows.put(String.valueOf(session.getIdentifier(entity)), toJson(entity));
				}
				// A type with no changed rows still gets an empty entry, so sync can rely on local
				// holding every synced type, Outlet included.
				rows.put(type.getName(), typeRows);
			}
		}
		return rows;
	}

	/** Saves the cloud rows, keeping their update times, and makes the outlet this terminal's; rolled back on cancel. */
	private static int apply(ProgressObserver observer, JSONObject remote, JSONObject outlet, boolean saveOutlet) throws Exception {
		int total = 0;
		int done = 0;
		int saved = 0;
		for (String type : remote.keySet()) {
			// The total counts every received row, including types this database does not sync,
			// which the loop below never visits.
			total += remote.getJSONObject(type).length();
		}
		observer.subProgress(Messages.getString("SyncService.2")); //$NON-NLS-1$
		try (Session session = GenericDAO.getInstance().createNewSession()) {
			Transaction tx = session.beginTransaction();
			try {
				for (EntityType<?> type : syncedTypes(session)) {
					JSONObject rows = remote.optJSONObject(type.getName(), new JSONObject());
					for (String id : rows.keySet()) {
						// Percent of the rows handled; for example, row 3 of 12 shows 300 / 12 =
						// 25.
						observer.subProgress(++done * 100 / total, type.getName());
						JSONObject row = rows.getJSONObject(id);
						if (save(session, type, id, row)) {
							saved++;
							// The flush runs the entity's own insert or update before the HQL
							// update, so the cloud's lastUpdateTime is the last value written;
							// clear then drops the session's copies so that later reads load the
							// stored values.
							session.flush();
							session.createQuery("update " + type.getName() + " set lastUpdateTime = :time where id = :id") //$NON-NLS-1$ //$NON-NLS-2$
									.setParameter("time", row.has("lastUpdateTime") ? new Date(row.getLong("lastUpdateTime")) : null) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									.setParameter("id", ConvertUtils.convert(id, type.getIdType().getJavaType())).executeUpdate(); //$NON-NLS-1$
							session.clear();
						}
					}
				}
				// The outlet row is written when its settings are synced or when it does not exist
				// here yet, so the terminal never points at a missing outlet.
				if (saveOutlet || session.get(Outlet.class, outlet.getString("id")) == null) { //$NON-NLS-1$
					save(session, session.getMetamodel().entity(Outlet.class), outlet.getString("id"), outlet); //$NON-NLS-1$
				}
				// Loaded in this session so that the new outlet id commits together with the rows.
				session.get(Terminal.class, DataProvider.get().getCurrentTerminal().getId()).setOutletId(outlet.getString("id")); //$NON-NLS-1$
				tx.commit();
			} catch (Exception e) {
				// A failure on any row undoes every row saved before it.
				tx.rollback();
				throw e;
			}
		}
		observer.hideSubProgressView();
		return saved;
	}

	/** Inserts or updates one row; false when the local row already equals it. */
	private static boolean save(Session session, EntityType<?> type, String id, JSONObject row) throws Exception {
		// The id arrives as text and is converted to the entity's id type; unproxy yields the real
		// object so that toJson can read its fields.
		Object entity = Hibernate.unproxy(session.get(type.getJavaType(), (Serializable) ConvertUtils.convert(id, type.getIdType().getJavaType())));
		if (entity == null) {
			// New rows take the id from the key, since the row JSON may not hold it; the entity
			// type needs a no-argument constructor.
			entity = fromJson(row.put("id", id), type.getJavaType().getDeclaredConstructor().newInstance()); //$NON-NLS-1$
			session.save(entity);
			return true;
		}
		row.remove("_received"); //$NON-NLS-1$
		// Only simple fields and properties are compared, so a difference in any other field never
		// counts as a change.
		if (row.similar(toJson(entity))) {
			return false;
		}
		fromJson(row, entity);
		return true;
	}

	private static void finish(Date syncTime, int conflicts) {
		try (Session session = GenericDAO.getInstance().createNewSession()) {
			Transaction tx = session.beginTransaction();
			Store store = session.get(Store.class, StoreDAO.getRestaurant().getId());
			// Recorded even when conflicts occurred, so the next sync starts from this point.
			store.addProperty(LAST_UPDATE_TIME, new SimpleDateFormat(SYNC_TIME_PATTERN).format(syncTime));
			// Merge is written only when the property is blank, so an option already stored is
			// never replaced.
			if (conflicts > 0 && StringUtils.isBlank(store.getProperty(CONFLICT_OPTION))) {
				store.addProperty(CONFLICT_OPTION, Messages.getString("Merge")); //$NON-NLS-1$
			}
			tx.commit();
		}
	}

	private static ArrayList<EntityType<?>> syncedTypes(Session session) {
		ArrayList<EntityType<?>> types = new ArrayList<>();
		for (EntityType<?> type : session.getMetamodel().getEntities()) {
			// Every synced type needs lastUpdateTime, since the query in localChanges and the
			// update in apply both use it.
			if (!LOCAL_ONLY.contains(type.getName()) && GenericDAO.hasAttribute(type, "lastUpdateTime")) { //$NON-NLS-1$
				types.add(type);
			}
		}
		return types;
	}

	/** The simple fields (dates as milliseconds, enums by name) and the properties map of an entity. */
	static JSONObject toJson(Object entity) throws Exception {
		Object bean = Hibernate.unproxy(entity);
		JSONObject json = new JSONObject();
		for (Field field : FieldUtils.getAllFieldsList(bean.getClass())) {
			// Static fields read as null and, like collections, associations and other objects,
			// are skipped by the last branch.
			Object value = Modifier.isStatic(field.getModifiers()) ? null : FieldUtils.readField(field, bean, true);
			if (value instanceof Date) {
				value = ((Date) value).getTime();
			}
			else if (value instanceof Enum) {
				value = ((Enum<?>) value).name();
			}
			else if (value instanceof Map && field.getName().equals("properties")) { //$NON-NLS-1$
				value = new JSONObject((Map<?, ?>) value);
			}
			else if (!(value instanceof String || value instanceof Number || value instanceof Boolean)) {
				continue;
			}
			json.put(field.getName(), value);
		}
		return json;
	}

	/** Sets the entity's fields that the JSON holds, converted to their types. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static <T> T fromJson(JSONObject json, T bean) throws Exception {
		for (Field field : FieldUtils.getAllFieldsList(bean.getClass())) {
			String name = field.getName();
			Class<?> type = field.getType();
			// Fields the JSON lacks keep their value, and a JSON null is never written to a
			// primitive field, which would throw.
			if (Modifier.isStatic(field.getModifiers()) || !json.has(name) || (json.isNull(name) && type.isPrimitive())) {
				continue;
			}
			Object value = json.isNull(name) ? null : json.get(name);
			// A nested object is taken as the properties map with every value turned to text; for
			// example, {"a":1} becomes "a" to "1".
			if (value instanceof JSONObject) {
				Map<String, String> map = new HashMap<>();
				((JSONObject) value).toMap().forEach((key, text) -> map.put(key, String.valueOf(text)));
				value = map;
			}
			else if (value != null && Date.class.isAssignableFrom(type)) {
				// Dates come back from the millisecond numbers toJson wrote.
				value = new Date(((Number) value).longValue());
			}
			else if (value != null && type.isEnum()) {
				value = Enum.valueOf((Class) type, value.toString());
			}
			else if (value != null) {
				// Strings, numbers and booleans are converted through their text to the field's
				// type by BeanUtils.
				value = ConvertUtils.convert(value.toString(), type);
			}
			FieldUtils.writeField(field, bean, value, true);
		}
		return bean;
	}
}
