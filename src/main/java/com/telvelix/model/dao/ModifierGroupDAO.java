/*
 * Singleton DAO for modifier groups. It lists groups split by the pizza flag, loads a group's
 * collections so the group can be used after the session closes, and detects unsaved edits by
 * comparing field snapshots.
 */
package com.telvelix.model.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.Session;

import com.telvelix.model.MenuItemModifierPage;
import com.telvelix.model.ModifierGroup;

public class ModifierGroupDAO extends BaseDAO<ModifierGroup> {
	private static ModifierGroupDAO instance;

	public static synchronized ModifierGroupDAO getInstance() {
		if (instance == null) {
			instance = new ModifierGroupDAO();
		}
		return instance;
	}

	private ModifierGroupDAO() {
		super(ModifierGroup.class);
	}

	public List<ModifierGroup> findPizzaModifierGroups() {
		return findGroups(true);
	}

	public List<ModifierGroup> findNormalModifierGroups() {
		return findGroups(false);
	}

	private List<ModifierGroup> findGroups(boolean pizza) {
		try (Session session = createNewSession()) {
			return session.createQuery("from ModifierGroup where pizzaModifierGroup = :pizza order by name", ModifierGroup.class) //$NON-NLS-1$
					.setParameter("pizza", pizza).list(); //$NON-NLS-1$
		}
	}

	/** Re-reads the stored group into the given object (which may hold unsaved edits), with its modifiers and pages loaded. */
	public void initialize(ModifierGroup group) {
		try (Session session = createNewSession()) {
			// Overwrites the passed object's fields with the stored values, so edits that were not
			// yet saved are replaced.
			session.load(group, group.getId());
			// The lazy collections must be filled before the session closes, because the group is
			// detached afterwards.
			Hibernate.initialize(group.getModifiers());
			for (MenuItemModifierPage page : group.getModifierPages()) {
				Hibernate.initialize(page.getPageItems());
			}
		}
	}

	/** True when the group's settings, rules or modifiers differ from the stored ones. */
	public boolean isChanged(ModifierGroup group) {
		try (Session session = createNewSession()) {
			ModifierGroup stored = session.get(ModifierGroup.class, group.getId());
			// A group with no stored row counts as changed. Arrays.equals compares the snapshots
			// element by element with equals.
			return stored == null || !Arrays.equals(state(stored), state(group));
		}
	}

	private Object[] state(ModifierGroup group) {
		// The modifiers are copied into an ArrayList so both sides compare as plain lists,
		// whatever collection type Hibernate uses. As a result, the same modifiers in a different
		// order count as a change.
		return new Object[] { group.getName(), group.getMinQuantity(), group.getMaxQuantity(), group.isAutoShow(), group.isEnable(),
				group.isEnableGroupPricing(), group.getInstruction(), group.getPricingRules(),
				group.getModifiers() == null ? null : new ArrayList<>(group.getModifiers()) };
	}
}
