/*
 * Builds a scrollable editor of modifier-spec forms for one menu item and turns those forms back
 * into specs. The constructor loads pizza or normal modifier groups and modifiers to match the
 * item type. It indexes both by lowercase name and shows either one form per existing spec or a
 * single start button. Each form calls back into this panel for the shared modifier lists, name
 * lookups and deletion. Callers run isValidAndSave, which validates every form, builds specs in
 * on-screen order, stores them in specLists and sets the item's has-modifiers flag.
 */
package ixnolio;

import com.telvelix.Messages;
import com.telvelix.PosException;
import com.telvelix.bo.ui.modifierdesigner.ModifierGroupUtil;
import com.telvelix.model.MenuItem;
import com.telvelix.model.MenuItemModifierSpec;
import com.telvelix.model.MenuModifier;
import com.telvelix.model.ModifierGroup;
import com.telvelix.model.dao.MenuModifierDAO;
import com.telvelix.model.dao.ModifierGroupDAO;
import com.telvelix.swing.TransparentPanel;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;
import com.jgoodies.validation.ValidationResult;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.hibernate.StaleStateException;

import validation.ValidationCombobox;

public class MenuItemModifierSpecListView extends TransparentPanel {

	private MenuItem menuItem;
	private List<MenuItemModifierSpec> menuItemSpecs;

	private List<ModifierGroup> modifierGroups;
	private List<MenuModifier> modifiers;

	/**
	 * Keys are lowercased names, so lookups through getExistingModifier ignore case; a later
	 * modifier with the same lowercase name replaces the earlier entry.
	 */
	private Map<String, MenuModifier> modifierNameMap = new HashMap<>();
	/**
	 * Uses the same case folding as modifierNameMap and is filled from the loaded groups and by
	 * forms through addToModifierGroupName.
	 */
	private Map<String, ModifierGroup> modifierGroupNameMap = new HashMap<>();

	public Map<String, ModifierGroup> getModifierGroupNameMap() {
		return modifierGroupNameMap;
	}

	public void addToModifierGroupName(String name, ModifierGroup modifierGroup) {
		modifierGroupNameMap.put(name.toLowerCase(), modifierGroup);
	}

	private TransparentPanel specsViewContainer;

	/**
	 * Filled only by validateAndSaveSpecs, so it stays null until that runs; each run starts a
	 * fresh list.
	 */
	private List<MenuItemModifierSpec> specLists;

	public MenuItemModifierSpecListView(MenuItem menuItem) {
		setLayout(new MigLayout("fillx,hidemode 3, insets 0"));
		setBorder(new EmptyBorder(0, 0, 0, 0));
		this.menuItem = menuItem;
		this.menuItemSpecs = menuItem.getMenuItemModiferSpecs();

		modifiers = new ArrayList<MenuModifier>();
		// A leading null gives lists built from this one a blank first choice; the name-indexing
		// loop below skips it.
		modifiers.add(null);

		if (menuItem.isPizzaType()) {

			modifierGroups = ModifierGroupDAO.getInstance().findPizzaModifierGroups();
			modifiers.addAll(MenuModifierDAO.getInstance().getPizzaModifiers(null));

		}
		else {
			modifierGroups = ModifierGroupDAO.getInstance().findNormalModifierGroups();
			modifiers.addAll(MenuModifierDAO.getInstance().getMenuModifiers(null));
		}

		for (MenuModifier modifier : modifiers) {
			if (modifier == null) continue;
			modifierNameMap.put(modifier.getName().toLowerCase(), modifier);

		}

		for (ModifierGroup group : modifierGroups) {
			addToModifierGroupName(group.getName(), group);
		}

		specsViewContainer = new TransparentPanel();
		specsViewContainer.setLayout(new MigLayout("fillx,hidemode 3, insets 0", "grow", ""));
		TransparentPanel contentPanel = new TransparentPanel();
		contentPanel.setLayout(new MigLayout("fill,hidemode 3"));

		addFormButton = new JButton(Messages.getString("MenuItemModifierSpecListView.0")); //$NON-NLS-1$
		// Stays hidden while the start button is shown and becomes visible once any form is on
		// screen.
		addFormButton.setVisible(false);
		addFormButton.addActionListener(e -> addEmptySpecForm());

		contentPanel.add(specsViewContainer, "wrap,grow"); //$NON-NLS-1$
		contentPanel.add(addFormButton);
		JScrollPane scrollPane = new JScrollPane(contentPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		add(scrollPane, "grow"); //$NON-NLS-1$
		initSpecForms();

	}

	private void initSpecForms() {

		// With no specs, a single button stands in for the form list; clicking it removes itself,
		// adds the first blank form and reveals addFormButton.
		if (menuItemSpecs == null || menuItemSpecs.isEmpty()) {
			JButton button = new JButton(Messages.getString("MenuItemModifierSpecListView.1")); //$NON-NLS-1$
			button.addActionListener(e -> {
				specsViewContainer.remove(button);
				addEmptySpecForm();
				addFormButton.setVisible(true);
			});
			specsViewContainer.add(button, "wrap"); //$NON-NLS-1$
		}
		else {
			for (MenuItemModifierSpec spec : menuItemSpecs) {
				MenuItemModifierSpecificationForm specForm = new MenuItemModifierSpecificationForm(this, menuItem, spec);
				specsViewContainer.add(specForm, "wrap");
				// Every form is followed by a separator; deleteActionPerformed relies on this
				// pairing to find the separator at the index after a form.
				specsViewContainer.add(new JSeparator(), "grow,wrap");
			}
			addFormButton.setVisible(true);
		}
	}

	private JButton addFormButton;

	/**
	 * Appends a blank form (null spec) and its separator at the end of the list, then lays the
	 * panel out again.
	 */
	private void addEmptySpecForm() {
		if (specsViewContainer == null) {
			return;
		}
		MenuItemModifierSpecificationForm specForm = new MenuItemModifierSpecificationForm(this, menuItem, null);
		specsViewContainer.add(specForm, "wrap");
		specsViewContainer.add(new JSeparator(), "grow,wrap");
		revalidate();
	}

	public void deleteActionPerformed(Object source) {
		// Only spec forms are handled; any other source is ignored.
		if (source instanceof MenuItemModifierSpecificationForm) {
			MenuItemModifierSpecificationForm form = (MenuItemModifierSpecificationForm) source;

			// remove the separator that follows the deleted form
			Component[] components = specsViewContainer.getComponents();
			if (components != null) {
				for (int i = 0; i < components.length; i++) {
					Component component = components[i];
					if ((component instanceof MenuItemModifierSpecificationForm) && form.equals(component)) {
						// Index i+1 is the separator added right after this form; it is removed
						// before the form so that the index still points at it.
						specsViewContainer.remove(i + 1);
						break;
					}
				}
			}
			specsViewContainer.remove(form);

			// Re-runs the group check on every remaining form with its current selection, so their
			// validation state is recomputed after the removal.
			Component remainingComponents[] = specsViewContainer.getComponents();
			for (int i = 0; i < remainingComponents.length; i++) {
				Component component = remainingComponents[i];
				if (component instanceof MenuItemModifierSpecificationForm) {
					MenuItemModifierSpecificationForm specForm = (MenuItemModifierSpecificationForm) component;
					ValidationCombobox cbMenuModifierGroup = specForm.getCbMenuModifierGroup();
					specForm.verifyModifierGroup(cbMenuModifierGroup, cbMenuModifierGroup.getSelectedItem());
				}
			}
			revalidate();
		}

	}

	public List<MenuModifier> getAllModifier() {
		return this.modifiers;
	}

	public List<ModifierGroup> getAllModifierGroup() {
		return modifierGroups;
	}

	/**
	 * Stops at the first form whose own isValidForm fails; a container with no forms counts as
	 * valid.
	 */
	public boolean isValidForm() {
		int componentCount = specsViewContainer.getComponentCount();
		for (int i = 0; i < componentCount; i++) {
			Component component = specsViewContainer.getComponent(i);

			if (component instanceof MenuItemModifierSpecificationForm) {
				MenuItemModifierSpecificationForm specForm = (MenuItemModifierSpecificationForm) component;
				if (!specForm.isValidForm()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns true or throws: the first form whose group combo has validation messages raises a
	 * PosException carrying that text.
	 */
	public boolean verifyModifierGroup() {
		TransparentPanel itemsPanel = getSpecsViewContainer();
		for (int i = 0; i < itemsPanel.getComponentCount(); i++) {
			Component component = itemsPanel.getComponent(i);

			if (component instanceof MenuItemModifierSpecificationForm) {
				MenuItemModifierSpecificationForm specForm = (MenuItemModifierSpecificationForm) component;
				ValidationCombobox cbMenuModifierGroup = specForm.getCbMenuModifierGroup();
				Object selectedItem = cbMenuModifierGroup.getSelectedItem();
				if (selectedItem != null) {
					ComboBoxEditor editor = cbMenuModifierGroup.getEditor();
					// commit text still being typed in the editor
					if (editor.getEditorComponent().hasFocus()) {
						// The result read below is taken after this event, so it covers what is in
						// the editor rather than only the last committed value.
						cbMenuModifierGroup.actionPerformed(new ActionEvent(editor, 0, "", EventQueue.getMostRecentEventTime(), 0));
					}
				}
				ValidationResult result = specForm.getComboBoxValidationComponant().getValidationResultModel().getResult();
				if (!result.isEmpty()) {
					throw new PosException(result.getMessagesText());
				}
			}
		}
		return true;
	}

	public boolean isValidAndSave() {
		return validateAndSaveSpecs();

	}

	/**
	 * The steps run in order: group verification, then per-form validation, then spec creation. A
	 * PosException from any step is shown in a dialog and yields false. StaleStateException
	 * propagates to the caller.
	 */
	private boolean validateAndSaveSpecs() {
		try {

			if (!verifyModifierGroup()) {
				return false;
			}

			int componentCount = specsViewContainer.getComponentCount();

			if (!isValidForm()) {
				return false;
			}

			specLists = new ArrayList<>();

			// Sort orders count only the specs that are produced: with three forms where
			// createSpec returns null for the second, the specs get 1 and 2.
			int sortOrder = 1;
			for (int i = 0; i < componentCount; i++) {
				Component component = specsViewContainer.getComponent(i);

				if (component instanceof MenuItemModifierSpecificationForm) {
					MenuItemModifierSpecificationForm specForm = (MenuItemModifierSpecificationForm) component;
					MenuItemModifierSpec spec = createSpec(specForm);
					if (spec != null) {
						spec.setSortOrder(sortOrder++);
						specLists.add(spec);
					}
				}
			}

			// The flag is TRUE when at least one spec was built and FALSE otherwise; both paths
			// report success.
			if (specLists != null && specLists.size() > 0) {

				menuItem.setHasModifiers(Boolean.TRUE);

				return true;
			}

			menuItem.setHasModifiers(Boolean.FALSE);

			return true;
		} catch (PosException e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage());
		} catch (StaleStateException e) {
			throw e;
		} catch (Exception e) {
			// Other exceptions are shown together with the exception, and the method falls through
			// to return false.
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}

		return false;
	}

	/**
	 * Returns null when the form's min, max or general checks fail, so the caller skips that form
	 * silently; other failures surface as exceptions.
	 */
	private MenuItemModifierSpec createSpec(MenuItemModifierSpecificationForm specForm) {
		if (!specForm.checkValidMinQty()) return null;

		if (!specForm.checkValidMaxQty()) return null;

		if (!specForm.isValidForm()) return null;

		try {

			List<MenuModifier> allSelectedModifiers = specForm.getAllSelectedModifiers();

			if (allSelectedModifiers.size() < specForm.getMinQuantity()) {
				throw new PosException(Messages.getString("MenuItemModifierSpecListView.2")); //$NON-NLS-1$
			}
			if (allSelectedModifiers.size() < specForm.getMaxQuantity()) {
				throw new PosException(Messages.getString("MenuItemModifierSpecListView.3")); //$NON-NLS-1$
			}

			// Modifiers without an id are new entries typed into the form; they are saved first
			// and marked pizza to match the item, so the group and spec reference stored rows.
			allSelectedModifiers.forEach(menuModifier -> {
				if (menuModifier.getId() == null) {
					menuModifier.setPizzaModifier(menuItem.isPizzaType());
					MenuModifierDAO.getInstance().saveOrUpdate(menuModifier);
				}
			});

			ModifierGroup modifierGroup = specForm.getModifierGroup();
			ModifierGroupUtil modifierGroupUtil = new ModifierGroupUtil();

			boolean useSpecSettings = specForm.isOverrideGroupSettings();
			// The group is rebuilt and saved when it is new, or when the spec follows group
			// settings and the DAO reports the group as changed; with override on, an existing
			// group is left as stored.
			if (modifierGroup.getId() == null || (!useSpecSettings && ModifierGroupDAO.getInstance().isChanged(modifierGroup))) {
				modifierGroupUtil.generatePage(modifierGroup, allSelectedModifiers);
				modifierGroup.setPizzaModifierGroup(menuItem.isPizzaType());
				ModifierGroupDAO.getInstance().saveOrUpdate(modifierGroup);

			}

			// The form's own spec object is filled in place and returned;
			// setUseModifierGroupSettings stores the inverse of the override flag.
			MenuItemModifierSpec modifierSpec = specForm.getModifierSpec();

			modifierSpec.setModifierGroup(modifierGroup);
			modifierSpec.setName(modifierGroup.getName());

			modifierSpec.setAutoShow(specForm.getAutoShow());

			boolean enableGroupWisePricing = specForm.getEnableGroupWisePricing();
			modifierSpec.setEnableGroupPricing(enableGroupWisePricing);
			modifierSpec.setEnable(specForm.getVisible());
			modifierSpec.setMinQuantity(specForm.getMinQuantity());
			modifierSpec.setMaxQuantity(specForm.getMaxQuantity());
			modifierSpec.setUseModifierGroupSettings(!useSpecSettings);
			modifierSpec.setInstruction(specForm.getInstruction());

			// Pricing rules are written only when group-wise pricing is enabled, and the form's
			// max quantity is passed along with them.
			if (enableGroupWisePricing) {
				modifierGroupUtil.updatePricingRuleProperties(modifierSpec, specForm.getPricingRules(), specForm.getMaxQuantity());
			}
			modifierGroupUtil.updateModifierSpec(modifierGroup, modifierSpec, allSelectedModifiers);
			return modifierSpec;
		} catch (PosException e) {
			throw e;
		} catch (StaleStateException staleException) {
			throw staleException;
		} catch (Exception ex) {
			throw ex;
		}
	}

	public TransparentPanel getSpecsViewContainer() {
		return specsViewContainer;
	}

	public List<MenuItemModifierSpec> getSpecLists() {
		return specLists;
	}

	/**
	 * Lowercases the argument for a case-insensitive lookup; returns null when no loaded or added
	 * modifier has that name.
	 */
	public MenuModifier getExistingModifier(String modifierName) {
		return modifierNameMap.get(modifierName.toLowerCase());
	}

	/**
	 * A newly created modifier joins both the shared list and the name map, so later lookups from
	 * other forms find it.
	 */
	public void addNewModifier(MenuModifier modifier) {
		modifiers.add(modifier);
		modifierNameMap.put(modifier.getName().toLowerCase(), modifier);

	}
}
