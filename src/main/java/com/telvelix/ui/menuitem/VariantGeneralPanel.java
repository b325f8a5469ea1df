/*
 * A form for the general fields of a variant menu item: display name, extra price, cost, tax
 * group, description and recipe, plus a unit combo that is filled from the parent item. The
 * constructor builds the components and then runs loadModels, which fills the combos from the
 * parent's unit group, every recipe and every tax group. An outer form pushes values in through
 * the setters and reads them back through the getters. Adding and editing recipes needs the
 * inventory plugin; without it, the buttons are not laid out and both actions return at once.
 */
package com.telvelix.ui.menuitem;

import com.telvelix.Messages;
import com.telvelix.extension.ExtensionManager;
import com.telvelix.extension.InventoryPlugin;
import com.telvelix.model.InventoryUnit;
import com.telvelix.model.MenuItem;
import com.telvelix.model.Recepie;
import com.telvelix.model.TaxGroup;
import com.telvelix.model.dao.RecepieDAO;
import com.telvelix.model.dao.TaxGroupDAO;
import com.telvelix.swing.ComboBoxModel;
import com.telvelix.swing.DoubleTextField;
import com.telvelix.swing.FixedLengthDocument;
import com.telvelix.swing.PosUIManager;
import com.telvelix.swing.TransparentPanel;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.CurrencyUtil;
import com.telvelix.util.NumberUtil;
import com.telvelix.util.POSUtil;
import com.telvelix.util.PosGuiUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jiconfont.icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class VariantGeneralPanel extends TransparentPanel {

	/**
	 * Looked up once per panel. It is null when no inventory plugin is registered, and that
	 * changes both the layout and the recipe actions.
	 */
	private InventoryPlugin inventoryPlugin = ExtensionManager.getPlugin(InventoryPlugin.class);

	private JComboBox unitComboBox;
	private JLabel unitLabel;
	private JLabel displayNameLabel;
	private JTextField displayNameField;
	private JLabel extraPriceLabel;
	private DoubleTextField extraPriceField;
	private DoubleTextField costField = new DoubleTextField(10);
	private JComboBox taxGroupComboBox = new JComboBox();
	private MenuItem menuItem;
	private JTextArea descriptionArea = new JTextArea(new FixedLengthDocument(512));
	private JComboBox<Recepie> recipeComboBox = new JComboBox<>();
	private JButton addRecipeButton = new JButton();
	private JButton editRecipeButton = new JButton();

	public VariantGeneralPanel(MenuItem menuItem) {
		this.menuItem = menuItem;
		init();
		// loadModels must run after init, because it sets models on combos that init configures.
		loadModels();
	}

	private void init() {
		setLayout(new MigLayout("hidemode 3,insets 20", "[][grow]", "")); //$NON-NLS-1$ //$NON-NLS-2$

		int boxWidth = PosUIManager.getSize(200);
		unitLabel = new JLabel(Messages.getString("MenuItemForm.66") + ":");
		unitComboBox = new JComboBox();
		displayNameLabel = new JLabel(Messages.getString("DisplayString"));
		displayNameField = new JTextField();
		extraPriceLabel = new JLabel(Messages.getString("ExtraPrice") + " (" + CurrencyUtil.getCurrencySymbol() + ")");
		extraPriceField = new DoubleTextField();
		extraPriceField.setHorizontalAlignment(SwingConstants.RIGHT);

		// A text field fires its action on Enter, so pressing Enter in the extra price field moves
		// focus to the cost field.
		extraPriceField.addActionListener(e -> {
			costField.requestFocus();
		});

		costField.setHorizontalAlignment(SwingConstants.RIGHT);

		JLabel taxGroupLabel = new JLabel();
		taxGroupLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		taxGroupLabel.setText(Messages.getString("MenuItemForm.81")); //$NON-NLS-1$

		add(displayNameLabel, "alignx right"); //$NON-NLS-1$
		add(displayNameField, "w 500!,wrap"); //$NON-NLS-1$

		add(extraPriceLabel, "alignx right"); //$NON-NLS-1$
		add(extraPriceField, "w 150!,wrap"); //$NON-NLS-1$

		add(new JLabel(Messages.getString("MenuItemForm.53") + " (" + CurrencyUtil.getCurrencySymbol() + ")"), "alignx right"); //$NON-NLS-1$
		add(costField, "w 150!,wrap"); //$NON-NLS-1$
		add(taxGroupLabel, "alignx right"); //$NON-NLS-1$
		// The trailing "!" makes boxWidth a fixed width, so the tax group and recipe combos line
		// up at the same size.
		add(taxGroupComboBox, "wrap, w " + boxWidth + "!"); //$NON-NLS-1$ //$NON-NLS-2$

		JLabel lblDescription = new JLabel(Messages.getString("MenuItemForm.104")); //$NON-NLS-1$
		lblDescription.setVerticalAlignment(SwingConstants.TOP);
		lblDescription.setHorizontalAlignment(SwingConstants.TRAILING);
		descriptionArea.setLineWrap(true);
		JScrollPane descriptionScrollPane = new JScrollPane(descriptionArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		JLabel recipeLabel = new JLabel(Messages.getString("MenuItemForm.56")); //$NON-NLS-1$

		add(lblDescription, "alignx right"); //$NON-NLS-1$
		add(descriptionScrollPane, "h 25%,w 500!,wrap"); //$NON-NLS-1$
		add(recipeLabel, "alignx right"); //$NON-NLS-1$

		// With the plugin present, the recipe combo shares its row with the add and edit buttons
		// through "split 3"; otherwise the combo ends the row alone.
		if (inventoryPlugin != null) {
			addRecipeButton.setIcon(IconFontSwing.buildIcon(GoogleMaterialDesignIcons.ADD, 16));
			editRecipeButton.setIcon(IconFontSwing.buildIcon(GoogleMaterialDesignIcons.EDIT, 16));

			add(recipeComboBox, "w " + boxWidth + "!,split 3"); //$NON-NLS-1$ //$NON-NLS-2$
			add(addRecipeButton);
			add(editRecipeButton, "wrap"); //$NON-NLS-1$
		}
		else {
			add(recipeComboBox, "wrap, w " + boxWidth + "!"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// The listeners are attached even when the buttons are not laid out. Any exception from
		// the action is shown as an error dialog, not thrown.
		addRecipeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					addRecipe();
				} catch (Exception ex) {
					POSMessageDialog.showError(POSUtil.getFocusedWindow(), ex.getMessage());
				}
			}
		});

		editRecipeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					doEditRecipe();
				} catch (Exception ex) {
					POSMessageDialog.showError(POSUtil.getFocusedWindow(), ex.getMessage());
				}
			}
		});
	}

	protected void doEditRecipe() {
		if (inventoryPlugin == null) {
			return;
		}
		Recepie selectedRecipe = (Recepie) recipeComboBox.getSelectedItem();
		// Editing needs a recipe to be chosen; the blank entry counts as none and shows an error.
		if (selectedRecipe == null) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("MenuItemForm.113"));
			return;
		}
		Recepie recepie = inventoryPlugin.editRecipe(selectedRecipe);
		// A null result from the plugin leaves the combo unchanged.
		if (recepie == null) {
			return;
		}
		recipeComboBox.setSelectedItem(recepie);
		// The edited recipe may render differently, so the combo is revalidated and repainted to
		// refresh the text it shows.
		recipeComboBox.revalidate();
		recipeComboBox.repaint();
	}

	private void addRecipe() {
		if (inventoryPlugin == null) {
			return;
		}

		// A new recipe needs an item that has a name and an id, so both are checked before the
		// plugin dialog opens.
		if (StringUtils.isEmpty(menuItem.getName())) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("MenuItemForm.114"));
			return;
		}

		if (menuItem.getId() == null) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("MenuItemForm.116"));
			return;
		}

		Recepie recepie = inventoryPlugin.showRecipeDialog(menuItem);
		if (recepie == null) {
			return;
		}
		((ComboBoxModel) recipeComboBox.getModel()).addElement(recepie);
		recipeComboBox.setSelectedItem(recepie);
	}

	private void loadModels() {
		ComboBoxModel comboBoxModel = new ComboBoxModel();
		comboBoxModel.addElement(null);
		// Needs a parent menu item here, unlike setUnit, which checks for one. When the parent has
		// no unit or unit group, the model keeps only its blank entry.
		InventoryUnit unit = menuItem.getParentMenuItem().getUnit();
		if (unit != null) {
			if (unit.getUnitGroup() != null) {
				List<InventoryUnit> units = unit.getUnitGroup().getUnits();
				comboBoxModel.setDataList(units);
			}
		}
		unitComboBox.setModel(comboBoxModel);

		comboBoxModel = new ComboBoxModel();
		comboBoxModel.addElement(null);
		List<Recepie> recepies = RecepieDAO.getInstance().findAll();
		for (Recepie recepie : recepies) {
			comboBoxModel.addElement(recepie);
		}
		recipeComboBox.setModel(comboBoxModel);
		// Starts with no recipe chosen; setRecipe selects one later by id.
		recipeComboBox.setSelectedItem(null);

		ComboBoxModel taxComboboxModel = new ComboBoxModel();
		taxComboboxModel.addElement(null);
		List<TaxGroup> taxGroups = TaxGroupDAO.getInstance().findAll();
		for (TaxGroup taxGroup : taxGroups) {
			taxComboboxModel.addElement(taxGroup);
		}
		taxGroupComboBox.setModel(taxComboboxModel);
	}

	public void setUnit(InventoryUnit unit) {
		// A null unit falls back to the parent's unit. For example, setUnit(null) on a variant
		// whose parent uses unit U selects U.
		if (unit == null && menuItem.getParentMenuItem() != null) {
			unitComboBox.setSelectedItem(menuItem.getParentMenuItem().getUnit());
		}
		else {
			unitComboBox.setSelectedItem(unit);
		}
	}

	public void setDisplayName(String displayName) {
		displayNameField.setText(displayName);
	}

	public String getDisplayName() {
		return displayNameField.getText();
	}

	public void setExtraPrice(Double extraPrice) {
		// The extra price is formatted through NumberUtil, while setCost writes the plain
		// String.valueOf text.
		extraPriceField.setText(NumberUtil.formatAmount(extraPrice));
	}

	public Double getExtraPrice() {
		return extraPriceField.getDouble();
	}

	public void setCost(Double cost) {
		costField.setText(String.valueOf(cost));
	}

	public Double getCost() {
		// Cost falls back to zero when the field gives no number, unlike getExtraPrice, which
		// returns getDouble as is.
		return costField.getDoubleOrZero();
	}

	public InventoryUnit getUnit() {
		if (unitComboBox.getSelectedItem() == null) {
			return null;
		}
		return (InventoryUnit) unitComboBox.getSelectedItem();
	}

	public void setDescription(String description) {
		descriptionArea.setText(description);
	}

	public String getDescription() {
		return descriptionArea.getText();
	}

	public void setRecipe(String recipeId) {
		// A null id keeps the current selection and does not clear it. A non-null id is matched
		// against the loaded recipes by PosGuiUtil.
		if (recipeId != null) {
			PosGuiUtil.selectComboItemById(recipeComboBox, recipeId);
		}
	}

	public Recepie getRecipe() {
		if (recipeComboBox.getSelectedItem() == null) {
			return null;
		}
		return (Recepie) recipeComboBox.getSelectedItem();
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		taxGroupComboBox.setSelectedItem(taxGroup);
	}

	public TaxGroup getTaxGroup() {
		if (taxGroupComboBox.getSelectedItem() == null) {
			return null;
		}
		return (TaxGroup) taxGroupComboBox.getSelectedItem();
	}
}
