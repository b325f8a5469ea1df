/*
 * A Swing panel that edits one modifier specification of a menu item. The user picks or types a
 * modifier group, chooses modifiers in a row of ModifierPanel entries, and sets the instruction,
 * the min/max quantities, the flags and, for non-pizza items, quantity-range pricing rules. The
 * constructor builds the widgets, fills them from the spec or its group, and only then listens for
 * group changes. Picking a group rebuilds the modifier panels from that group. A typed name
 * becomes a new ModifierGroup. The owning list view supplies the groups, the modifiers and the
 * sibling forms used for duplicate checks. Callers read results through the getters,
 * getModifierGroup and isValidForm, which report problems as PosException.
 */
package ixnolio;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.PosException;
import com.telvelix.PosLog;
import com.telvelix.bo.ui.modifierdesigner.ModifierGroupUtil;
import com.telvelix.model.MenuItem;
import com.telvelix.model.MenuItemModifierPage;
import com.telvelix.model.MenuItemModifierPageItem;
import com.telvelix.model.MenuItemModifierSpec;
import com.telvelix.model.MenuModifier;
import com.telvelix.model.ModifierGroup;
import com.telvelix.model.dao.ModifierGroupDAO;
import com.telvelix.swing.BeanTableModel;
import com.telvelix.swing.ComboBoxModel;
import com.telvelix.swing.DoubleTextField;
import com.telvelix.swing.FixedLengthDocument;
import com.telvelix.swing.IntegerTextField;
import com.telvelix.swing.TransparentPanel;
import com.telvelix.ui.dialog.OkCancelOptionDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.model.ModifierPricingRule;
import com.telvelix.util.GlobalIdGenerator;
import com.telvelix.util.NumberUtil;
import com.telvelix.util.POSUtil;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;
import com.jidesoft.range.IntegerRange;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.JXTable;

import validation.ComboBoxValidationComponant;
import validation.ValidationCombobox;

public class MenuItemModifierSpecificationForm extends TransparentPanel implements ItemListener, ModifierViewContainer {
	private MenuItemModifierSpecListView specListView;
	private MenuItem menuItem;
	/**
	 * Never null after construction: a fresh MenuItemModifierSpec stands in when the caller passes
	 * none.
	 */
	private MenuItemModifierSpec spec;
	private ComboBoxValidationComponant validationComponent;
	private ValidationCombobox cbMenuModifierGroup;

	private JTextArea instructionArea;
	private JLabel minQtyLabel;
	private IntegerTextField minQtyField;
	private JLabel maxQtyLabel;
	private IntegerTextField maxQtyField;
	private JCheckBox visibleCheckBox;
	private JCheckBox autoShowCheckBox;
	private JCheckBox mandatoryCheckBox;
	private JCheckBox groupPricingCheckBox;
	private JCheckBox overrideCheckBox;

	/**
	 * Holds the ModifierPanel rows with addModifierButton kept as the last component, four per
	 * line under its MigLayout wrap.
	 */
	private TransparentPanel modifierPanelContainer;
	private JButton addModifierButton;

	private JPanel pricingPanel;
	private JXTable pricingTable;
	private BeanTableModel<ModifierPricingRule> pricingTableModel;

	/**
	 * Built once by createQtyPricingFields and placed into each new pricing-rule dialog; its three
	 * fields carry the values between showPricingRuleDialog and doOk. Null, like the pricing
	 * table, for pizza items.
	 */
	private JPanel pricingEditPanel;
	private IntegerTextField fromQtyField;
	private IntegerTextField toQtyField;
	private DoubleTextField priceField;

	private JButton addRuleButton;
	private JButton editRuleButton;
	private JButton deleteRuleButton;

	public MenuItemModifierSpecificationForm(MenuItemModifierSpecListView specListView, MenuItem menuItem, MenuItemModifierSpec spec) {
		this.specListView = specListView;
		this.menuItem = menuItem;

		if (spec == null) {
			this.spec = new MenuItemModifierSpec();
		}
		else {
			this.spec = spec;
		}

		initComponents();

		initValues();

		// Attached only after initValues so that selecting the spec's group during loading does
		// not run onGroupChanged and overwrite the loaded values.
		cbMenuModifierGroup.addItemListener(this);
	}

	private void initValues() {
		ModifierGroup modifierGroup = spec.getModifierGroup();
		if (modifierGroup != null) {
			cbMenuModifierGroup.setSelectedItem(modifierGroup);

			// A saved spec keeps its group: the combo is locked so only new specs can change
			// groups.
			if (spec.getId() != null) {
				cbMenuModifierGroup.setEnabled(false);
			}
		}

		if (cbMenuModifierGroup.getSelectedItem() == null) {
			cbMenuModifierGroup.requestFocus();
		}
		// A spec that overrides group settings is shown with its own values; otherwise the group's
		// values are shown.
		if (!spec.isUseModifierGroupSettings()) {
			loadSpec(spec);
			addFirstModifierPanel();
		}
		else if (modifierGroup != null) {
			loadGroup(modifierGroup);
			addFirstModifierPanel();
		}
		// The loaders clear the container with removeAll, so the add button is appended again;
		// Container.add moves it to the end if it is still present.
		addAddButton();

		Object selectedItem = cbMenuModifierGroup.getSelectedItem();
		if (selectedItem instanceof ModifierGroup) {
			ModifierGroup group = (ModifierGroup) selectedItem;
			// The override choice only applies to a saved group (one with an id); a newly typed
			// group has nothing to override.
			overrideCheckBox.setVisible(group.getId() != null);
		}
		else {
			overrideCheckBox.setVisible(false);
		}

		setPricingVisible(groupPricingCheckBox.isSelected());
	}

	private void loadSpec(MenuItemModifierSpec spec) {
		ModifierGroup modifierGroup = spec.getModifierGroup();
		if (modifierGroup != null) {
			// Loads the group's lazy associations before its modifiers are read below.
			ModifierGroupDAO.getInstance().initialize(modifierGroup);
		}

		minQtyField.setText(String.valueOf(spec.getMinQuantity()));
		maxQtyField.setText(String.valueOf(spec.getMaxQuantity()));
		instructionArea.setText(spec.getInstruction());
		visibleCheckBox.setSelected(spec.isEnable());
		autoShowCheckBox.setSelected(spec.isAutoShow());
		// Pizza items have no pricing widgets in the layout, so their pricing values are left
		// alone.
		if (!menuItem.isPizzaType()) {
			groupPricingCheckBox.setSelected(spec.isEnableGroupPricing());
			pricingTableModel.setRows(spec.getPriceRules());
		}

		modifierPanelContainer.removeAll();

		Set modifierPages = spec.getModifierPages();
		if (modifierPages == null || modifierPages.isEmpty()) {
			// A spec without a group gets the one blank panel that addModifierPanels gives a null list.
			List<MenuModifier> modifiers = modifierGroup == null ? null : modifierGroup.getModifiers();
			PosLog.debug(getClass(), "Modifiers of selected group = " + modifiers);
			addModifierPanels(modifiers);
		}
		else {
			addPageModifiers(modifierPages);
		}
	}

	private void initComponents() {
		setLayout(new MigLayout("fill,inset 0"));

		JPanel formPanel = new JPanel();
		formPanel.setLayout(new MigLayout("fillx,inset 0,hidemode 3", "[][grow]", ""));

		// Editable so the user can type a new group name; the selection can then be a String
		// rather than a ModifierGroup, which getModifierGroup and verifyModifierGroup handle.
		cbMenuModifierGroup = new ValidationCombobox();
		cbMenuModifierGroup.setEditable(true);
		validationComponent = new ComboBoxValidationComponant("", cbMenuModifierGroup);

		JButton btnDeleteComponent = new JButton("X");
		btnDeleteComponent.setFont(btnDeleteComponent.getFont().deriveFont(Font.BOLD));
		btnDeleteComponent.setToolTipText(Messages.getString("MenuItemModifierSpecForm2.0"));
		btnDeleteComponent.addActionListener(e -> {
			specListView.deleteActionPerformed(MenuItemModifierSpecificationForm.this);
		});

		instructionArea = new JTextArea(new FixedLengthDocument(220));

		minQtyLabel = new JLabel(Messages.getString("MenuItemModifierGroupForm.6")); //$NON-NLS-1$
		minQtyField = new IntegerTextField();

		maxQtyLabel = new JLabel(Messages.getString("MenuItemModifierGroupForm.7")); //$NON-NLS-1$
		maxQtyField = new IntegerTextField();

		autoShowCheckBox = new JCheckBox(Messages.getString("MenuItemModifierSpecForm.2")); //$NON-NLS-1$
		visibleCheckBox = new JCheckBox(Messages.getString("MenuItemModifierSpecForm.1")); //$NON-NLS-1$
		mandatoryCheckBox = new JCheckBox(Messages.getString("MenuItemModifierSpecForm.3")); //$NON-NLS-1$
		groupPricingCheckBox = new JCheckBox(Messages.getString("MenuItemModifierSpecForm.4")); //$NON-NLS-1$
		overrideCheckBox = new JCheckBox(Messages.getString("MenuItemModifierSpecForm2.1"));

		minQtyField.setColumns(20);
		maxQtyField.setColumns(20);

		instructionArea.setLineWrap(true);
		instructionArea.setRows(3);

		modifierPanelContainer = new TransparentPanel();
		modifierPanelContainer.setLayout(new MigLayout("fill,wrap 4,ins 5 0", "[]10[]"));
		createAddButton();

		formPanel.add(new JLabel(Messages.getString("MenuItemModifierSpecForm.8"))); //$NON-NLS-1$
		formPanel.add(validationComponent, "split 2");
		formPanel.add(btnDeleteComponent, "wrap");
		formPanel.add(new JLabel(Messages.getString("MenuItemModifierSpecForm2.2")), "top,gaptop 8");
		formPanel.add(modifierPanelContainer, "wrap");
		formPanel.add(new JLabel(Messages.getString("MenuItemModifierSpecForm.10")), "newline,aligny top");
		formPanel.add(new JScrollPane(instructionArea), "w 280!"); //$NON-NLS-1$
		formPanel.add(minQtyLabel, "newline"); //$NON-NLS-1$
		formPanel.add(minQtyField);
		formPanel.add(maxQtyLabel, "newline"); //$NON-NLS-1$
		formPanel.add(maxQtyField);
		formPanel.add(mandatoryCheckBox, "skip 1,newline"); //$NON-NLS-1$
		formPanel.add(autoShowCheckBox, "skip 1,newline"); //$NON-NLS-1$
		// The group-pricing checkbox and pricing panel exist in the layout only for non-pizza
		// items; pricingPanel, pricingTable and pricingTableModel stay null otherwise, so every
		// pricing method checks isPizzaType first.
		if (!menuItem.isPizzaType()) {
			formPanel.add(groupPricingCheckBox, "skip 1,newline"); //$NON-NLS-1$
		}
		formPanel.add(visibleCheckBox, "skip 1,newline"); //$NON-NLS-1$
		if (!menuItem.isPizzaType()) {
			formPanel.add(createPricingPanel(), "newline,span,growx");
			createQtyPricingFields();
		}
		formPanel.add(overrideCheckBox, "span 2,newline");
		add(formPanel, "grow");

		// Fills the combo before resetDefaults and before initValues selects the spec's group in
		// it.
		loadGroupList();

		resetDefaults();
	}

	private void resetDefaults() {
		minQtyField.setText("0"); //$NON-NLS-1$
		maxQtyField.setText("1"); //$NON-NLS-1$
		instructionArea.setText(""); //$NON-NLS-1$
		visibleCheckBox.setSelected(true);
		mandatoryCheckBox.setSelected(false);
		autoShowCheckBox.setSelected(false);
		if (!menuItem.isPizzaType()) {
			groupPricingCheckBox.setSelected(false);
			setPricingVisible(false);
		}
		// Reflects the spec's own flag, so a spec with its own settings shows the override box
		// ticked.
		overrideCheckBox.setSelected(!spec.isUseModifierGroupSettings());
	}

	public void requestInstructionFocus() {
		instructionArea.requestFocus();
	}

	/**
	 * Rebuilds the form from the newly selected group, then checks that group for length and
	 * duplicates. A null selection clears the modifier panels and restores defaults.
	 */
	private void onGroupChanged() {
		try {
			// Goes through getModifierGroup, which throws PosException for a typed name longer
			// than 60 characters.
			resetGroupSelection();
		}
		catch (PosException e) {
			// A typed name over 60 characters: verifyModifierGroup shows why it is refused.
			verifyModifierGroup(cbMenuModifierGroup, cbMenuModifierGroup.getSelectedItem());
			return;
		}
		addAddButton();
		ModifierGroup group = getModifierGroup();
		if (group != null) {
			this.overrideCheckBox.setVisible(group.getId() != null);
		}
		else {
			overrideCheckBox.setVisible(false);
			resetDefaults();
		}
		revalidate();
		specListView.revalidate();
		verifyModifierGroup(cbMenuModifierGroup, group);
	}

	/**
	 * Builds a fresh ValidationResult and pushes it into this form's validation component, so an
	 * empty result clears earlier errors. A typed String is converted through addNewItem. Then
	 * every sibling spec form is checked, and one already selecting an equal value gives a
	 * duplicate error. For example, if two forms both pick the group Sauces, the second gets the
	 * error.
	 */
	public void verifyModifierGroup(ValidationCombobox cbMenuModifierGroup, Object source) {
		ValidationResult validationResult = new ValidationResult();

		try {
			if (source != null) {
				if (source instanceof String) {
					String groupName = (String) source;
					if (groupName.length() > 60) {
						throw new PosException(Messages.getString("MenuItemModifierSpecForm2.3"));
					}

					addNewItem(groupName);
				}
				else if (source instanceof ModifierGroup) {
					ModifierGroup group = (ModifierGroup) source;

					if (group.getName().length() > 60) {
						throw new PosException(Messages.getString("MenuItemModifierSpecForm2.3"));
					}
				}

				// Sibling forms are found by scanning the list view's container. Forms with
				// nothing selected and this form's own combo are skipped.
				Component[] components = specListView.getSpecsViewContainer().getComponents();
				for (int i = 0; i < components.length; i++) {
					Component component = components[i];

					if (component instanceof MenuItemModifierSpecificationForm) {
						ValidationCombobox validationCombobox = ((MenuItemModifierSpecificationForm) component).getCbMenuModifierGroup();
						Object cbGroup = validationCombobox.getSelectedItem();
						if (cbGroup == null) {
							continue;
						}
						if (cbMenuModifierGroup.equals(validationCombobox)) {
							continue;
						}
						if (source.equals(cbGroup)) {
							throw new PosException(Messages.getString("MenuItemModifierSpecForm2.5"));
						}
					}
				}
			}
		}
		catch (PosException e) {
			// The generated id serves as the result's key, so each error entry is distinct.
			validationResult.addError(e.getMessage(), GlobalIdGenerator.generateGlobalId());
		}
		ValidationResultModel model = validationComponent.getValidationResultModel();
		model.setResult(validationResult);
		validationComponent.updateValidationResult(validationResult, model);

		specListView.revalidate();
		revalidateUi();
	}

	private void addAddButton() {
		modifierPanelContainer.add(addModifierButton);
	}

	private void createAddButton() {
		addModifierButton = new JButton(Messages.getString("MenuItemModifierSpecForm2.6"));
		// Adds a blank modifier row, but only when every existing row already has a selection.
		addModifierButton.addActionListener(e -> {
			generateNewLayout();
		});

		modifierPanelContainer.add(addModifierButton);
	}

	private void loadGroupList() {
		List groups = new ArrayList();
		// A leading null entry lets the combo show no group, which onGroupChanged treats as
		// clearing the form.
		groups.add(null);
		groups.addAll(specListView.getAllModifierGroup());

		cbMenuModifierGroup.setDataModel(groups);
	}

	@Override
	public List<MenuModifier> getAllModifiers() {
		return specListView.getAllModifier();
	}

	@Override
	public MenuModifier getExistingModifier(String name) {
		// Modifier lookup is by lower-case name, so names match regardless of case.
		return specListView.getExistingModifier(name.toLowerCase());
	}

	@Override
	public void addNewModifier(MenuModifier newModifier) {
		specListView.addNewModifier(newModifier);
	}

	@Override
	public void modifierClosed(ModifierPanel modifierPanel, Object backingModifier) {
		// The form relayouts even when there was no panel to remove.
		if (modifierPanel != null && modifierPanelContainer != null) {
			modifierPanelContainer.remove(modifierPanel);
		}
		revalidate();
	}

	/**
	 * Adds one blank ModifierPanel before the add button and focuses it. No row is added while any
	 * existing row has an empty selection, or while the container is empty.
	 */
	@Override
	public void generateNewLayout() {
		if (modifierPanelContainer != null && modifierPanelContainer.getComponentCount() > 0) {
			boolean bAdd = true;
			for (int i = 0; i < modifierPanelContainer.getComponentCount(); i++) {
				if (modifierPanelContainer.getComponent(i) instanceof ModifierPanel) {
					ModifierPanel panel = (ModifierPanel) modifierPanelContainer.getComponent(i);
					ValidationCombobox combobox = panel.getCombobox();
					if (combobox.getSelectedItem() == null) {
						bAdd = false;
						break;
					}
				}
			}
			if (bAdd) {
				ModifierPanel modifierPanel = new ModifierPanel(this, null, true);
				// The button is removed and re-added so it stays after the new panel.
				modifierPanelContainer.remove(addModifierButton);
				modifierPanelContainer.add(modifierPanel);
				modifierPanelContainer.add(addModifierButton);
				modifierPanel.focusModifier();
			}
		}
		revalidate();
		specListView.revalidate();
	}

	/**
	 * Ensures at least one modifier row: adds a blank one only if the container holds components
	 * but none is a ModifierPanel. A container with no components at all is left untouched.
	 */
	private void addFirstModifierPanel() {
		if (modifierPanelContainer != null && modifierPanelContainer.getComponentCount() > 0) {
			boolean bAdd = true;
			for (int i = 0; i < modifierPanelContainer.getComponentCount(); i++) {
				if (modifierPanelContainer.getComponent(i) instanceof ModifierPanel) {
					bAdd = false;
					break;
				}
			}
			if (bAdd) {
				ModifierPanel modifierPanel = new ModifierPanel(this, null, true);
				modifierPanelContainer.remove(addModifierButton);
				modifierPanelContainer.add(modifierPanel);
				modifierPanelContainer.add(addModifierButton);
				modifierPanel.focusModifier();
			}
		}
	}

	@Override
	public TransparentPanel getModifierlayout() {
		return this.modifierPanelContainer;
	}

	/**
	 * Passing null makes loadGroup use the combo's current selection.
	 */
	private void resetGroupSelection() {
		loadGroup(null);
	}

	/**
	 * A group that is saved (has an id) replaces the panels and the field values with its own. An
	 * unsaved group, such as a freshly typed name, keeps the rows the user already has and only
	 * ensures one exists. No group clears everything back to defaults.
	 */
	private void loadGroup(ModifierGroup selected) {
		// getModifierGroup may create a group from typed text or copy the form values into the
		// selected group before loading.
		ModifierGroup group = selected == null ? getModifierGroup() : selected;
		if (group == null) {
			modifierPanelContainer.removeAll();
			resetDefaults();
			return;
		}

		PosLog.debug(getClass(), "Selected modifier group = " + group);
		if (group != null && group.getId() != null) {
			modifierPanelContainer.removeAll();

			ModifierGroupDAO.getInstance().initialize(group);

			Set<MenuItemModifierPage> modifierPages = group.getModifierPages();
			// Page layouts take precedence; the group's plain modifier list is used only when it
			// has no pages.
			if (modifierPages == null || modifierPages.isEmpty()) {
				List<MenuModifier> modifiers = group.getModifiers();
				PosLog.debug(getClass(), "Modifiers of selected group = " + modifiers);
				addModifierPanels(modifiers);
			}
			else {
				addPageModifiers(modifierPages);
			}

			minQtyField.setText(String.valueOf(group.getMinQuantity()));
			maxQtyField.setText(String.valueOf(group.getMaxQuantity()));
			autoShowCheckBox.setSelected(group.isAutoShow());
			visibleCheckBox.setSelected(group.isEnable());
			groupPricingCheckBox.setSelected(group.isEnableGroupPricing());
			if (!menuItem.isPizzaType()) {
				loadPricingRules();
			}
		}
		else {
			addFirstModifierPanel();
		}
	}

	/**
	 * One panel is added per page item with a modifier, across all pages in set order. Items
	 * without a modifier are skipped, so empty pages can leave no panel at all.
	 */
	private void addPageModifiers(Set<MenuItemModifierPage> modifierPages) {
		if (modifierPages == null) {
			return;
		}

		for (MenuItemModifierPage pageModifier : modifierPages) {
			List<MenuItemModifierPageItem> pageItems = pageModifier.getPageItems();
			if (pageItems != null) {
				for (MenuItemModifierPageItem pageItem : pageItems) {
					MenuModifier modifier = pageItem.getMenuModifier();
					if (modifier != null) {
						ModifierPanel modifierPanel = new ModifierPanel(this, modifier, true);
						modifierPanelContainer.add(modifierPanel);
					}
				}
			}
		}
	}

	/**
	 * A null or empty list still yields one blank panel for the user to fill.
	 */
	private void addModifierPanels(List<MenuModifier> modifiers) {
		if (modifiers == null || modifiers.size() == 0) {
			ModifierPanel modifierPanel = new ModifierPanel(this, null, true);
			modifierPanelContainer.add(modifierPanel);
		}
		else {
			for (MenuModifier modifier : modifiers) {
				ModifierPanel modifierPanel = new ModifierPanel(this, modifier, true);
				modifierPanelContainer.add(modifierPanel);
			}
		}
	}

	private JPanel createPricingPanel() {
		// Toggling group pricing shows or hides the rules table right away.
		groupPricingCheckBox.addActionListener(event -> setPricingVisible(groupPricingCheckBox.isSelected()));

		pricingTableModel = new BeanTableModel<ModifierPricingRule>(ModifierPricingRule.class) {
			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				// Column 2 is the price, shown as formatted text instead of the raw double.
				if (columnIndex == 2) {
					ModifierPricingRule rule = pricingTableModel.getRow(rowIndex);
					return NumberUtil.formatNumber(rule.getPrice());
				}
				return super.getValueAt(rowIndex, columnIndex);
			}

			@Override
			public void setValueAt(Object value, int rowIndex, int columnIndex) {
				// A cleared cell is treated as zero before parsing.
				if (value == null) {
					value = 0.0;
				}
				if (columnIndex == 0) {
					// Quantity edits are checked against the table's selected row, converted to a
					// model index. The proposed bound is paired with the row's other bound. A
					// rejected edit keeps the old value and reselects the row.
					int selectedRow = pricingTable.getSelectedRow();
					if (selectedRow == -1) {
						return;
					}

					ModifierPricingRule rule = pricingTableModel.getRow(pricingTable.convertRowIndexToModel(selectedRow));
					if (!isValidQtyRange(rule, POSUtil.parseInteger(value.toString()), rule.getToQty())) {
						pricingTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
						return;
					}

					value = POSUtil.parseInteger(value.toString());
				}
				else if (columnIndex == 1) {
					int selectedRow = pricingTable.getSelectedRow();
					if (selectedRow == -1) {
						return;
					}

					ModifierPricingRule rule = pricingTableModel.getRow(pricingTable.convertRowIndexToModel(selectedRow));
					if (!isValidQtyRange(rule, rule.getFromQty(), POSUtil.parseInteger(value.toString()))) {
						pricingTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
						return;
					}

					value = POSUtil.parseInteger(value.toString());
				}
				else if (columnIndex == 2) {
					// Prices are parsed as double; a negative price is refused with an error
					// dialog and not stored.
					Double newValue = POSUtil.parseDouble(value.toString());
					if (newValue < 0) {
						POSMessageDialog.showError(Messages.getString("NegativePriceNotAllowed"));
						return;
					}
					value = newValue;
				}
				super.setValueAt(value, rowIndex, columnIndex);
			}
		};

		pricingTableModel.addColumn(POSConstants.FROM, "fromQty", BeanTableModel.EditMode.EDITABLE);
		pricingTableModel.addColumn(POSConstants.TO, "toQty", BeanTableModel.EditMode.EDITABLE);
		pricingTableModel.addColumn(POSConstants.PRICE, "price", BeanTableModel.EditMode.EDITABLE, 4, BeanTableModel.DataType.MONEY);

		// Each row shows from quantity, to quantity and price, all editable.
		pricingTableModel.setNumRows(5);

		pricingTable = new JXTable(pricingTableModel) {
			// Selecting any cell immediately opens its editor and selects the text, so typing
			// replaces the value. The casts hold because all three columns use DefaultCellEditor
			// over text fields.
			@Override
			public void changeSelection(int row, int column, boolean toggle, boolean extend) {
				super.changeSelection(row, column, toggle, extend);
				editCellAt(row, column);
				DefaultCellEditor cellEditor = (DefaultCellEditor) getCellEditor(row, column);
				JTextField textField = (JTextField) cellEditor.getComponent();
				textField.requestFocus();
				textField.selectAll();
			}
		};

		IntegerTextField fromQtyEditor = new IntegerTextField();
		IntegerTextField toQtyEditor = new IntegerTextField();
		DoubleTextField priceEditor = new DoubleTextField();
		fromQtyEditor.setHorizontalAlignment(SwingConstants.RIGHT);
		toQtyEditor.setHorizontalAlignment(SwingConstants.RIGHT);
		priceEditor.setHorizontalAlignment(SwingConstants.RIGHT);
		pricingTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(fromQtyEditor));
		pricingTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(toQtyEditor));
		pricingTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(priceEditor));

		pricingPanel = new JPanel(new MigLayout("fill,ins 0 5 0 0", "[grow]", "[grow][]"));
		JScrollPane jScrollPane = new JScrollPane(pricingTable);
		jScrollPane.setBorder(BorderFactory.createTitledBorder(
				null,
				Messages.getString("ModifierGroupForm.0"),
				TitledBorder.CENTER,
				TitledBorder.TOP));
		addRuleButton = new JButton(Messages.getString("MenuItemForm.9"));
		editRuleButton = new JButton(POSConstants.EDIT);
		deleteRuleButton = new JButton(POSConstants.DELETE);
		deleteRuleButton.setFocusable(true);

		addRuleButton.addActionListener(event -> onAddRule());
		editRuleButton.addActionListener(event -> onEditRule());
		deleteRuleButton.addActionListener(event -> onDeleteRule());

		pricingPanel.add(jScrollPane, "grow, h 200!");
		pricingPanel.add(addRuleButton, "newline,split 3,right");
		pricingPanel.add(editRuleButton);
		pricingPanel.add(deleteRuleButton);

		return pricingPanel;
	}

	private void createQtyPricingFields() {
		pricingEditPanel = new JPanel(new MigLayout("fill,wrap 2", "[][grow]", ""));

		fromQtyField = new IntegerTextField(5);
		toQtyField = new IntegerTextField(5);
		priceField = new DoubleTextField(5);

		pricingEditPanel.add(new JLabel(POSConstants.FROM));
		pricingEditPanel.add(fromQtyField, "growx");
		pricingEditPanel.add(new JLabel(POSConstants.TO));
		pricingEditPanel.add(toQtyField, "growx");
		pricingEditPanel.add(new JLabel(POSConstants.PRICE));
		pricingEditPanel.add(priceField, "growx");
	}

	private void onAddRule() {
		showPricingRuleDialog(new ModifierPricingRule(), false);
	}

	private void onEditRule() {
		ModifierPricingRule rule = getSelectedRule();
		if (rule == null) {
			return;
		}

		showPricingRuleDialog(rule, true);
	}

	private void onDeleteRule() {
		// Deleting while a cell is being edited is ignored.
		if (pricingTable.isEditing()) {
			return;
		}

		ModifierPricingRule rule = getSelectedRule();
		if (rule == null) {
			return;
		}

		pricingTableModel.removeRow(rule);
	}

	/**
	 * Pizza items have no pricing panel to show or hide.
	 */
	private void setPricingVisible(boolean visible) {
		if (menuItem.isPizzaType()) {
			return;
		}

		pricingPanel.setVisible(visible);

		revalidateUi();
	}

	/**
	 * A new rule is pre-filled with the next free from quantity and the current max quantity as
	 * its upper bound. An edited rule shows its own values. The rule object is changed only when
	 * OK passes validation.
	 */
	private void showPricingRuleDialog(ModifierPricingRule rule, boolean edit) {
		if (!edit) {
			rule.setFromQty(nextFromQty());
			rule.setToQty(POSUtil.parseInteger(maxQtyField.getText()));
		}

		fromQtyField.setText(String.valueOf(rule.getFromQty()));
		toQtyField.setText(String.valueOf(rule.getToQty()));
		priceField.setText(NumberUtil.formatAmount(rule.getPrice()));

		fromQtyField.requestFocus();
		fromQtyField.selectAll();

		OkCancelOptionDialog dialog = new OkCancelOptionDialog() {
			@Override
			public void doOk() {
				double price = priceField.getDoubleOrZero();
				int fromQty = fromQtyField.getInteger();
				int toQty = toQtyField.getInteger();

				if (price < 0) {
					POSMessageDialog.showError(Messages.getString("NegativePriceNotAllowed"));
					return;
				}

				if (!isValidQtyRange(rule, fromQty, toQty)) {
					return;
				}

				rule.setFromQty(fromQty);
				rule.setToQty(toQty);
				rule.setPrice(price);

				// New rules are appended. Edited rules are the same object already in the table,
				// so a repaint shows the new values.
				if (!edit) {
					pricingTableModel.addRow(rule);
				}
				else {
					pricingTable.repaint();
				}
				// Closes the dialog after the rule is saved.
				super.doCancel();
			}
		};

		String dialogTitle = edit ? Messages.getString("MenuItemModifierSpecForm.29") : Messages.getString("MenuItemModifierSpecForm.30");
		dialog.setTitle(dialogTitle);
		dialog.setCaption(dialogTitle);
		// The shared edit panel moves into each new dialog; Swing removes it from its previous
		// parent.
		dialog.getContentPanel().add(pricingEditPanel);
		dialog.pack();
		dialog.open();
	}

	/**
	 * Checks in order: the range is not reversed, both bounds are positive, the upper bound is not
	 * above the form's max quantity, and the range does not overlap another rule. For example,
	 * with max 5, the range 2–6 fails the max check. Each failure shows its own message.
	 */
	protected boolean isValidQtyRange(ModifierPricingRule rule, int fromQty, int toQty) {
		if (toQty < fromQty) {
			POSMessageDialog.showError(POSUtil.getBackOfficeWindow(), Messages.getString("MenuItemModifierSpecForm.32"));
			fromQtyField.requestFocus();
			fromQtyField.selectAll();
			return false;
		}
		else if (fromQty <= 0) {
			POSMessageDialog.showError(POSUtil.getBackOfficeWindow(), Messages.getString("MenuItemModifierSpecForm.33"));
			fromQtyField.requestFocus();
			fromQtyField.selectAll();
			return false;
		}
		else if (toQty <= 0) {
			POSMessageDialog.showError(POSUtil.getBackOfficeWindow(), Messages.getString("MenuItemModifierSpecForm.33"));
			toQtyField.requestFocus();
			toQtyField.selectAll();
			return false;
		}

		// Compares against the max quantity as currently typed, not as saved in the group or spec.
		double maxQty = POSUtil.parseDouble(maxQtyField.getText());
		if (toQty > maxQty) {
			showMaxQtyError();
			toQtyField.requestFocus();
			toQtyField.selectAll();
			return false;
		}

		if (this.pricingTableModel.getRowCount() > 0) {
			List<ModifierPricingRule> rows = pricingTableModel.getRows();
			// The rule being edited is skipped by identity, so it cannot conflict with its own old
			// range. A range is rejected if it shares any quantity with another rule's range. For
			// example, 4–6 is rejected when 1–5 exists, and 1–5 when 2–3 exists.
			for (ModifierPricingRule otherRule : rows) {
				if (otherRule == rule) {
					continue;
				}

				IntegerRange range = new IntegerRange(otherRule.getFromQty(), otherRule.getToQty());
				if (!range.contains(fromQty) && !range.contains(toQty) && !new IntegerRange(fromQty, toQty).contains(otherRule.getFromQty())) {
					continue;
				}

				POSMessageDialog.showError(POSUtil.getBackOfficeWindow(), Messages.getString("MenuItemModifierSpecForm.35"));
				return false;
			}
		}
		return true;
	}

	private ModifierPricingRule getSelectedRule() {
		// The view row is converted to a model index because JXTable can sort, so view and model
		// order may differ.
		int selectedRow = pricingTable.getSelectedRow();
		if (selectedRow == -1) {
			POSMessageDialog.showMessage(POSUtil.getBackOfficeWindow(), Messages.getString("MenuItemModifierSpecForm.36"));
			return null;
		}

		return pricingTableModel.getRow(pricingTable.convertRowIndexToModel(selectedRow));
	}

	public Collection getPricingRules() {
		return pricingTableModel.getRows();
	}

	/**
	 * Suggests the value after the highest upper bound among the rules, falling back to 1 when the
	 * table is empty or the value would pass the max quantity. For example, with rules 1–3 and 4–6
	 * and max 10, it gives 7; with max 6, it gives 1.
	 */
	private Integer nextFromQty() {
		int size = pricingTableModel.getRowCount();
		if (size == 0) {
			return 1;
		}

		int qty = 1;
		List<ModifierPricingRule> rows = pricingTableModel.getRows();
		for (ModifierPricingRule rule : rows) {
			if (rule.getToQty() > qty) {
				qty = rule.getToQty();
			}
		}

		if (qty + 1 > POSUtil.parseDouble(maxQtyField.getText())) {
			return 1;
		}

		return qty + 1;
	}

	private void showMaxQtyError() {
		POSMessageDialog.showError(POSUtil.getBackOfficeWindow(), Messages.getString("MenuItemModifierSpecForm.31")); //$NON-NLS-1$
		maxQtyField.requestFocus();
		maxQtyField.selectAll();
	}

	private void loadPricingRules() {
		ModifierGroup modifierGroup = null;
		Object selectedItem = cbMenuModifierGroup.getSelectedItem();
		if (selectedItem instanceof ModifierGroup) {
			modifierGroup = (ModifierGroup) selectedItem;
		}
		// Rules come from the selected group when there is one; otherwise from the spec.
		List list = modifierGroup == null ? spec.getPriceRules() : modifierGroup.getPriceRules();
		if (list == null) {
			list = new ArrayList();
		}
		pricingTableModel.setRows(list);

		setPricingVisible(groupPricingCheckBox.isSelected());
	}

	/**
	 * Collects the modifiers chosen in the panel rows. Rows holding typed text not yet resolved to
	 * a MenuModifier, or no selection, are skipped.
	 */
	public List<MenuModifier> getAllSelectedModifiers() {
		if (modifierPanelContainer.getComponentCount() == 0 || modifierPanelContainer == null) {
			return null;
		}
		List<MenuModifier> menuModifiers = new ArrayList<MenuModifier>();
		for (int i = 0; i < modifierPanelContainer.getComponentCount(); i++) {
			Component component = modifierPanelContainer.getComponent(i);
			if (component instanceof ModifierPanel) {
				ModifierPanel modifierPanel = (ModifierPanel) component;
				ValidationCombobox combobox = modifierPanel.getCombobox();
				Object selectedObject = combobox.getSelectedItem();
				if (selectedObject instanceof String) {
					continue;
				}
				MenuModifier modifier = (MenuModifier) selectedObject;
				if (modifier != null) {
					menuModifiers.add(modifier);
				}
			}
		}
		return menuModifiers;
	}

	public void updateModifierGroupPriceRuleProperties(ModifierGroup modifierGroup) {
		if (modifierGroup.isPizzaModifierGroup()) {
			return;
		}
		
		// Pricing rules are updated from the table rows together with the max quantity in the
		// form.
		new ModifierGroupUtil().updatePricingRuleProperties(modifierGroup, getPricingRules(), maxQtyField.getInteger());
	}

	public MenuItemModifierSpec getModifierSpec() {
		return spec;
	}

	public int getMinQuantity() {
		return minQtyField.getInteger();
	}

	public int getMaxQuantity() {
		return maxQtyField.getInteger();
	}

	public boolean getEnableGroupWisePricing() {
		return groupPricingCheckBox.isSelected();
	}

	public boolean getVisible() {
		return visibleCheckBox.isSelected();
	}

	public boolean getAutoShow() {
		return autoShowCheckBox.isSelected();
	}

	/**
	 * Surrounding whitespace is trimmed, and a blank instruction is returned as null.
	 */
	public String getInstruction() {
		String text = instructionArea.getText();
		if (text != null)
			text = text.trim();
		if (StringUtils.isEmpty(text))
			return null;
		return text;
	}

	public boolean isOverrideGroupSettings() {
		return overrideCheckBox.isSelected();
	}

	/**
	 * Not a plain getter. A typed name longer than 60 characters throws PosException. A shorter
	 * typed name is resolved or created through addNewItem. A selected group has the current form
	 * values written into it. Each call therefore changes the returned group.
	 */
	public ModifierGroup getModifierGroup() {
		Object selectedItem = cbMenuModifierGroup.getSelectedItem();
		if (selectedItem instanceof String) {
			String groupName = (String) selectedItem;
			if (groupName.length() > 60) {
				throw new PosException(Messages.getString("MenuItemModifierSpecForm2.8"));
			}
			return addNewItem(groupName);
		}
		else if (selectedItem instanceof ModifierGroup) {
			ModifierGroup group = (ModifierGroup) selectedItem;
			applyToGroup(group);
			return group;
		}
		return null;
	}

	/**
	 * Reuses a group whose trimmed, lower-cased name the list view already knows. Otherwise the
	 * typed text in the combo is replaced with a new ModifierGroup filled from the form, which is
	 * also registered with the list view under its name.
	 */
	public ModifierGroup addNewItem(String groupName) {
		ModifierGroup existingGroup = specListView.getModifierGroupNameMap().get(groupName.trim().toLowerCase());
		if (existingGroup != null) {
			// The listener is detached while changing the selection so onGroupChanged does not run
			// again inside this call.
			cbMenuModifierGroup.removeItemListener(this);
			cbMenuModifierGroup.setSelectedItem(existingGroup);
			cbMenuModifierGroup.addItemListener(this);
			return existingGroup;
		}
		cbMenuModifierGroup.removeItem(groupName); //replace new modifier group with object

		ModifierGroup group = new ModifierGroup();
		group.setName(groupName.trim());
		applyToGroup(group);

		ComboBoxModel model = (ComboBoxModel) cbMenuModifierGroup.getModel();

		cbMenuModifierGroup.removeItemListener(this);
		model.addElement(group);
		cbMenuModifierGroup.setSelectedItem(group);
		cbMenuModifierGroup.addItemListener(this);

		specListView.addToModifierGroupName(group.getName(), group);
		return group;
	}

	/**
	 * Copies every form setting into the group; pricing rules are updated only when group pricing
	 * is ticked.
	 */
	private void applyToGroup(ModifierGroup group) {
		group.setModifiers(getAllSelectedModifiers());
		group.setInstruction(getInstruction());
		group.setMinQuantity(getMinQuantity());
		group.setMaxQuantity(getMaxQuantity());
		group.setAutoShow(getAutoShow());
		group.setEnableGroupPricing(getEnableGroupWisePricing());
		group.setEnable(getVisible());

		if (groupPricingCheckBox.isSelected()) {
			updateModifierGroupPriceRuleProperties(group);
		}
	}

	/**
	 * Checks in order: a group is chosen, min and max quantities are valid, every modifier row is
	 * valid, and at least one modifier is selected. Most failures throw PosException with a
	 * message; false comes only from isValidModifier.
	 */
	public boolean isValidForm() {
		ModifierGroup modifierGroup = getModifierGroup();
		if (modifierGroup == null) {
			throw new PosException(Messages.getString("MenuItemModifierSpecForm2.9"));
		}
		else {
			checkValidMinQty();
			checkValidMaxQty();

			if (!isValidModifier()) {
				return false;
			}

			List allSelectedModifiers = getAllSelectedModifiers();
			if (allSelectedModifiers == null || allSelectedModifiers.size() == 0) {
				throw new PosException(Messages.getString("MenuItemModifierSpecForm2.10"));
			}

			return true;
		}
	}

	/**
	 * A row whose editor still has focus gets a synthetic action event, so its typed text is
	 * committed and validated before its result is read. The first row with errors throws them as
	 * one PosException.
	 */
	public boolean isValidModifier() {
		if (modifierPanelContainer.getComponentCount() == 0 || modifierPanelContainer == null) {
			return false;
		}

		for (int i = 0; i < modifierPanelContainer.getComponentCount(); i++) {
			Component component = modifierPanelContainer.getComponent(i);
			if (component instanceof ModifierPanel) {
				ModifierPanel modifierPanel = (ModifierPanel) component;
				ValidationCombobox combobox = modifierPanel.getCombobox();
				if (combobox.getSelectedItem() != null) {
					ComboBoxEditor editor = combobox.getEditor();
					if (editor.getEditorComponent().hasFocus()) {
						combobox.actionPerformed(new ActionEvent(editor, 0, "", EventQueue.getMostRecentEventTime(), 0));
					}
				}
				ValidationResult validationResult = modifierPanel.getComboBoxValidationComponant().getValidationResultModel().getResult();
				if (!validationResult.isEmpty()) {
					throw new PosException(validationResult.getMessagesText());
				}
			}
		}
		return true;
	}

	public boolean checkValidMinQty() {
		// More than eight characters is refused. Eight digits give at most 99999999, well within
		// int range.
		if (minQtyField.getText().length() > 8) {
			minQtyField.selectAll();
			minQtyField.requestFocus();
			throw new PosException(Messages.getString("MenuItemModifierSpecForm2.11"));
		}
		return true;
	}

	public boolean checkValidMaxQty() {
		if (maxQtyField.getText().length() > 8) {
			maxQtyField.selectAll();
			maxQtyField.requestFocus();
			throw new PosException(Messages.getString("MenuItemModifierSpecForm2.12"));
		}
		// Zero max is refused, as is min above max. For example, min 3 with max 2 throws the
		// min-over-max message.
		if (maxQtyField.getInteger() == 0) {
			maxQtyField.selectAll();
			maxQtyField.requestFocus();
			throw new PosException(Messages.getString("MenuItemModifierSpecForm2.13"));
		}
		if (minQtyField.getInteger() > maxQtyField.getInteger()) {
			minQtyField.selectAll();
			minQtyField.requestFocus();
			throw new PosException(Messages.getString("MenuItemModifierSpecForm2.14"));
		}
		return true;
	}

	/**
	 * Relayouts the list view too, since a change in this form's height moves the forms around it.
	 */
	@Override
	public void revalidateUi() {
		revalidate();
		repaint();

		specListView.revalidate();
		specListView.repaint();
	}

	/**
	 * @return the cbMenuModifierGroup
	 */
	public ValidationCombobox getCbMenuModifierGroup() {
		return cbMenuModifierGroup;
	}

	public ComboBoxValidationComponant getComboBoxValidationComponant() {
		return validationComponent;
	}

	/**
	 * Runs for every item event of the group combo, deselection as well as selection, each time
	 * rebuilding from the current selection.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		onGroupChanged();
	}
}
