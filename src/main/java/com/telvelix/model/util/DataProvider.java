/*
 * Process-wide holder of the store, the current terminal and that terminal's outlet. initialize()
 * reads them from the DAOs, and afterwards they are served from memory. The other lookups go to
 * the DAOs on every call. initialize() must run before getCurrentTerminal, getOutlet or
 * getCurrentOutletId, which otherwise see null fields.
 */
package com.telvelix.model.util;

import java.util.List;

import com.telvelix.model.ImageResource;
import com.telvelix.model.OrderType;
import com.telvelix.model.Outlet;
import com.telvelix.model.Store;
import com.telvelix.model.TaxGroup;
import com.telvelix.model.Terminal;
import com.telvelix.model.User;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.OutletDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.dao.TerminalDAO;
import com.telvelix.model.dao.UserDAO;

/** Holds the store, this terminal and its outlet, loaded once and reloaded on initialize(). */
public class DataProvider {
	private static final DataProvider instance = new DataProvider();
	private Store store;
	private Terminal currentTerminal;
	private Outlet outlet;

	public static DataProvider get() {
		return instance;
	}

	/** Loads the store, the terminal named by system property "terminal.id" (default 1) and its outlet. */
	public void initialize() {
		store = StoreDAO.getRestaurant();
		// Integer.getInteger falls back to 1 when the property is unset or is not an integer. The
		// terminal must load first, because the outlet id below is read from it.
		currentTerminal = TerminalDAO.getInstance().get(Integer.getInteger("terminal.id", 1)); //$NON-NLS-1$
		outlet = OutletDAO.getInstance().get(getCurrentOutletId());
	}

	public Store getStore() {
		return store;
	}

	/**
	 * Reloads only the store; the terminal and outlet keep their values until the next
	 * initialize().
	 */
	public void refreshStore() {
		store = StoreDAO.getRestaurant();
	}

	public Terminal getCurrentTerminal() {
		return currentTerminal;
	}

	public Outlet getOutlet() {
		return outlet;
	}

	public String getCurrentOutletId() {
		return currentTerminal.getOutletId();
	}

	/** Whether this class's data is held here, so other terminals must reload it when it changes. */
	public boolean isCaching(Class<?> dataClass) {
		return dataClass == Store.class || dataClass == Terminal.class || dataClass == Outlet.class || dataClass == ImageResource.class;
	}

	public User getUserById(String id) {
		// A null id gives null without a DAO call.
		return id == null ? null : UserDAO.getInstance().get(id);
	}

	public List<OrderType> getOrderTypes() {
		return GenericDAO.getInstance().findAll(OrderType.class);
	}

	public TaxGroup getTaxGroupById(String id) {
		return id == null ? null : GenericDAO.getInstance().get(TaxGroup.class, id);
	}
}
