/*
 * Builds a Swing panel where an order type's quick menu can be switched on or off and its menu
 * items chosen. The caller constructs it with an order type and must then call initComponents,
 * which lays out a checkbox, a scrollable item list and a select button, wires their listeners and
 * fills the list from the order type's stored ids. The select button opens a selection dialog with
 * the current items and replaces the list with the chosen items sorted by name. getMenuIds and
 * isQucikMenuEnable read the panel's state back out.
 */
package com.telvelix.ui.views.order;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.model.MenuItem;
import com.telvelix.model.OrderType;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosUIManager;
import com.telvelix.ui.dialog.MenuItemSelectionDialog;
import com.telvelix.ui.dialog.POSMessageDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class QuickMenuPanel extends JPanel {
	private JCheckBox enableCheckBox;
	private JList<MenuItem> itemList;
	private PosButton selectButton;
	private OrderType orderType;
	
	/**
	 * Only stores the order type; the components that the other public methods use are created
	 * later by initComponents.
	 */
	public QuickMenuPanel(OrderType orderType) {
		this.orderType = orderType;
	}
	
	public void initComponents() {
		// Three rows: the checkbox, the list row that grows to take spare height, and the button.
		setLayout(new MigLayout("ins 5, fill", "", "[][grow][]"));
		enableCheckBox = new JCheckBox(Messages.getString("QuickMenuPanel.3")); //$NON-NLS-1$
		itemList = new JList<>();
		itemList.setModel(new DefaultListModel<>());
		selectButton = new PosButton(Messages.getString("QuickMenuPanel.4")); //$NON-NLS-1$
		JScrollPane qmListSp = new JScrollPane(itemList);
		qmListSp.setBorder(new TitledBorder(Messages.getString("QuickMenuPanel.5"))); //$NON-NLS-1$
		add(enableCheckBox, "wrap");
		add(qmListSp, "grow, wrap");
		add(selectButton, "wrap");

		// Fires on every checkbox state change, so the list and button are enabled only while the
		// box is checked.
		enableCheckBox.addChangeListener(event -> updateControlsEnabled());

		selectButton.addActionListener(event -> selectMenuItems());
		
		// Runs after the listeners are attached, so the setSelected call inside it also triggers
		// updateControlsEnabled.
		loadQuickMenuItems();
	}
	
	private void updateControlsEnabled() {
		if (enableCheckBox.isSelected()) {
			itemList.setEnabled(true);
			selectButton.setEnabled(true);
		}
		else {
			itemList.setEnabled(false);
			selectButton.setEnabled(false);
		}
	}
	
	private void selectMenuItems() {
		try {
			List<MenuItem> selectedItems = new ArrayList<>();
			DefaultListModel<MenuItem> model = (DefaultListModel<MenuItem>) itemList.getModel();
			for (int i = 0; i < model.getSize(); i++) {
				selectedItems.add(model.getElementAt(i));
			}
			MenuItemSelectionDialog dialog = new MenuItemSelectionDialog(selectedItems);
			dialog.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			dialog.setShowVariantParent(false);
			dialog.setShowVariant(true);
			dialog.setIncludePizzaItem(Boolean.FALSE);
			
			dialog.setSize(PosUIManager.getSize(600, 515));
			dialog.open();

			// The list is cleared only after this check, so cancelling keeps the previous items.
			if(dialog.isCanceled())
				return;
			model.removeAllElements();
			List<MenuItem> items = dialog.getSelectedItems();
			// Case-insensitive name order, e.g. "apple" sorts before "Burger".
			Collections.sort(items, new Comparator<MenuItem>() {
				@Override
				public int compare(MenuItem o1, MenuItem o2) {
					return o1.getName().compareToIgnoreCase(o2.getName());
				}
			});
			for (MenuItem menuItem : items) {
				model.addElement(menuItem);
			}
			itemList.setModel(model);
			
		} catch (Exception e) {
			// Any exception from the dialog or the sort is shown as an error dialog rather than
			// propagated.
			POSMessageDialog.showError(POSConstants.ERROR_MESSAGE, e);
		}
	}
	
	public String getMenuIds() {
		// Joins ids in list order with no trailing comma, e.g. ids 3, 7, 9 give "3,7,9"; an empty
		// list gives "".
		StringBuffer sb = new StringBuffer();
		DefaultListModel<MenuItem> model = (DefaultListModel<MenuItem>) itemList.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			MenuItem menuItem = model.getElementAt(i);
			sb.append(menuItem.getId());
			if (i != model.getSize() - 1) {
				sb.append(","); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}
	
	public boolean isQucikMenuEnable() {
		return enableCheckBox.isSelected();
	}
	
	private void loadQuickMenuItems() {
		// With no order type, the checkbox stays unchecked while the list and button keep their
		// default enabled state.
		if (orderType == null)
			return;
		
		if(orderType.isQuickMenuEnable()) {
			enableCheckBox.setSelected(true);
			itemList.setEnabled(true);
			selectButton.setEnabled(true);
		}
		else {
			enableCheckBox.setSelected(false);
			itemList.setEnabled(false);
			selectButton.setEnabled(false);
		}
		DefaultListModel<MenuItem> model = (DefaultListModel<MenuItem>) itemList.getModel();
		List quickMenuIds = orderType.getQuickMenuIds();
		// Returns before clearing, so with no stored ids the list keeps whatever it already holds.
		if (quickMenuIds == null || quickMenuIds.isEmpty()) {
			return;
		}
		model.removeAllElements();
		// Items are added in the order the DAO returns them, not sorted by name.
		for (MenuItem menuItem : MenuItemDAO.getInstance().getMenuItemByIDs(quickMenuIds)) {
			model.addElement(menuItem);
		}
	}
}
