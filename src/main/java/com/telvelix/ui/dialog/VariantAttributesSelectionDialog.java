/*
 * Every stored Attribute becomes a checkbox in a titled panel per group name, checked at the start
 * when a non-deleted variant already uses it. doOk builds the combinations, matches them against
 * the given variants through takeVariant and fills result, which getVariants returns; before OK,
 * result is null. setParentMenuItem must be called before OK whenever a new combination can arise,
 * because createVariant reads the parent's name, price and cost.
 */
package com.telvelix.ui.dialog;

import com.telvelix.Messages;
import com.telvelix.model.Attribute;
import com.telvelix.model.MenuItem;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.util.POSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Picks attributes per group and gives one variant per combination: existing variants of a chosen
 * combination are kept, new ones are made, the others come back marked deleted.
 */
public class VariantAttributesSelectionDialog extends POSDialog {
	private final List<MenuItem> variants;
	/**
	 * The LinkedHashMap keeps the checkboxes in the order findAll returned the attributes. That
	 * order fixes the group order of the combinations and the word order of new variant names.
	 */
	private final Map<JCheckBox, Attribute> checkBoxes = new LinkedHashMap<>();
	private MenuItem parentMenuItem;
	private List<MenuItem> result;

	/** The caller itself checks restrictAttributeGroup on the result. */
	public VariantAttributesSelectionDialog(List<MenuItem> variants, boolean restrictAttributeGroup) {
		super(POSUtil.getBackOfficeWindow(), true);
		this.variants = variants;
		setTitle(Messages.getString("VariantAttributesSelectionDialog.0")); //$NON-NLS-1$
		Set<String> usedIds = variants.stream().filter(v -> !v.isDeleted()).flatMap(v -> v.getAttributes().stream()).map(Attribute::getId)
				.collect(Collectors.toSet());
		JPanel groupsPanel = new JPanel(new MigLayout("wrap 1,fillx")); //$NON-NLS-1$
		Map<String, JPanel> groupPanels = new HashMap<>();
		for (Attribute attribute : GenericDAO.getInstance().findAll(Attribute.class)) {
			// Attributes whose groups share a name land in one panel. Each panel is created and
			// added when its group name is first seen.
			JPanel groupPanel = groupPanels.computeIfAbsent(attribute.getGroup().getName(), name -> {
				JPanel panel = new JPanel(new MigLayout("wrap 4")); //$NON-NLS-1$
				panel.setBorder(new TitledBorder(name));
				groupsPanel.add(panel, "growx"); //$NON-NLS-1$
				return panel;
			});
			JCheckBox checkBox = new JCheckBox(attribute.getName(), usedIds.contains(attribute.getId()));
			groupPanel.add(checkBox);
			checkBoxes.put(checkBox, attribute);
		}
		add(new JScrollPane(groupsPanel));
		addButtonPanel(Messages.getString("MenuItemSelectionDialog.1"), e -> doOk()); //$NON-NLS-1$
	}

	public void setParentMenuItem(MenuItem parentMenuItem) {
		this.parentMenuItem = parentMenuItem;
	}

	private void doOk() {
		Map<String, List<Attribute>> picked = new LinkedHashMap<>();
		checkBoxes.forEach((checkBox, attribute) -> {
			if (checkBox.isSelected()) {
				picked.computeIfAbsent(attribute.getGroup().getName(), name -> new ArrayList<>()).add(attribute);
			}
		});
		List<List<Attribute>> combinations = new ArrayList<>();
		if (!picked.isEmpty()) {
			// Starting from one empty combination lets the first group extend it. With nothing
			// picked the list stays empty, no variant is kept, and every given variant ends up
			// marked deleted.
			combinations.add(new ArrayList<>());
		}
		// Each group multiplies the combinations by its size: Size {S, M} and then Color {Red,
		// Blue} gives [S, Red], [S, Blue], [M, Red], [M, Blue].
		for (List<Attribute> group : picked.values()) {
			List<List<Attribute>> next = new ArrayList<>();
			for (List<Attribute> combination : combinations) {
				for (Attribute attribute : group) {
					List<Attribute> longer = new ArrayList<>(combination);
					longer.add(attribute);
					next.add(longer);
				}
			}
			combinations = next;
		}
		// The copy leaves the caller's list with the same members. Whatever is still in left after
		// matching was not chosen.
		List<MenuItem> left = new ArrayList<>(variants);
		result = new ArrayList<>();
		for (List<Attribute> combination : combinations) {
			MenuItem variant = takeVariant(left, ids(combination));
			result.add(variant != null ? variant : createVariant(combination));
		}
		for (MenuItem dropped : left) {
			dropped.setDeleted(true);
			result.add(dropped);
		}
		setCanceled(false);
		dispose();
	}

	private Set<String> ids(List<Attribute> attributes) {
		return attributes.stream().map(Attribute::getId).collect(Collectors.toSet());
	}

	private MenuItem takeVariant(List<MenuItem> left, Set<String> attributeIds) {
		for (MenuItem variant : left) {
			// Ids are compared as sets, so attribute order does not matter. Deleted variants never
			// match, so they fall through to the dropped list.
			if (!variant.isDeleted() && ids(variant.getAttributes()).equals(attributeIds)) {
				// Removing while iterating works here only because the method returns at once.
				left.remove(variant);
				return variant;
			}
		}
		return null;
	}

	private MenuItem createVariant(List<Attribute> attributes) {
		MenuItem variant = new MenuItem();
		// For a parent named Shirt and the combination [S, Red], the name is "Shirt S Red".
		String name = parentMenuItem.getName() + " " + attributes.stream().map(Attribute::getName).collect(Collectors.joining(" ")); //$NON-NLS-1$ //$NON-NLS-2$
		variant.setName(name);
		variant.setTranslatedName(name);
		variant.setParentMenuItem(parentMenuItem);
		variant.setVariant(true);
		variant.setAttributes(attributes);
		variant.setPrice(parentMenuItem.getPrice());
		variant.setCost(parentMenuItem.getCost());
		variant.setVisible(true);
		return variant;
	}

	/** The variants of the chosen combinations, then the dropped ones marked deleted. */
	public List<MenuItem> getVariants() {
		return result;
	}
}
