/*
 * Drives the menu item modifier spec forms and the modifier group designer through real Swing
 * components on the event thread, then checks what the DAOs store. Every name carries a
 * per-instance tag, so groups and modifiers from other tests or earlier runs in the shared
 * database never match. Modal dialogs are reached by queueing the opening action with invokeLater
 * and polling Window.getWindows for the dialog. Message boxes are read and disposed the same way,
 * so a validation failure comes back as the text it showed.
 */
package ixnolio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.telvelix.DialogDriver.all;
import static com.telvelix.DialogDriver.find;

import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboPopup;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.telvelix.DialogDriver;
import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.TestSupport;
import com.telvelix.bo.ui.MenuItemForm;
import com.telvelix.bo.ui.modifierdesigner.ModifierGroupDesignerDialog;
import com.telvelix.bo.ui.modifierdesigner.ModifierGroupUtil;
import com.telvelix.model.MenuItem;
import com.telvelix.model.MenuItemModifierSpec;
import com.telvelix.model.MenuModifier;
import com.telvelix.model.ModifierGroup;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.MenuModifierDAO;
import com.telvelix.model.dao.ModifierGroupDAO;
import com.telvelix.swing.IntegerTextField;
import com.telvelix.swing.DoubleTextField;
import com.telvelix.ui.dialog.OkCancelOptionDialog;

import validation.ValidationCombobox;

/**
 * Each test fails after 120 seconds, so an unanswered modal dialog cannot hang the run.
 */
@Timeout(120)
class ModifierSpecTest {
	/**
	 * Base-36 nano time, new for each test instance.
	 */
	private final String tag = Long.toString(System.nanoTime(), 36);

	@BeforeAll
	static void start() throws Exception {
		TestSupport.start();
	}

	@Test
	void specsWithExistingAndTypedGroupAreSavedAndReopened() throws Exception {
		// A group with max quantity 2 holding salt and pepper.
		ModifierGroup group = newGroup(2, "salt", "pepper");
		MenuItem item = new MenuItem();
		item.setName(tag);
		GenericDAO.getInstance().saveOrUpdate(item);
		SwingUtilities.invokeAndWait(() -> {
			MenuItemForm itemForm = new MenuItemForm(item);
			MenuItemModifierSpecListView v = newView(all(itemForm, MenuItemModifierSpecListView.class).get(0), group);
			// The two buttons on the first form are clicked by their message texts; the check box
			// labelled MenuItemModifierSpecForm.4 must still be selected after reopening.
			click(forms(v).get(0), msg("MenuItemModifierSpecForm2.1"));
			click(forms(v).get(0), msg("MenuItemModifierSpecForm.4"));
			// Adds a second spec form, whose group name is typed as new text rather than picked.
			click(v, msg("MenuItemModifierSpecListView.0"));
			MenuItemModifierSpecificationForm typed = forms(v).get(1);
			typed.getCbMenuModifierGroup().setSelectedItem(tag + " typed");
			typeModifier(typed, tag + " pickles");
			// Typing fills the only empty row, so a new layout adds another row before the second
			// modifier.
			typed.generateNewLayout();
			typeModifier(typed, tag + " onions");
			// The second quantity field is the one saveWith treats as max.
			all(typed, IntegerTextField.class).get(1).setText("2");
			click(itemForm, POSConstants.SAVE_BUTTON_TEXT);
		});
		MenuItem stored = GenericDAO.getInstance().get(MenuItem.class, item.getId());
		// A fresh form on the reloaded item shows what was saved.
		List<MenuItemModifierSpecificationForm> forms = edt(() -> forms(all(new MenuItemForm(stored), MenuItemModifierSpecListView.class).get(0)));
		assertEquals("[" + tag + " group, " + tag + " typed]", forms.stream().map(f -> f.getCbMenuModifierGroup().getSelectedItem()).toList().toString());
		assertEquals("[" + tag + " pickles, " + tag + " onions]", rows(forms.get(1)));
		assertEquals("2", all(forms.get(1), IntegerTextField.class).get(1).getText());
		assertTrue(find(forms.get(0), JCheckBox.class, box -> msg("MenuItemModifierSpecForm.4").equals(box.getText())).isSelected());
		// With MenuItemModifierSpecForm2.6 the first form lists the group's modifiers followed by
		// one empty row.
		SwingUtilities.invokeAndWait(() -> click(forms.get(0), msg("MenuItemModifierSpecForm2.6")));
		assertEquals("[" + tag + " salt, " + tag + " pepper, null]", rows(forms.get(0)));
		MenuItemModifierSpec own = new MenuItemModifierSpec();
		own.setUseModifierGroupSettings(false);
		// A spec that does not use its group's settings starts with a single empty row.
		assertEquals("[null]", rows(edt(() -> new MenuItemModifierSpecificationForm(new MenuItemModifierSpecListView(stored), stored, own))));
	}

	@Test
	void quantityAndPriceRangeRulesAreEnforcedAndRulesSaved() throws Exception {
		// Four modifiers with max quantity 4 set the bounds used below.
		ModifierGroup group = newGroup(4, "a", "b", "c", "d");
		MenuItemModifierSpecListView view = edt(() -> newView(null, group));
		MenuItemModifierSpecificationForm form = forms(view).get(0);
		List<IntegerTextField> qty = all(form, IntegerTextField.class);
		// Max 5 is above the group's 4, min 5 is above max 4, and 0 to 0 is refused; each case
		// gives its own message.
		assertEquals(msg("MenuItemModifierSpecListView.3"), saveWith(view, qty, "0", "5"));
		assertEquals(msg("MenuItemModifierSpecForm2.14"), saveWith(view, qty, "5", "4"));
		assertEquals(msg("MenuItemModifierSpecForm2.13"), saveWith(view, qty, "0", "0"));
		SwingUtilities.invokeAndWait(() -> {
			// Sets valid bounds of 0 to 4, then turns on the rules option.
			qty.get(1).setText("4");
			click(form, msg("MenuItemModifierSpecForm.4"));
		});
		// Rules are from, to, price: 2-3 is accepted, 3-4 and 1-4 overlap it, 4-5 goes past max 4,
		// and 4-4 fits.
		assertEquals(null, rule(form, null, "2", "3", "1.5"));
		assertEquals(msg("MenuItemModifierSpecForm.35"), rule(form, null, "3", "4", "1"));
		assertEquals(msg("MenuItemModifierSpecForm.35"), rule(form, null, "1", "4", "1"));
		assertEquals(msg("MenuItemModifierSpecForm.31"), rule(form, null, "4", "5", "1"));
		assertEquals(null, rule(form, null, "4", "4", "2"));
		JXTable table = all(form, JXTable.class).get(0);
		// Row 0 is the 2-3 rule; editing it to 1-3 does not clash with the 4-4 row.
		SwingUtilities.invokeAndWait(() -> table.getSelectionModel().setSelectionInterval(0, 0));
		assertEquals(null, rule(form, POSConstants.EDIT, "1", "3", "1.25"));
		SwingUtilities.invokeAndWait(() -> {
			table.getSelectionModel().setSelectionInterval(1, 1);
			// Deleting row 1, the 4-4 rule, leaves one rule, stored as from:to:price, 1:3:1.25.
			click(form, POSConstants.DELETE);
			assertTrue(view.isValidAndSave());
		});
		assertEquals("1:3:1.25", ModifierGroupDAO.getInstance().get(group.getId()).getPricingRules());
	}

	@Test
	void duplicateGroupAndLongNameAreRefused() throws Exception {
		ModifierGroup group = newGroup(1, "x");
		MenuItemModifierSpecListView view = edt(() -> {
			MenuItemModifierSpecListView v = newView(null, group);
			click(v, msg("MenuItemModifierSpecListView.0"));
			// An upper-case copy of an existing group name counts as a duplicate.
			forms(v).get(1).getCbMenuModifierGroup().setSelectedItem(group.getName().toUpperCase());
			return v;
		});
		assertEquals(msg("MenuItemModifierSpecForm2.5"), message(view::isValidAndSave));
		MenuItemModifierSpecListView longName = edt(() -> newView(null, null));
		try {
			// %61s pads the name to 61 characters; the combo may throw on it, so the exception is
			// ignored and validation is still checked.
			SwingUtilities.invokeAndWait(() -> forms(longName).get(0).getCbMenuModifierGroup().setSelectedItem(String.format("%61s", "n")));
		} catch (Exception refused) {
		}
		assertEquals(msg("MenuItemModifierSpecForm2.8"), message(longName::isValidAndSave));
	}

	@Test
	void designerChangesAreSavedAndFinderAddsTypedModifier() throws Exception {
		ModifierGroup group = newGroup(1, "apple", "banana");
		ModifierGroupDesignerDialog dialog = openDesigner(group);
		ModifierCombobox finder = edt(() -> {
			ModifierGroupInlineDesigner designer = all(dialog, ModifierGroupInlineDesigner.class).get(0);
			// Removes the first row, apple, with its X button.
			click(all(designer, ModifierPanel.class).get(0), "X");
			designer.generateNewLayout();
			typeModifier(designer, tag + " cherry");
			ModifierCombobox combo = all(dialog, ModifierCombobox.class).get(0);
			// Typing A after the tag makes the finder's popup highlight apple regardless of case;
			// pressing ModifierGroupDesignerDialog.3 then adds it at the end.
			key(combo, tag + " A", KeyEvent.VK_A);
			return combo;
		});
		Object picked = edt(() -> {
			Object highlighted = ((BasicComboPopup) finder.getAccessibleContext().getAccessibleChild(0)).getList().getSelectedValue();
			click(dialog, msg("ModifierGroupDesignerDialog.3"));
			assertTrue(dialog.save());
			return highlighted;
		});
		SwingUtilities.invokeAndWait(dialog::dispose);
		assertEquals(tag + " apple", String.valueOf(picked));
		ModifierGroup stored = ModifierGroupDAO.getInstance().get(group.getId());
		ModifierGroupDAO.getInstance().initialize(stored);
		// The removed apple comes back last: banana, cherry, apple, and the first page's items
		// follow the same order.
		assertEquals("[" + tag + " banana, " + tag + " cherry, " + tag + " apple]", stored.getModifiers().toString());
		assertEquals(stored.getModifiers(), stored.getModifierPages().iterator().next().getPageItems().stream().map(i -> i.getMenuModifier()).toList());
	}

	@Test
	void typeAheadKeepsALaterPickAndRegistersTypedModifier() throws Exception {
		ModifierGroupDesignerDialog dialog = openDesigner(newGroup(1, "apple", "banana"));
		ModifierGroupInlineDesigner designer = all(dialog, ModifierGroupInlineDesigner.class).get(0);
		ValidationCombobox box = edt(() -> {
			designer.generateNewLayout();
			ValidationCombobox b = blank(designer);
			key(b, tag + " ap", KeyEvent.VK_P);
			return b;
		});
		SwingUtilities.invokeAndWait(() -> {
			// Enter, then picking banana, then Enter again must leave banana rather than the
			// earlier type-ahead match.
			key(box, null, KeyEvent.VK_ENTER);
			DialogDriver.select((Container) SwingUtilities.getAncestorOfClass(ModifierPanel.class, box), 0, tag + " banana");
			key(box, null, KeyEvent.VK_ENTER);
		});
		Object afterEnter = box.getSelectedItem();
		// Typed text that the filter matched to a longer name, committed on leaving the field: a new modifier that later rows find.
		SwingUtilities.invokeAndWait(() -> key(box, tag + " b", KeyEvent.VK_B));
		SwingUtilities.invokeAndWait(KeyboardFocusManager.getCurrentKeyboardFocusManager()::clearGlobalFocusOwner);
		ValidationCombobox next = edt(() -> {
			box.setSelectedItem(tag + " b");
			designer.generateNewLayout();
			ValidationCombobox b = blank(designer);
			b.setSelectedItem(tag + " B");
			return b;
		});
		SwingUtilities.invokeAndWait(dialog::dispose);
		assertEquals(tag + " banana", String.valueOf(afterEnter));
		// The later row typed in different case gets the very same object, so the typed modifier
		// was registered once and then found again.
		assertSame(box.getSelectedItem(), next.getSelectedItem());
	}

	/** Opens the modifier group designer on the group. */
	static ModifierGroupDesignerDialog openDesigner(ModifierGroup group) throws Exception {
		// open() is modal and blocks, so it is queued and the dialog is found by polling.
		ModifierGroupDesignerDialog dialog = (ModifierGroupDesignerDialog) later(() -> new ModifierGroupDesignerDialog().open(),
				d -> d instanceof ModifierGroupDesignerDialog);
		// The first combo chooses which group the designer edits.
		SwingUtilities.invokeAndWait(() -> all(dialog, JComboBox.class).get(0).setSelectedItem(group));
		return dialog;
	}

	private ModifierGroup newGroup(int maxQuantity, String... modifierNames) {
		List<MenuModifier> modifiers = new ArrayList<>();
		for (String name : modifierNames) {
			MenuModifier modifier = new MenuModifier();
			modifier.setName(tag + " " + name);
			// Modifiers are saved before the group that lists them; generatePage places them on
			// the group's page in list order.
			MenuModifierDAO.getInstance().saveOrUpdate(modifier);
			modifiers.add(modifier);
		}
		ModifierGroup group = new ModifierGroup();
		group.setName(tag + " group");
		group.setMaxQuantity(maxQuantity);
		group.setModifiers(modifiers);
		new ModifierGroupUtil().generatePage(group, modifiers);
		ModifierGroupDAO.getInstance().saveOrUpdate(group);
		return group;
	}

	/** Opens a first spec form (new item if no view) with the group, if any. */
	static MenuItemModifierSpecListView newView(MenuItemModifierSpecListView view, ModifierGroup group) {
		// A null view gets a new one for an unsaved MenuItem.
		MenuItemModifierSpecListView v = view == null ? new MenuItemModifierSpecListView(new MenuItem()) : view;
		click(v, msg("MenuItemModifierSpecListView.1"));
		if (group != null) {
			forms(v).get(0).getCbMenuModifierGroup().setSelectedItem(group);
		}
		return v;
	}

	static void typeModifier(ModifierViewContainer container, String name) {
		// blank throws NoSuchElementException when no empty row exists, hence the
		// generateNewLayout calls before a second modifier.
		blank(container).setSelectedItem(name);
	}

	/** The combo box of the container's empty modifier row. */
	static ValidationCombobox blank(ModifierViewContainer container) {
		return all(container.getModifierlayout(), ModifierPanel.class).stream().map(ModifierPanel::getCombobox).filter(b -> b.getSelectedItem() == null)
				.findFirst().get();
	}

	/** Releases a key in the combo box's editor, after setting its text if one is given. */
	static void key(JComboBox<?> box, String text, int code) {
		JTextField editor = (JTextField) box.getEditor().getEditorComponent();
		if (text != null) {
			editor.setText(text);
		}
		// Dispatched straight to the editor, so no focus is needed; only a KEY_RELEASED event with
		// no character is sent.
		editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	/** Sets min/max, saves and returns the error shown. */
	static String saveWith(MenuItemModifierSpecListView view, List<IntegerTextField> qty, String min, String max) throws Exception {
		// Runs through message, so the fields are set and saved on the event thread while this
		// thread waits for the message box.
		return message(() -> {
			qty.get(0).setText(min);
			qty.get(1).setText(max);
			view.isValidAndSave();
		});
	}

	/** Adds (button null) or edits a rule through its dialog; returns the error shown, or null. */
	static String rule(MenuItemModifierSpecificationForm form, String button, String from, String to, String price) throws Exception {
		// The click opens a modal dialog, so it is queued with invokeLater; a null button means
		// the add button.
		JDialog dialog = later(() -> click(form, button == null ? msg("MenuItemForm.9") : button), d -> d instanceof OkCancelOptionDialog);
		SwingUtilities.invokeAndWait(() -> {
			all(dialog, IntegerTextField.class).get(0).setText(from);
			all(dialog, IntegerTextField.class).get(1).setText(to);
			all(dialog, DoubleTextField.class).get(0).setText(price);
		});
		// OK is queued too, because an error box it opens would block the event thread.
		SwingUtilities.invokeLater(() -> click(dialog, msg("OkCancelOptionDialog.0")));
		// Polls every 50 ms for up to 10 s while the rule dialog shows; on an error box both
		// dialogs are closed, and null is returned when the dialog closes without error or time
		// runs out.
		for (int i = 0; i < 200 && dialog.isShowing(); i++) {
			JDialog error = showing(d -> !all(d, JOptionPane.class).isEmpty());
			if (error != null) {
				String message = closeMessage(error);
				SwingUtilities.invokeAndWait(dialog::dispose);
				return message;
			}
			Thread.sleep(50);
		}
		return null;
	}

	static String msg(String key) {
		return Messages.getString(key);
	}

	static String rows(MenuItemModifierSpecificationForm form) {
		return all(form.getModifierlayout(), ModifierPanel.class).stream().map(p -> p.getCombobox().getSelectedItem()).toList().toString();
	}

	static List<MenuItemModifierSpecificationForm> forms(MenuItemModifierSpecListView view) {
		return all(view, MenuItemModifierSpecificationForm.class);
	}

	static void click(Container root, String text) {
		// Only visible buttons match; get() throws if none does.
		all(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText()) && b.isVisible()).findFirst().get().doClick();
	}

	static <T> T edt(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<>(job);
		SwingUtilities.invokeAndWait(task);
		// get rethrows what the callable threw, wrapped in ExecutionException, so failures on the
		// event thread reach the test.
		return task.get();
	}

	static JDialog showing(Predicate<JDialog> match) {
		// Returns null when no showing dialog matches.
		return Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing() && match.test((JDialog) w))
				.map(w -> (JDialog) w).findFirst().orElse(null);
	}

	/** Runs the action later on the event thread; waits for a matching dialog. */
	static JDialog later(Runnable action, Predicate<JDialog> match) throws Exception {
		SwingUtilities.invokeLater(action);
		JDialog dialog = null;
		// Up to 200 tries 50 ms apart, 10 s in all; the result is null if no dialog appears.
		for (int i = 0; i < 200 && dialog == null; i++) {
			Thread.sleep(50);
			dialog = showing(match);
		}
		return dialog;
	}

	/** Runs the action; closes the message box it shows and returns its text. */
	static String message(Runnable action) throws Exception {
		// Any dialog holding a JOptionPane counts as a message box.
		return closeMessage(later(action, d -> !all(d, JOptionPane.class).isEmpty()));
	}

	static String closeMessage(JDialog dialog) throws Exception {
		// String.valueOf gives text even when the message is not a string.
		String text = String.valueOf(all(dialog, JOptionPane.class).get(0).getMessage());
		SwingUtilities.invokeAndWait(dialog::dispose);
		return text;
	}
}
