/*
 * Drives the menu item form's variant, tax, general and button-style panels and the quick menu
 * form the way a user would, then saves and reopens each form from the database to check what was
 * stored. Each test saves its own items through item() and builds a fresh form from a reloaded
 * copy through form(), so the form never shares the test's in-memory object. Dialogs that an
 * action opens are answered by the steps passed to driver.run after the action, such as choose()
 * for item selection. Table cells are addressed by column: 1 is the name, 3 the cost, 4 the price
 * and 5 a boolean flag.
 */
package com.telvelix.bo.ui;

import static com.telvelix.DialogDriver.all;
import static com.telvelix.DialogDriver.find;
import static com.telvelix.DialogDriver.press;
import static com.telvelix.DialogDriver.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telvelix.DialogDriver;
import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.TestSupport;
import com.telvelix.bo.ui.explorer.MenuItemVariantExplorer;
import com.telvelix.model.Attribute;
import com.telvelix.model.ImageResource;
import com.telvelix.model.MenuItem;
import com.telvelix.model.OrderType;
import com.telvelix.model.TaxGroup;
import com.telvelix.model.TicketItem;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.model.dao.RecepieDAO;
import com.telvelix.model.dao.TaxGroupDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.ui.menuitem.ButtonStylePanel;
import com.telvelix.ui.menuitem.OrderTypeBaseTaxPanel;
import com.telvelix.ui.menuitem.VariantGeneralPanel;
import com.telvelix.ui.views.order.QuickMenuPanel;

/** The menu item form's tabs and the quick menu form, saved and read back. */
class MenuItemFormTest {
	private final DialogDriver driver = new DialogDriver();

	@BeforeAll
	static void start() throws Exception {
		TestSupport.start();
	}

	/**
	 * Every item costs 4.0, which the variant tests rely on when cost is reset from the parent. It
	 * is persisted at once so it gets an id, and it is flagged as a variant exactly when a parent
	 * is given.
	 */
	private static MenuItem item(String name, MenuItem parent) {
		MenuItem item = new MenuItem();
		item.setName(name);
		item.setCost(4.0);
		item.setParentMenuItem(parent);
		item.setVariant(parent != null);
		GenericDAO.getInstance().saveOrUpdate(item);
		return item;
	}

	private static MenuItemForm form(MenuItem item) {
		// Reloading by id makes the form show the stored state rather than the caller's unsaved
		// object.
		return new MenuItemForm(MenuItemDAO.getInstance().get(item.getId()));
	}

	/** A step that moves the named items to the chosen list of a MenuItemSelectionDialog and presses OK. */
	private static Consumer<JDialog> choose(String... names) {
		return dialog -> {
			// The first list found is taken as the list of available items; names not in it are
			// silently skipped.
			JList<MenuItem> list = find(dialog, JList.class, l -> true);
			for (String name : names) {
				for (int i = 0; i < list.getModel().getSize(); i++) {
					if (name.equals(list.getModel().getElementAt(i).getName())) {
						// Each name is selected and moved on its own, so a name matching several
						// rows moves every one of them.
						list.setSelectedIndex(i);
						press(dialog, ">>"); //$NON-NLS-1$
					}
				}
			}
			press(dialog, "OK"); //$NON-NLS-1$
		};
	}

	private static int row(TableModel model, String name) {
		for (int row = 0; row < model.getRowCount(); row++) {
			// Column 1 holds the name; -1 means no row has it.
			if (name.equals(model.getValueAt(row, 1))) {
				return row;
			}
		}
		return -1;
	}

	@Test
	void variantsAddedEditedDeletedAndSaved() throws Exception {
		// The attributes are grouped by the name of their group, and the first group with at least
		// two members supplies two sizes; get() throws if the stored data has no such group.
		Map<String, List<Attribute>> groups = GenericDAO.getInstance().findAll(Attribute.class).stream()
				.collect(Collectors.groupingBy(a -> a.getGroup().getName()));
		List<Attribute> sizes = groups.values().stream().filter(g -> g.size() > 1).findFirst().get();
		MenuItem parent = item("H6 Shirt", null); //$NON-NLS-1$
		MenuItemForm form = form(parent);
		MenuItemVariantExplorer explorer = find(form, MenuItemVariantExplorer.class, e -> true);
		driver.run(() -> press(explorer, Messages.getString("MenuItemVariantExplorer.2")), dialog -> { //$NON-NLS-1$
			find(dialog, JCheckBox.class, b -> b.getText().equals(sizes.get(0).getName())).setSelected(true);
			find(dialog, JCheckBox.class, b -> b.getText().equals(sizes.get(1).getName())).setSelected(true);
			press(dialog, "OK"); //$NON-NLS-1$
		});
		TableModel model = find(explorer, JTable.class, t -> true).getModel();
		// Ticking two attributes created one variant row for each.
		assertEquals(2, model.getRowCount());
		model.setValueAt("Shirt A", 0, 1); //$NON-NLS-1$
		model.setValueAt("Shirt B", 1, 1); //$NON-NLS-1$
		model.setValueAt("7.5", 0, 4); //$NON-NLS-1$
		model.setValueAt("9", 0, 3); //$NON-NLS-1$
		// The reset overwrites the 9 typed into row 0 with the parent's 4.0. Row 1's cost is typed
		// only after the reset, so its 3 survives.
		press(explorer, POSConstants.RESET_COST_FROM_PARENT);
		model.setValueAt("3", 1, 3); //$NON-NLS-1$
		model.setValueAt(false, 1, 5);
		form.doSave();

		MenuItemForm reopened = form(parent);
		MenuItemVariantExplorer shown = find(reopened, MenuItemVariantExplorer.class, e -> true);
		JTable table = find(shown, JTable.class, t -> true);
		model = table.getModel();
		assertEquals(2, model.getRowCount());
		// Rows are looked up by name because the reopened table need not keep the order in which
		// they were typed.
		int a = row(model, "Shirt A"), b = row(model, "Shirt B"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of(7.5, 4.0, true), List.of(model.getValueAt(a, 4), model.getValueAt(a, 3), model.getValueAt(a, 5)));
		assertEquals(List.of(3.0, false), List.of(model.getValueAt(b, 3), model.getValueAt(b, 5)));

		TicketItem sold = new TicketItem();
		sold.setMenuItemId(shown.getActiveVariants().get(b).getId());
		GenericDAO.getInstance().saveOrUpdate(sold);
		table.setRowSelectionInterval(b, b);
		// A sold variant cannot be deleted: an info dialog appears instead of a confirmation, and
		// both rows stay.
		driver.run(() -> press(shown, POSConstants.DELETE), d -> press(d, Messages.getString("DetailsInfoDialog.0"))); //$NON-NLS-1$
		assertEquals(2, model.getRowCount());
		table.setRowSelectionInterval(a, a);
		driver.run(() -> press(shown, POSConstants.DELETE), d -> press(d, "Yes")); //$NON-NLS-1$
		// The confirmed delete is not applied until save; the variant list still counts both.
		assertEquals(2, shown.getVariants().size());
		reopened.doSave();
		model = find(form(parent), JTable.class, t -> true).getModel();
		assertEquals(1, model.getRowCount());
		assertEquals("Shirt B", model.getValueAt(0, 1)); //$NON-NLS-1$
	}

	@Test
	void variantTableRefusesNegativePriceAndEditsTheRest() throws Exception {
		// Neither the parent nor the variant is saved; the explorer works on the objects in memory
		// alone.
		MenuItem parent = new MenuItem();
		parent.setCost(2.0);
		MenuItem variant = new MenuItem();
		variant.setPrice(5.0);
		parent.getVariants().add(variant);
		MenuItemVariantExplorer explorer = new MenuItemVariantExplorer();
		explorer.setParentMenuItem(parent);
		TableModel model = find(explorer, JTable.class, t -> true).getModel();
		assertFalse(model.isCellEditable(0, 0));
		for (int column = 1; column <= 5; column++) {
			assertTrue(model.isCellEditable(0, column));
		}
		// A negative price is refused with a message and leaves the stored price at 5.0.
		driver.run(() -> model.setValueAt("-3", 0, 4), driver.message()); //$NON-NLS-1$
		assertEquals(List.of(Messages.getString("NegativePriceNotAllowed")), driver.messages); //$NON-NLS-1$
		assertEquals(5.0, variant.getPrice());
		model.setValueAt("2.345", 0, 4); //$NON-NLS-1$
		// The typed price is rounded to two places, so 2.345 becomes 2.35.
		assertEquals(2.35, variant.getPrice());
		// A blank cell stores 0.0 rather than being refused.
		model.setValueAt(" ", 0, 4); //$NON-NLS-1$
		assertEquals(0.0, variant.getPrice());
		press(explorer, POSConstants.RESET_COST_FROM_PARENT);
		// Resetting from the parent copies the parent's cost of 2.0 into the variant.
		assertEquals(2.0, variant.getCost());
	}

	@Test
	void taxPerOrderTypeSavedUnderItsKeysAndAppliedToOthers() throws Exception {
		MenuItem item = item("H6 Tax item", null), other = item("H6 Tax other", null); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> keys = new ArrayList<>();
		// The keys are built in the same order as the order types, and the test expects the
		// panel's combo boxes in that order too. A type with for-here and to-go gets two keys, any
		// other type gets one.
		for (OrderType type : DataProvider.get().getOrderTypes()) {
			if (type.isHasForHereAndToGo()) {
				keys.add(type.getId() + ".for_here.taxgroup"); //$NON-NLS-1$
				keys.add(type.getId() + ".to_go.taxgroup"); //$NON-NLS-1$
				// A stale single key is planted on split types to show that saving removes it.
				item.addProperty(type.getId() + ".taxgroup", "stale"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				keys.add(type.getId() + ".taxgroup"); //$NON-NLS-1$
			}
		}
		GenericDAO.getInstance().saveOrUpdate(item);
		TaxGroup tax = TaxGroupDAO.getInstance().findAll().get(0);
		MenuItemForm form = form(item);
		OrderTypeBaseTaxPanel panel = find(form, OrderTypeBaseTaxPanel.class, p -> true);
		List<JComboBox> boxes = all(panel, JComboBox.class);
		assertEquals(keys.size(), boxes.size());
		boxes.forEach(box -> box.setSelectedItem(tax));
		// Clearing the first box checks that an empty choice is saved as an absent key, not as a
		// null id.
		boxes.get(0).setSelectedItem(null);
		// Apply runs before the save and copies the current selections to the item chosen in the
		// dialog; a message then confirms it.
		driver.run(() -> press(panel, POSConstants.APPLY_OTHER_ITEMS), choose("H6 Tax other"), driver.message()); //$NON-NLS-1$
		form.doSave();

		// Both items must end with identical properties: no first key, the tax id under every
		// other key, and no single key for a split type.
		for (MenuItem saved : List.of(MenuItemDAO.getInstance().get(item.getId()), MenuItemDAO.getInstance().get(other.getId()))) {
			assertNull(saved.getProperty(keys.get(0)));
			for (String key : keys.subList(1, keys.size())) {
				assertEquals(tax.getId(), saved.getProperty(key), key);
			}
			for (OrderType type : DataProvider.get().getOrderTypes()) {
				if (type.isHasForHereAndToGo()) {
					assertNull(saved.getProperty(type.getId() + ".taxgroup")); //$NON-NLS-1$
				}
			}
		}
	}

	@Test
	void variantGeneralFieldsAndNewRecipeSaved() throws Exception {
		// A variant of a parent soup item, so the form shows the variant panel.
		MenuItem variant = item("H6 Soup Large", item("H6 Soup", null)); //$NON-NLS-1$ //$NON-NLS-2$
		TaxGroup tax = TaxGroupDAO.getInstance().findAll().get(0);
		MenuItemForm form = form(variant);
		VariantGeneralPanel panel = find(form, VariantGeneralPanel.class, p -> true);
		panel.setDisplayName("Large soup"); //$NON-NLS-1$
		panel.setExtraPrice(1.5);
		panel.setCost(0.8);
		panel.setTaxGroup(tax);
		panel.setDescription("Big bowl"); //$NON-NLS-1$
		// The only button with an icon opens the new-recipe dialog, whose one text field takes the
		// name.
		driver.run(() -> find(panel, javax.swing.JButton.class, b -> b.getIcon() != null).doClick(), dialog -> {
			find(dialog, JTextField.class, f -> true).setText("H6 soup recipe"); //$NON-NLS-1$
			press(dialog, "OK"); //$NON-NLS-1$
		});
		form.doSave();

		MenuItem saved = MenuItemDAO.getInstance().get(variant.getId());
		// The display name is stored as the translated name and the extra price as the variant's
		// price.
		assertEquals(List.of("Large soup", 1.5, 0.8, tax.getId(), "Big bowl"), //$NON-NLS-1$ //$NON-NLS-2$
				List.of(saved.getTranslatedName(), saved.getPrice(), saved.getCost(), saved.getTaxGroup().getId(), saved.getDescription()));
		assertEquals("H6 soup recipe", RecepieDAO.getInstance().get(saved.getDefaultRecipeId()).getName()); //$NON-NLS-1$
		// Reopening the form shows the same recipe again, compared through its string form.
		assertEquals("H6 soup recipe", String.valueOf(find(form(saved), VariantGeneralPanel.class, p -> true).getRecipe())); //$NON-NLS-1$
	}

	@Test
	void buttonStyleSavedAndShownAgain() throws Exception {
		ImageResource image = new ImageResource();
		GenericDAO.getInstance().saveOrUpdate(image);
		MenuItem item = item("H6 Styled", null); //$NON-NLS-1$
		MenuItemForm form = form(item);
		ButtonStylePanel panel = find(form, ButtonStylePanel.class, p -> true);
		select(panel, 0, "#FFA500"); //$NON-NLS-1$
		select(panel, 1, "#B22222"); //$NON-NLS-1$
		panel.setImageResource(image);
		panel.setShowTextWithImage(false);
		form.doSave();

		ButtonStylePanel shown = find(form(item), ButtonStylePanel.class, p -> true);
		// Each colour chosen as a six-digit code reads back as an int with an opaque alpha byte FF
		// in front, so #FFA500 becomes 0xFFFFA500.
		assertEquals(List.of(0xFFFFA500, 0xFFB22222, image.getId(), false),
				List.of(shown.getButtonColorCode(), shown.getTextColorCode(), shown.getImageResourceId(), shown.isShowTextWithImage()));
	}

	@Test
	void quickMenuSavedAndShownAgain() throws Exception {
		OrderType orderType = new OrderType();
		orderType.setName("H6 Kiosk"); //$NON-NLS-1$
		GenericDAO.getInstance().saveOrUpdate(orderType);
		MenuItem first = item("H6 QM Apple", null), second = item("H6 QM Bun", null); //$NON-NLS-1$ //$NON-NLS-2$
		QuickMenuForm form = new QuickMenuForm(GenericDAO.getInstance().get(OrderType.class, orderType.getId()));
		// The form's only checkbox turns the quick menu on.
		find(form, JCheckBox.class, b -> true).setSelected(true);
		driver.run(() -> press(form, Messages.getString("QuickMenuPanel.4")), choose("H6 QM Bun", "H6 QM Apple")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		form.doSave();

		OrderType saved = GenericDAO.getInstance().get(OrderType.class, orderType.getId());
		// The ids are stored as Apple then Bun although Bun was chosen first, so the stored order
		// is not the order of choosing.
		assertEquals(List.of(first.getId(), second.getId()), saved.getQuickMenuIds());
		QuickMenuPanel panel = find(new QuickMenuForm(saved), QuickMenuPanel.class, p -> true);
		assertTrue(panel.isQucikMenuEnable());
		// The panel gives the ids back as one comma-separated string, so only the set of ids is
		// compared here.
		assertEquals(Set.of(first.getId(), second.getId()), Set.of(panel.getMenuIds().split(","))); //$NON-NLS-1$
	}
}
