/*
 * Lets the back office pick a modifier group, edit its modifiers in an inline designer and save
 * them. Choosing a group rebuilds the designer and the type-ahead finder, and the add and save
 * actions share both of them. Save stores new modifiers before the group, then rebuilds the
 * group's page.
 */
package com.telvelix.bo.ui.modifierdesigner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

import com.telvelix.Messages;
import com.telvelix.PosException;
import com.telvelix.model.MenuModifier;
import com.telvelix.model.ModifierGroup;
import com.telvelix.model.dao.MenuModifierDAO;
import com.telvelix.model.dao.ModifierGroupDAO;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

import ixnolio.ModifierCombobox;
import ixnolio.ModifierGroupInlineDesigner;
import ixnolio.ModifierPanel;

/** Back-office host: pick a modifier group, edit its modifiers in the inline designer and save them. */
public class ModifierGroupDesignerDialog extends POSDialog {
	private final JComboBox<ModifierGroup> cbGroup = new JComboBox<>();
	private final JPanel finderPanel = new JPanel();
	private final JScrollPane designerPane = new JScrollPane();
	private ModifierGroupInlineDesigner designer;
	private ModifierCombobox modifierFinder;

	public ModifierGroupDesignerDialog() {
		super(POSUtil.getBackOfficeWindow(), true);
		setTitle(Messages.getString("ModifierGroupDesignerDialog.0")); //$NON-NLS-1$
		// Normal groups come first in the combo box, then pizza groups.
		List<ModifierGroup> groups = new ArrayList<>(ModifierGroupDAO.getInstance().findNormalModifierGroups());
		groups.addAll(ModifierGroupDAO.getInstance().findPizzaModifierGroups());
		groups.forEach(cbGroup::addItem);
		// The listener is added after the groups, so filling the combo does not trigger showGroup;
		// the constructor calls it once at the end for the preselected first group.
		cbGroup.addActionListener(e -> showGroup((ModifierGroup) cbGroup.getSelectedItem()));

		JButton addButton = new JButton(Messages.getString("ModifierGroupDesignerDialog.3")); //$NON-NLS-1$
		addButton.addActionListener(e -> addFoundModifier());
		JPanel topPanel = new JPanel(new BorderLayout(5, 5));
		topPanel.add(new JLabel(Messages.getString("ModifierGroupDesignerDialog.1")), BorderLayout.WEST); //$NON-NLS-1$
		topPanel.add(cbGroup, BorderLayout.CENTER);
		finderPanel.add(new JLabel(Messages.getString("ModifierGroupDesignerDialog.2"))); //$NON-NLS-1$
		finderPanel.add(addButton);
		topPanel.add(finderPanel, BorderLayout.SOUTH);

		JButton saveButton = new JButton(Messages.getString("ModifierGroupDesignerDialog.4")); //$NON-NLS-1$
		saveButton.addActionListener(e -> save());
		JButton closeButton = new JButton(Messages.getString("ModifierGroupDesignerDialog.5")); //$NON-NLS-1$
		closeButton.addActionListener(e -> dispose());
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(saveButton);
		buttonPanel.add(closeButton);

		add(topPanel, BorderLayout.NORTH);
		add(designerPane, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		setSize(800, 500);
		showGroup((ModifierGroup) cbGroup.getSelectedItem());
	}

	private void showGroup(ModifierGroup group) {
		// The old finder is removed first, so switching groups never leaves two finders in the
		// panel.
		if (modifierFinder != null) {
			finderPanel.remove(modifierFinder);
		}
		// With no group, nothing is built and the designer area stays empty.
		if (group == null) {
			return;
		}
		ModifierGroupDAO.getInstance().initialize(group);
		designer = new ModifierGroupInlineDesigner(group);
		designerPane.setViewportView(designer);
		// The finder offers every modifier the designer knows, and it is rebuilt with the designer
		// so its choices match the group on screen.
		modifierFinder = new ModifierCombobox(designer.getAllModifiers());
		// Index 1 puts it between the label and the add button.
		finderPanel.add(modifierFinder, 1);
		finderPanel.revalidate();
	}

	/** Puts the modifier that the type-ahead finder shows for its text (the picked one, else the first whose name starts with it) into a blank designer row. */
	private void addFoundModifier() {
		String text = ((JTextField) modifierFinder.getEditor().getEditorComponent()).getText();
		Object modifier = modifierFinder.getSelectedItem();
		// The picked item counts only while the editor text still equals its text form; otherwise
		// the text was edited after picking.
		if (!(modifier instanceof MenuModifier) || !text.equals(modifier.toString())) {
			modifier = null;
			// For example, the text ch with items Bacon, Cheese and Chili picks Cheese, the first
			// case-insensitive prefix match; blank text skips the search.
			for (int i = 0; modifier == null && StringUtils.isNotBlank(text) && i < modifierFinder.getItemCount(); i++) {
				Object item = modifierFinder.getItemAt(i);
				if (item instanceof MenuModifier && StringUtils.startsWithIgnoreCase(((MenuModifier) item).getName(), text)) {
					modifier = item;
				}
			}
		}
		if (modifier == null) {
			return;
		}
		// generateNewLayout runs before the scan, and every row whose combobox still has no
		// selection receives the modifier.
		designer.generateNewLayout();
		for (Component component : designer.getModifierlayout().getComponents()) {
			if (component instanceof ModifierPanel && ((ModifierPanel) component).getCombobox().getSelectedItem() == null) {
				((ModifierPanel) component).getCombobox().setSelectedItem(modifier);
			}
		}
	}

	/** Saves new modifiers and stores the designer's modifiers, in order, on the group; false when a row is invalid. */
	public boolean save() {
		ModifierGroup group = (ModifierGroup) cbGroup.getSelectedItem();
		try {
			// Validation may refuse quietly by returning false, or throw a PosException whose
			// message is shown; either way nothing is saved.
			if (!designer.isValidModifier()) {
				return false;
			}
		} catch (PosException e) {
			POSMessageDialog.showError(this, e.getMessage());
			return false;
		}
		List<MenuModifier> modifiers = designer.getAllSelectedModifiers();
		for (MenuModifier modifier : modifiers) {
			// Only unsaved modifiers are stored here, flagged pizza to match their group, so the
			// group then refers to stored rows.
			if (modifier.getId() == null) {
				modifier.setPizzaModifier(group.isPizzaModifierGroup());
				MenuModifierDAO.getInstance().saveOrUpdate(modifier);
			}
		}
		group.setModifiers(modifiers);
		// The page is rebuilt from the same ordered list before the group is saved, so the saved
		// group carries the new page.
		new ModifierGroupUtil().generatePage(group, modifiers);
		ModifierGroupDAO.getInstance().saveOrUpdate(group);
		return true;
	}
}
