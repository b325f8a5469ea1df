/*
 * Edits an order type's quick menu through a QuickMenuPanel, then saves the enable flag and the
 * item id list on the order type.
 */
package com.telvelix.bo.ui;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.model.OrderType;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.views.order.QuickMenuPanel;
import com.telvelix.util.POSUtil;

import java.util.ArrayList;
import java.util.Arrays;

/** Edits the quick menu of an order type; Save stores the flag and the item ids on it. */
public class QuickMenuForm extends POSDialog {
	private final OrderType orderType;
	private final QuickMenuPanel quickMenuPanel;

	public QuickMenuForm(OrderType orderType) {
		super(POSUtil.getBackOfficeWindow(), true);
		this.orderType = orderType;
		setTitle(Messages.getString("QuickMenuForm.0") + " - " + orderType.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		quickMenuPanel = new QuickMenuPanel(orderType);
		quickMenuPanel.initComponents();
		add(quickMenuPanel);
		addButtonPanel(POSConstants.SAVE_BUTTON_TEXT, e -> {
			// Save always closes the dialog as not canceled; there is no validation step.
			doSave();
			setCanceled(false);
			dispose();
		});
		setSize(500, 550);
	}

	void doSave() {
		String ids = quickMenuPanel.getMenuIds();
		orderType.setQuickMenuEnable(quickMenuPanel.isQucikMenuEnable());
		// Ids arrive joined by commas, so a,b becomes [a, b], and an empty string gives an empty
		// list rather than [""]. The ArrayList copy makes the list resizable.
		orderType.setQuickMenuIds(ids.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(ids.split(",")))); //$NON-NLS-1$
		GenericDAO.getInstance().saveOrUpdate(orderType);
	}
}
