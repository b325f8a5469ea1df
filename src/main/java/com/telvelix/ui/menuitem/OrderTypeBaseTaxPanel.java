/*
 * Edits which tax group a menu item uses for each order type, and for For Here and To Go
 * separately when an order type has both. Each row is a label and a combo, kept in the taxes list.
 * Each row is backed by a menu item property named order type id, then an optional sub-type
 * suffix, then ".taxgroup". initView builds the rows once and preselects the stored ids.
 * updateModel writes the current selections back as properties. The apply button copies the same
 * selections onto other items picked in a selection dialog and saves them. setTaxGroups must be
 * called before initView, because each combo is filled from taxGroups when its row is built.
 */
package com.telvelix.ui.menuitem;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.model.MenuItem;
import com.telvelix.model.OrderType;
import com.telvelix.model.SubOrderType;
import com.telvelix.model.TaxGroup;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.swing.ComboBoxModel;
import com.telvelix.swing.IUpdatebleView;
import com.telvelix.swing.PosUIManager;
import com.telvelix.swing.TransparentPanel;
import com.telvelix.ui.dialog.MenuItemSelectionDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class OrderTypeBaseTaxPanel extends TransparentPanel implements IUpdatebleView<MenuItem> {
	/**
	 * One entry per visible row, in the order the rows were added; updateOrderTypeBaseTaxProperty
	 * walks it to write properties.
	 */
	private List<OrderTypeTax> taxes = new ArrayList<>();
	private List<TaxGroup> taxGroups;
	private JButton applyOtherButton = new JButton();
	/**
	 * Id of the item being edited; applyToOtherItems uses it to keep that item out of the bulk
	 * save.
	 */
	private String menuItemId;
	private boolean initialized;
	private JPanel taxPanel;

	public OrderTypeBaseTaxPanel() {
		init();
	}

	private void init() {
		setLayout(new BorderLayout());
		taxPanel = new JPanel();
		taxPanel.setLayout(new MigLayout("hidemode 3,wrap 2,insets 20", "[][]", ""));
		applyOtherButton.setText(POSConstants.APPLY_OTHER_ITEMS);
		applyOtherButton.addActionListener(e -> applyToOtherItems());
		JScrollPane scrollPane = new JScrollPane(taxPanel);
		scrollPane.setBorder(null);
		add(scrollPane);
	}

	public void setTaxGroups(List<TaxGroup> taxGroups) {
		this.taxGroups = taxGroups;
	}

	@Override
	public void initView(MenuItem menuItem) {
		// Later calls return at once, so the rows are not rebuilt and unsaved selections survive;
		// a different item passed later is ignored.
		if (initialized) {
			return;
		}

		menuItemId = menuItem.getId();
		clearTaxPanel();
		List<OrderType> orderTypes = DataProvider.get().getOrderTypes();
		// Returning here leaves initialized false, so updateModel writes nothing and the next
		// initView tries again.
		if (orderTypes == null || orderTypes.isEmpty()) {
			return;
		}

		for (OrderType orderType : orderTypes) {
			if (!orderType.isHasForHereAndToGo()) {
				addOrderTypeTax(menuItem, orderType, "", "");
			}
			else {
				// The combined key is dropped because this order type is stored per sub type. For
				// an order type with id X, the key X.taxgroup is removed and rows for
				// X.for_here.taxgroup and X.to_go.taxgroup are added.
				menuItem.removeProperty(orderType.getId() + ".taxgroup");

				addOrderTypeTax(menuItem, orderType, SubOrderType.FOR_HERE.getDisplayString(), ".for_here");

				addOrderTypeTax(menuItem, orderType, SubOrderType.TO_GO.getDisplayString(), ".to_go");
			}
		}
		// Variant items do not get the apply-to-others button.
		if (menuItem.isVariant() == false) {
			taxPanel.add(applyOtherButton, "skip 1,right");
		}
		initialized = true;
	}

	private void clearTaxPanel() {
		taxPanel.removeAll();
		taxes.clear();
	}

	@Override
	public boolean updateModel(MenuItem menuItem) {
		if (!initialized) {
			return true;
		}

		updateOrderTypeBaseTaxProperty(menuItem);
		return true;
	}

	public void updateOrderTypeBaseTaxProperty(MenuItem menuItem) {
		if (taxes == null || taxes.isEmpty()) {
			return;
		}

		for (OrderTypeTax orderTypeTax : taxes) {
			TaxGroup selectedTaxGroup = orderTypeTax.getSelectedTaxGroup();
			// Choosing the blank entry writes null as the property value for that key.
			menuItem.addProperty(orderTypeTax.getPropertyName(), (selectedTaxGroup == null ? null : selectedTaxGroup.getId()));
		}
	}

	private void addOrderTypeTax(MenuItem menuItem, OrderType orderType, String subOrderTypeName, String subOrderType) {
		OrderTypeTax orderTypeTax = new OrderTypeTax();
		orderTypeTax.initData(taxGroups);
		// With an empty suffix this is id.taxgroup; with ".to_go" it is id.to_go.taxgroup.
		String propertyName = orderType.getId() + subOrderType + ".taxgroup";
		taxPanel.add(orderTypeTax.getLabel());
		taxPanel.add(orderTypeTax.getComboBox(), "gapleft 10");
		// A sub-type name becomes a bracketed suffix on the label, for example "(To Go)" after the
		// order type name; an empty name adds nothing.
		if (StringUtils.isNotBlank(subOrderTypeName)) {
			subOrderTypeName = " (" + subOrderTypeName + ")";
		}

		orderTypeTax.updateView(propertyName, orderType.getName() + subOrderTypeName, menuItem.getProperty(propertyName));
		taxes.add(orderTypeTax);
	}

	private void applyToOtherItems() {
		try {
			MenuItemSelectionDialog dialog = new MenuItemSelectionDialog(new ArrayList(), true);
			dialog.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			dialog.setSize(PosUIManager.getSize(800, 600));
			dialog.open();

			if (dialog.isCanceled()) {
				return;
			}
			List<MenuItem> selectedMenuItems = dialog.getSelectedItems();
			if (selectedMenuItems == null || selectedMenuItems.size() == 0) {
				return;
			}

			// Any selected row matching the edited item is dropped from the list, because that
			// item gets its values through updateModel instead.
			for (Iterator<MenuItem> iterator = selectedMenuItems.iterator(); iterator.hasNext();) {
				MenuItem menuItem = iterator.next();
				if (StringUtils.isNotBlank(menuItemId) && menuItemId.equals(menuItem.getId())) {
					iterator.remove();
					continue;
				}
				updateOrderTypeBaseTaxProperty(menuItem);
			}

			// Stops here if the edited item was the only one chosen, so nothing is saved and no
			// message is shown.
			if (selectedMenuItems.size() == 0) {
				return;
			}

			MenuItemDAO.getInstance().saveOrUpdateMenuItems(selectedMenuItems);
			POSMessageDialog.showMessage(this, Messages.getString("OrderTypeBaseTaxPanel.6")); //$NON-NLS-1$
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}

	/**
	 * One row of the panel: it pairs the label and combo with the property key that the row reads
	 * and writes.
	 */
	private class OrderTypeTax {

		private JComboBox<TaxGroup> comboBox;
		private JLabel label;
		private String propertyName;

		public OrderTypeTax() {
			label = new JLabel();

			comboBox = new JComboBox<>();
			comboBox.setMinimumSize(PosUIManager.getSize(200, 0));
		}

		public void initData(List<TaxGroup> taxGroupList) {
			ComboBoxModel comboBoxModel = new ComboBoxModel();
			// The leading null entry stands for "no tax group" and is what getSelectedTaxGroup
			// returns when it is chosen.
			comboBoxModel.addElement(null);

			if (taxGroupList != null && taxGroupList.size() > 0) {
				for (TaxGroup taxGroup : taxGroupList) {
					comboBoxModel.addElement(taxGroup);
				}
			}
			comboBox.setModel(comboBoxModel);
		}

		public void updateView(String propertyName, String label, String taxGroupId) {
			this.propertyName = propertyName;
			this.label.setText(label);

			// The stored id is resolved to a TaxGroup through DataProvider, and that object is
			// then selected in a model built from the taxGroups list.
			comboBox.setSelectedItem(DataProvider.get().getTaxGroupById(taxGroupId));
		}

		public JLabel getLabel() {
			return label;
		}

		public JComboBox getComboBox() {
			return comboBox;
		}

		public String getPropertyName() {
			return propertyName;
		}

		public TaxGroup getSelectedTaxGroup() {
			return (TaxGroup) comboBox.getSelectedItem();
		}
	}
}
