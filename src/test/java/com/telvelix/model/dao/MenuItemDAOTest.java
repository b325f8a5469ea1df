/*
 * Checks through the variant explorer that a variant already sold on a ticket is protected.
 * Deleting it, or running the add action with it selected, only opens an info dialog that names
 * the sold variant, while an unsold variant can be deleted after a confirmation. Actions go
 * straight to actionPerformed with the command strings, and rows are chosen by their translated
 * name in column 1.
 */
package com.telvelix.model.dao;

import static com.telvelix.DialogDriver.all;
import static com.telvelix.DialogDriver.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telvelix.DialogDriver;
import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.TestSupport;
import com.telvelix.bo.ui.explorer.MenuItemVariantExplorer;
import com.telvelix.model.MenuItem;
import com.telvelix.model.TicketItem;
import com.telvelix.ui.dialog.DetailsInfoDialog;

/** A variant sold on a ticket can be neither deleted nor replaced in the variant explorer; an unsold one can be deleted. */
class MenuItemDAOTest {

	@BeforeAll
	static void start() throws Exception {
		TestSupport.start();
	}

	@Test
	void soldVariantsAreKept() throws Exception {
		MenuItem parent = new MenuItem();
		parent.setName("Tea");
		for (String size : new String[] { "Small", "Large" }) {
			MenuItem variant = new MenuItem();
			variant.setName("Tea " + size);
			variant.setTranslatedName(size);
			variant.setVariant(true);
			variant.setParentMenuItem(parent);
			parent.getVariants().add(variant);
		}
		// The variants are saved along with their parent, which is what gives the sold variant the
		// id used below.
		GenericDAO.getInstance().saveOrUpdate(parent);
		TicketItem ticketItem = new TicketItem();
		ticketItem.setMenuItemId(parent.getVariants().get(1).getId());
		GenericDAO.getInstance().saveOrUpdate(ticketItem);

		MenuItemVariantExplorer explorer = new MenuItemVariantExplorer();
		explorer.setParentMenuItem(MenuItemDAO.getInstance().get(parent.getId()));
		JTable table = all(explorer, JTable.class).get(0);
		DialogDriver driver = new DialogDriver();
		List<String> details = new ArrayList<>();
		// Both actions are tried with the sold size selected; each must show the details dialog
		// instead of acting.
		for (String action : new String[] { POSConstants.DELETE, POSConstants.ADD }) {
			driver.run(() -> {
				select(table, "Large");
				explorer.actionPerformed(new ActionEvent(explorer, 0, action));
			}, dialog -> {
				assertTrue(dialog instanceof DetailsInfoDialog);
				details.add(all(dialog, JTextArea.class).get(0).getText());
				press(dialog, Messages.getString("DetailsInfoDialog.0"));
			});
		}
		for (String text : details) {
			// The details list only the sold variant, matched by its full name, not the unsold
			// one.
			assertTrue(text.contains("Tea Large"), text);
			assertFalse(text.contains("Tea Small"), text);
		}
		// Neither refused action removed a variant.
		assertEquals(2, explorer.getActiveVariants().size());

		driver.run(() -> {
			select(table, "Small");
			explorer.actionPerformed(new ActionEvent(explorer, 0, POSConstants.DELETE));
		}, dialog -> press(dialog, "Yes"));
		assertEquals(1, explorer.getActiveVariants().size());
		assertEquals("Large", explorer.getActiveVariants().get(0).getTranslatedName());
	}

	private static void select(JTable table, String name) {
		for (int row = 0; row < table.getRowCount(); row++) {
			// Matches the translated name shown in column 1; if several rows match, the last one
			// stays selected.
			if (name.equals(table.getValueAt(row, 1))) {
				table.setRowSelectionInterval(row, row);
			}
		}
	}
}
