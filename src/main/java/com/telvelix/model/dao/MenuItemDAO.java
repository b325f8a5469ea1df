/*
 * Singleton DAO for menu items. Its delete checks count the TicketItem rows that reference each
 * item, then throw one PosException that lists every blocked item instead of stopping at the first
 * one.
 */
package com.telvelix.model.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.Session;

import com.telvelix.Messages;
import com.telvelix.PosException;
import com.telvelix.model.MenuItem;

public class MenuItemDAO extends BaseDAO<MenuItem> {
	private static MenuItemDAO instance;

	private MenuItemDAO() {
		super(MenuItem.class);
	}

	public static synchronized MenuItemDAO getInstance() {
		if (instance == null) {
			instance = new MenuItemDAO();
		}
		return instance;
	}

	/** Refuses when a stored variant of the parent (and, with checkParent, the parent itself) was sold on a ticket. */
	public void checkIfVariantItemsCanbeDeleted(MenuItem parentItem, boolean checkParent) {
		// The variants are copied into a new list, so adding the parent leaves the parent's own
		// variant collection unchanged.
		List<MenuItem> items = new ArrayList<>(parentItem.getVariants());
		if (checkParent) {
			items.add(parentItem);
		}
		checkNotOnTickets(items);
	}

	/** Refuses when the item was sold on a ticket. */
	public void checkIfItemCanbeDeleted(MenuItem menuItem) {
		checkNotOnTickets(List.of(menuItem));
	}

	private void checkNotOnTickets(List<MenuItem> items) {
		StringBuilder details = new StringBuilder();
		try (Session session = createNewSession()) {
			for (MenuItem item : items) {
				// An item that was never saved has no id, so no ticket item can reference it, and
				// it is skipped.
				if (item.getId() == null) {
					continue;
				}
				Number count = (Number) session.createQuery("select count(*) from TicketItem where menuItemId = :id") //$NON-NLS-1$
						.setParameter("id", item.getId()).uniqueResult(); //$NON-NLS-1$
				if (count.intValue() > 0) {
					// Example: an item named Soup found on 3 ticket items adds "Soup: 3 ", then
					// the MenuItemDAO.1 message, then a newline.
					details.append(item.getName()).append(": ").append(count).append(' ') //$NON-NLS-1$
							.append(Messages.getString("MenuItemDAO.1")).append('\n'); //$NON-NLS-1$
				}
			}
		}
		// Checked only after every item is counted, so the exception lists all blocked items;
		// nothing is thrown when none were found.
		if (details.length() > 0) {
			throw new PosException(Messages.getString("MenuItemDAO.0"), details.toString()); //$NON-NLS-1$
		}
	}

	public void saveOrUpdateMenuItems(List<MenuItem> menuItems) {
		saveOrUpdate(menuItems);
	}

	@SuppressWarnings("unchecked")
	public List<MenuItem> getMenuItemByIDs(Collection<?> ids) {
		try (Session session = createNewSession()) {
			// The returned items are detached and in no set order; ids with no row are simply
			// missing from the result.
			return session.createQuery("from MenuItem where id in (:ids)").setParameterList("ids", ids).list(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
