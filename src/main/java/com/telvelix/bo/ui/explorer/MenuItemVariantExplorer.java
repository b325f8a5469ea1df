/*
 * Edits the variants of one parent menu item in a table, one row per variant, with columns for
 * attribute label, name, barcode, cost, price and visibility. setParentMenuItem has to be called
 * before the buttons are used, because adding variants and resetting cost both read
 * parentMenuItem. Add replaces every row with the variants picked in
 * VariantAttributesSelectionDialog. Delete marks the selected variant deleted and drops its row.
 * Reset copies the parent's cost into each row. The inner table model keeps the shown rows in
 * activeItems and shares deletedItems with the panel, so getVariants returns kept and deleted
 * variants together.
 */
package com.telvelix.bo.ui.explorer;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.PosException;
import com.telvelix.bo.ui.BOMessageDialog;
import com.telvelix.model.Attribute;
import com.telvelix.model.MenuItem;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.swing.DoubleTextField;
import com.telvelix.swing.FixedLengthTextField;
import com.telvelix.swing.PosUIManager;
import com.telvelix.swing.TransparentPanel;
import com.telvelix.ui.dialog.ConfirmDeleteDialog;
import com.telvelix.ui.dialog.DetailsInfoDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.dialog.VariantAttributesSelectionDialog;
import com.telvelix.util.NumberUtil;
import com.telvelix.util.POSUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * Handles its own three buttons and tells them apart by their action command.
 */
public class MenuItemVariantExplorer extends TransparentPanel implements ActionListener {
	private JTable table;
	private final MenuItemExplorerTableModel tableModel;
	private MenuItem parentMenuItem;
	/**
	 * Variants that are marked deleted, keyed by id. When an id is already present, the earlier
	 * item stays and the later one is not stored.
	 */
	private Map<String, MenuItem> deletedItems = new HashMap<String, MenuItem>();
	private JButton resetCostButton;
	/**
	 * When true, the cost and visibility columns are hidden and a pick whose first variant has
	 * more than one attribute is rejected.
	 */
	private boolean restrictAttributeGroup;

	public MenuItemVariantExplorer() {
		this(false);
	}

	public MenuItemVariantExplorer(boolean restrictAttributeGroup) {
		this.restrictAttributeGroup = restrictAttributeGroup;
		// Must run before the model is set, because it creates the table field.
		initComponents();
		tableModel = new MenuItemExplorerTableModel();
		table.setModel(tableModel);

		// Runs after initComponents, so this height replaces the one set there.
		table.setRowHeight(50);

		// Registered for Object.class and keyed on the view column index, so it aligns cost and
		// price right and visibility centred when those classes fall back to it.
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component tableCellRendererComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (column == 5) {
					setHorizontalAlignment(SwingConstants.CENTER);
				}
				else if (column == 3) {
					setHorizontalAlignment(SwingConstants.RIGHT);
				}
				else if (column == 4) {
					setHorizontalAlignment(SwingConstants.RIGHT);
				}
				else {
					setHorizontalAlignment(SwingConstants.LEFT);
				}
				return tableCellRendererComponent;
			}
		});
		configureColumns();

		// Space opens the editor of the current cell, just as a click does.
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "startEditing");

		FixedLengthTextField editor = new FixedLengthTextField();
		DefaultCellEditor decorator = new DefaultCellEditor(editor);
		decorator.setClickCountToStart(1);

		FixedLengthTextField nameEditor = new FixedLengthTextField();
		DefaultCellEditor nameDecorator = new DefaultCellEditor(nameEditor);
		nameDecorator.setClickCountToStart(1);

		DoubleTextField doubleEditor = new DoubleTextField();
		doubleEditor.setAllowNegativeValue(true);
		doubleEditor.setHorizontalAlignment(SwingConstants.RIGHT);
		DefaultCellEditor doubleDecorator = new DefaultCellEditor(doubleEditor);
		doubleDecorator.setClickCountToStart(1);

		JCheckBox checkBox = new JCheckBox();
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		DefaultCellEditor checkBoxDecorator = new DefaultCellEditor(checkBox);
		checkBoxDecorator.setClickCountToStart(1);

		// Editors are looked up by column class, not by column. Columns 1 and 2 both report
		// String, so the second call leaves decorator as the editor for both. Columns 3 and 4
		// share doubleDecorator, and column 5 (Boolean) gets the check box.
		table.setDefaultEditor(table.getColumnClass(1), nameDecorator);
		table.setDefaultEditor(table.getColumnClass(2), decorator);
		table.setDefaultEditor(table.getColumnClass(3), doubleDecorator);
		table.setDefaultEditor(table.getColumnClass(4), doubleDecorator);
		table.setDefaultEditor(table.getColumnClass(5), checkBoxDecorator);

		if (restrictAttributeGroup) {
			TableColumnModel tcm = table.getColumnModel();
			// Removing view column 5 first keeps index 3 valid. If column 3 went first, visibility
			// would shift to index 4. The model still has six columns.
			table.removeColumn(tcm.getColumn(5));
			table.removeColumn(tcm.getColumn(3));
		}
	}

	/**
	 * Cell editor that returns the combo box's selected item as the edited value.
	 */
	public class ComboBoxEditor extends DefaultCellEditor implements TableCellEditor {
		JComboBox comboBox;

		public ComboBoxEditor(JComboBox comboBox) {
			super(comboBox);
			this.comboBox = comboBox;
		}

		public Object getCellEditorValue() {
			return comboBox.getSelectedItem();
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

			comboBox.setSelectedItem(value);
			return comboBox;
		}

		/**
		 * Always ends the edit and reports success, without the superclass's checks.
		 */
		@Override
		public boolean stopCellEditing() {
			fireEditingStopped();
			return true;
		}
	}

	private void initComponents() {
		setLayout(new MigLayout("fill"));
		setBorder(new EmptyBorder(10, 10, 10, 10));

		table = new JTable() {
			// Every selection change starts editing the chosen cell at once. Focus then goes to
			// the editor component, and its text is selected so typing replaces the old value.
			public void changeSelection(int row, int column, boolean toggle, boolean extend) {
				super.changeSelection(row, column, toggle, extend);
				table.editCellAt(row, column);
				// Focus is first moved off the table so that the requestFocus calls below land on
				// the editor component rather than the table.
				table.transferFocus();

				DefaultCellEditor editor = (DefaultCellEditor) table.getCellEditor(row, column);

				if (column == 5) {
					JCheckBox checkBox = (JCheckBox) editor.getComponent();
					checkBox.requestFocus();
				}
				else if (column == 4) {
					DoubleTextField doubleTextField = (DoubleTextField) editor.getComponent();
					doubleTextField.requestFocus();
					doubleTextField.selectAll();
				}
				else if (column == 3) {
					DoubleTextField doubleTextField = (DoubleTextField) editor.getComponent();

					doubleTextField.requestFocus();
					doubleTextField.selectAll();
				}
				else if (column == 2) {
					FixedLengthTextField barcodeField = (FixedLengthTextField) editor.getComponent();
					barcodeField.requestFocus();
					barcodeField.selectAll();
				}
				else if (column == 1) {
					FixedLengthTextField nameField = (FixedLengthTextField) editor.getComponent();
					// The name editor accepts up to 255 characters. Because the String editor is
					// shared, the limit stays on the field when it later edits a barcode.
					nameField.setLength(255);
					nameField.requestFocus();
					nameField.selectAll();
				}
			}

		};

		table.setRowHeight(PosUIManager.getSize(40));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JButton buttonAdd = new JButton(Messages.getString("MenuItemVariantExplorer.2")); //$NON-NLS-1$
		buttonAdd.setActionCommand(POSConstants.ADD);
		buttonAdd.addActionListener(this);

		JButton buttonDelete = new JButton(POSConstants.DELETE); 
		buttonDelete.setActionCommand(POSConstants.DELETE);
		buttonDelete.addActionListener(this);

		resetCostButton = new JButton(POSConstants.RESET_COST_FROM_PARENT); 
		resetCostButton.setActionCommand(POSConstants.RESET_COST_FROM_PARENT);
		resetCostButton.addActionListener(this);
		TransparentPanel panelButtons = new TransparentPanel(new MigLayout("inset 0 0 10 0")); //$NON-NLS-1$
		panelButtons.add(buttonAdd);
		panelButtons.add(buttonDelete);
		panelButtons.add(resetCostButton);
		// The table grows to fill the panel, and the button row sits on its own line below it.
		add(new JScrollPane(table), "grow"); //$NON-NLS-1$
		add(panelButtons, "grow,newline"); //$NON-NLS-1$
	}

	public void setVisibleResetCostButton(boolean visible) {
		resetCostButton.setVisible(visible);
	}

	private void configureColumns() {
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		setColumnWidth(0, PosUIManager.getSize(200));
		setColumnWidth(1, PosUIManager.getSize(300));
		setColumnWidth(2, PosUIManager.getSize(180));
		setColumnWidth(3, PosUIManager.getSize(120));
		setColumnWidth(4, PosUIManager.getSize(120));
		setColumnWidth(5, PosUIManager.getSize(100));
	}

	private void setColumnWidth(int index, int width) {
		table.getColumnModel().getColumn(index).setPreferredWidth(width);
	}

	/**
	 * Keeps the parent for the add and reset actions and loads its variants. setItems appends to
	 * the model's items list and rebuilds activeItems.
	 */
	public void setParentMenuItem(MenuItem parentMenuItem) {
		this.parentMenuItem = parentMenuItem;
		tableModel.setItems(parentMenuItem.getVariants());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();

		if (POSConstants.ADD.equals(action)) {
			selectVariants();
		}
		else if (POSConstants.DELETE.equals(action)) {
			// No sorter is installed, so the view row equals the model row.
			int row = table.getSelectedRow();
			if (row < 0) {
				BOMessageDialog
						.showError(POSConstants.SELECT_ITEM_TO_DELETE); 
				return;
			}
			MenuItem selectedItem = tableModel.getMenuItem(row);
			deleteVariant(row, selectedItem);
		}
		else if (POSConstants.RESET_COST_FROM_PARENT.equals(action)) {
			// Passes a Double, which setValueAt's cost branch casts directly. The model's
			// setValueAt fires no change event, so repaint is what shows the new costs. For
			// example, a parent cost of 4.5 puts 4.5 in every row.
			int rowCount = tableModel.getRowCount();
			double cost = parentMenuItem.getCost();
			for (int i = 0; i < rowCount; i++) {
				tableModel.setValueAt(cost, i, 3);
				repaint();
			}

		}
	}

	private void selectVariants() {
		try {
			MenuItemDAO menuItemDAO = MenuItemDAO.getInstance();
			// Runs before the dialog opens because a confirmed pick replaces all current variants.
			// A PosException from here or later ends the method and is shown with its details.
			menuItemDAO.checkIfVariantItemsCanbeDeleted(parentMenuItem, false);
			VariantAttributesSelectionDialog dialog = new VariantAttributesSelectionDialog(parentMenuItem.getVariants(), restrictAttributeGroup);
			dialog.setSize(PosUIManager.getSize(550, 450));
			dialog.setParentMenuItem(parentMenuItem);
			dialog.open();

			if (dialog.isCanceled()) {
				return;
			}

			// Only the first picked variant is checked. Its attribute count stands for the whole
			// pick.
			if (restrictAttributeGroup) {
				List<MenuItem> variants = dialog.getVariants();
				if (variants != null && variants.size() > 0) {
					MenuItem menuItem = variants.get(0);
					List<Attribute> attributes = menuItem.getAttributes();
					if (attributes != null && attributes.size() > 1) {
						POSMessageDialog.showError(Messages.getString("MultipleAttributeGroupIsNotAllowed")); //$NON-NLS-1$
						// Reopens the dialog, and the DAO check runs again, until the user cancels
						// or picks an allowed set.
						selectVariants();
						return;
					}
				}
			}

			// Clears earlier deletions before loading the new list, so deletedItems ends up
			// holding only deleted entries from the dialog's result. getItems() appends deleted
			// items before the clear, and the clear then empties items, so setItems starts from an
			// empty list.
			deletedItems.clear();
			List<MenuItem> variants = dialog.getVariants();
			tableModel.getItems().clear();
			tableModel.setItems(variants);
			tableModel.fireTableDataChanged();
		} catch (PosException e) {
			new DetailsInfoDialog(e.getMessage(), e.getDetails()).open();
		} catch (Exception err) {
			BOMessageDialog.showError(POSConstants.ERROR_MESSAGE, err); 
		}
	}

	private void deleteVariant(int row, MenuItem selectedItem) {
		try {
			String itemId = selectedItem.getId();

			// Saved variants (non-blank id) must pass the DAO check and a confirmation. Unsaved
			// ones are removed without asking.
			if (StringUtils.isNotBlank(itemId)) {
				MenuItemDAO menuItemDAO = MenuItemDAO.getInstance();
				menuItemDAO.checkIfItemCanbeDeleted(selectedItem);

				int option = ConfirmDeleteDialog.showMessage(this, POSConstants.CONFIRM_DELETE, POSConstants.DELETE); 
				if (option != JOptionPane.YES_OPTION) {
					return;
				}

				tableModel.deleteItem(selectedItem, row);
			}
			else {
				tableModel.deleteItem(selectedItem, row);
			}
		} catch (PosException e) {
			new DetailsInfoDialog(e.getMessage(), e.getDetails()).open();
		} catch (Exception err) {
			BOMessageDialog.showError(POSConstants.ERROR_MESSAGE, err); 
		}
	}

	/**
	 * Serves activeItems as rows. It writes edits straight into the MenuItem objects and adds to
	 * the outer panel's deletedItems.
	 */
	private class MenuItemExplorerTableModel extends AbstractTableModel {
		String[] columnNames = { Messages.getString("MenuItemVariantExplorer.6"), Messages.getString("MenuItemVariantExplorer.7"), Messages.getString("MenuItemVariantExplorer.8"),  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				POSConstants.COST,
				Messages.getString("MenuItemVariantExplorer.9"), Messages.getString("MenuItemVariantExplorer.10") }; //$NON-NLS-1$ //$NON-NLS-2$
		/**
		 * Every non-deleted variant passed to setItems, and the list that getItems returns.
		 */
		List<MenuItem> items = new ArrayList<MenuItem>();
		/**
		 * The rows on display. It stays null until setItems gets a non-null list.
		 */
		List<MenuItem> activeItems;

		public MenuItemExplorerTableModel() {
		}

		/**
		 * Example: input [A, B (deleted), C] makes activeItems [A, C], appends A and C to items,
		 * and stores B under its id unless that id is already present. A null list changes
		 * nothing.
		 */
		public void setItems(List<MenuItem> items) {
			if (items == null) {
				return;
			}
			this.activeItems = new ArrayList<MenuItem>();
			for (MenuItem menuItem : items) {
				if (menuItem.isDeleted()) {
					MenuItem oldMenuItem = deletedItems.get(menuItem.getId());
					if (oldMenuItem == null) {
						deletedItems.put(menuItem.getId(), menuItem);
					}
				}
				else {
					this.items.add(menuItem);
					this.activeItems.add(menuItem);
				}
			}
		}

		/**
		 * Appends the deleted variants to items itself and returns that live list, not a copy.
		 */
		public List<MenuItem> getItems() {
			if (items == null) {
				items = new ArrayList<MenuItem>();
			}
			items.addAll(deletedItems.values());
			return items;
		}

		/**
		 * Every column but the attribute label can be edited.
		 */
		@Override
		public boolean isCellEditable(int row, int column) {
			switch (column) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					return true;

				default:
					return false;
			}
		}

		/**
		 * Zero rows until setItems has received a non-null list.
		 */
		public int getRowCount() {
			if (activeItems == null) {
				return 0;
			}
			return activeItems.size();
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		/**
		 * These classes pick the cell editors registered in the constructor and the renderers
		 * JTable uses.
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == 5) {
				return Boolean.class;
			}
			else if (columnIndex == 3 || columnIndex == 4) {
				return Double.class;
			}
			return String.class;
		}

		/**
		 * A null activeItems or a null row item shows as an empty string.
		 */
		public Object getValueAt(int row, int column) {
			if (activeItems == null) {
				return "";
			}
			MenuItem menuItem = activeItems.get(row);
			if (menuItem == null) {
				return ""; 
			}

			switch (column) {

				case 0:
					// Builds an HTML label such as "Size: <red>Large</red>,&nbsp;Color:
					// <red>Blue</red>". A null attribute list gives just "<html>".
					String attributeNames = "<html>"; 
					List<Attribute> attributes = menuItem.getAttributes();
					if (attributes == null)
						return attributeNames;
					for (Iterator<Attribute> iter = attributes.iterator(); iter.hasNext();) {
						Attribute attribute = iter.next();
						attributeNames += attribute.getGroup().getName() + ": <font style='color:red'>" + attribute.getName() + "</font>"; 

						if (iter.hasNext()) {
							attributeNames += ",&nbsp;"; 
						}
					}
					return attributeNames + "</html>"; 

				case 1:
					return menuItem.getTranslatedName();

				case 2:
					return menuItem.getBarcode();

				case 3:
					return menuItem.getCost();

				case 4:
					return menuItem.getPrice();

				case 5:
					return menuItem.isVisible();

				default:
					return null;
			}
		}

		@Override
		public void setValueAt(Object aValue, int row, int column) {
			if (row >= activeItems.size()) {
				return;
			}
			MenuItem menuItem = activeItems.get(row);
			if (menuItem == null) {
				return;
			}
			if (column == 1) {
				menuItem.setTranslatedName(String.valueOf(aValue));
			}
			else if (column == 2) {
				menuItem.setBarcode(String.valueOf(aValue));
			}
			else if (column == 3) {
				double cost = 0.0;
				// The text editor hands in a String, which is parsed and rounded. The reset button
				// hands in a Double, which is used as is. Negative costs are accepted.
				if (aValue instanceof String) {
					cost = NumberUtil.round(POSUtil.parseDouble(((String) aValue)));
				}
				else {
					cost = ((Double) aValue).doubleValue();
				}
				menuItem.setCost(cost);
			}
			else if (column == 4) {
				// The price editor always hands in a String. Blank text sets the price to 0.0.
				String priceText = (String) aValue;

				if (StringUtils.isBlank(priceText)) {
					menuItem.setPrice(0.0);
					return;
				}

				double price = NumberUtil.round(POSUtil.parseDouble(priceText));
				// A negative price shows an error and leaves the old price unchanged, although the
				// editor lets the minus sign be typed.
				if (price < 0) {
					POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("NegativePriceNotAllowed")); //$NON-NLS-1$
					return;
				}

				menuItem.setPrice(price);
			}

			if (column == 5) {
				Boolean visible = (Boolean) aValue;

				// A null check-box value leaves visibility as it was.
				if (visible == null) {
					return;
				}

				menuItem.setVisible(visible.booleanValue());
			}
			// AbstractTableModel's setValueAt does nothing, so no change event is fired here.
			super.setValueAt(aValue, row, column);
		}

		/**
		 * Matches the item by identity, not equals. The item is marked deleted and remembered in
		 * deletedItems so that getItems() still returns it, once. activeItems and items lose it.
		 */
		public void deleteItem(MenuItem menuItem, int row) {
			Iterator<MenuItem> iterator = activeItems.iterator();
			while (iterator.hasNext()) {
				MenuItem item = iterator.next();
				if (menuItem == item) {
					item.setDeleted(true);
					MenuItem oldMenuItem = deletedItems.get(item.getId());
					if (oldMenuItem == null) {
						deletedItems.put(item.getId(), item);
					}
					iterator.remove();
					items.remove(item);
				}
			}
			// The event names the row passed in, whether or not a match was found.
			fireTableRowsDeleted(row, row);
		}

		/**
		 * Indexes activeItems, so the row is a shown row.
		 */
		public MenuItem getMenuItem(int row) {
			return activeItems.get(row);
		}
	}

	public List<MenuItem> getVariants() {
		// Commits a cell that is still being edited, so the last typed value reaches the model
		// before the list is read.
		table.editingStopped(null);
		return tableModel.getItems();
	}

	/**
	 * Returns the variants shown in the table, excluding deleted ones.
	 * 
	 * @return List of menu items
	 */
	public List<MenuItem> getActiveVariants() {
		// Returns the model's live list. It is null if no variants have been loaded yet.
		return tableModel.activeItems;
	}
}
