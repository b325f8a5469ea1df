/*
 * Dialog for picking menu items. open() fills the left list with all items that pass the filter
 * flags, the arrow buttons move items into or out of the chosen list on the right, and the confirm
 * button clears the canceled flag and closes the dialog. getSelectedItems then returns the chosen
 * list, which starts with the items passed in.
 */
package com.telvelix.ui.dialog;

import com.telvelix.Messages;
import com.telvelix.model.MenuItem;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.util.POSUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/** Lists the menu items the filters allow (left) and the chosen ones (right). */
public class MenuItemSelectionDialog extends POSDialog {
	/**
	 * Its model is filled only in open(), so the filter setters take effect only when called
	 * before it.
	 */
	private final JList<MenuItem> itemList = new JList<>(new DefaultListModel<>());
	private final DefaultListModel<MenuItem> chosenModel = new DefaultListModel<>();
	private boolean showVariantParent = true;
	private boolean showVariant;
	private boolean includePizzaItem = true;

	public MenuItemSelectionDialog(List<MenuItem> selectedItems) {
		this(selectedItems, false);
	}

	/** showVariant: variant items are listed too. */
	public MenuItemSelectionDialog(List<MenuItem> selectedItems, boolean showVariant) {
		super(POSUtil.getBackOfficeWindow(), true);
		this.showVariant = showVariant;
		setTitle(Messages.getString("MenuItemSelectionDialog.0")); //$NON-NLS-1$
		selectedItems.forEach(chosenModel::addElement);
		JList<MenuItem> chosenList = new JList<>(chosenModel);
		JButton addButton = new JButton(">>"); //$NON-NLS-1$
		// Adds only items not already chosen, matched by id, so a different instance of the same
		// item is not added twice.
		addButton.addActionListener(e -> itemList.getSelectedValuesList().stream().filter(i -> !isChosen(i)).forEach(chosenModel::addElement));
		JButton removeButton = new JButton("<<"); //$NON-NLS-1$
		// removeElement drops the first equal element, as judged by MenuItem.equals.
		removeButton.addActionListener(e -> chosenList.getSelectedValuesList().forEach(chosenModel::removeElement));
		// sg puts both list columns in one size group so they stay the same width; the middle
		// column fits the buttons.
		JPanel listsPanel = new JPanel(new MigLayout("fill", "[grow,fill,sg][][grow,fill,sg]", "[grow,fill]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		listsPanel.add(new JScrollPane(itemList));
		// flowy and split 2 stack the two arrow buttons in one middle cell.
		listsPanel.add(addButton, "flowy,split 2,aligny center"); //$NON-NLS-1$
		listsPanel.add(removeButton);
		listsPanel.add(new JScrollPane(chosenList));
		add(listsPanel);
		addButtonPanel(Messages.getString("MenuItemSelectionDialog.1"), e -> { //$NON-NLS-1$
			setCanceled(false);
			dispose();
		});
	}

	/** Lists the items the filters allow, then shows the dialog. */
	@Override
	public void open() {
		DefaultListModel<MenuItem> model = (DefaultListModel<MenuItem>) itemList.getModel();
		for (MenuItem item : MenuItemDAO.getInstance().findAll()) {
			// Example: with the defaults, a variant is skipped, a pizza item is kept, and an item
			// with variants is kept; a deleted item is always skipped.
			if (item.isDeleted() || (item.isVariant() && !showVariant) || (!includePizzaItem && item.isPizzaType())
					|| (!showVariantParent && !item.getVariants().isEmpty())) {
				continue;
			}
			model.addElement(item);
		}
		super.open();
	}

	private boolean isChosen(MenuItem item) {
		for (int i = 0; i < chosenModel.size(); i++) {
			if (Objects.equals(chosenModel.get(i).getId(), item.getId())) {
				return true;
			}
		}
		return false;
	}

	public void setSelectionMode(int selectionMode) {
		itemList.setSelectionMode(selectionMode);
	}

	public void setShowVariantParent(boolean showVariantParent) {
		this.showVariantParent = showVariantParent;
	}

	public void setShowVariant(boolean showVariant) {
		this.showVariant = showVariant;
	}

	/**
	 * A null argument throws NullPointerException when it is unboxed.
	 */
	public void setIncludePizzaItem(Boolean includePizzaItem) {
		this.includePizzaItem = includePizzaItem;
	}

	/** The chosen items, in a new list. */
	public List<MenuItem> getSelectedItems() {
		return Collections.list(chosenModel.elements());
	}
}
