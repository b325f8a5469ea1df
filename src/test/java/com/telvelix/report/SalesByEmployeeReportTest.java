/*
 * Sells tickets for two new employees on one fixed day, opens Sales by Employee from the
 * back-office menu for that day, and reads the printed report back as text rows to check each
 * employee's lines and the totals. The items cover a return and a discount on the same tea at the
 * same price, another tea price, a tax-included item with a service charge, and a combo with one
 * member. sale() prices each item before saving it, and rows() flattens the printed pages into
 * ordered lines for exact comparison.
 */
package com.telvelix.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JMenuItem;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

import com.telvelix.DialogDriver;
import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.TestSupport;
import com.telvelix.model.ComboTicketItem;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.User;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.util.POSUtil;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;

/** Reports > Sales by Employee for one day: rows split by price, returns and discounts netted, grouped by employee. */
class SalesByEmployeeReportTest {

	@Test
	void reportShowsEachEmployeesRowsAndTotals() throws Exception {
		TestSupport.start();
		Date day = new Date(978350400000L); // 2001-01-01 12:00 UTC, a day no other test sells on
		TicketItem returned = item("tea", "Tea", 2.5, -1);
		returned.setItemReturned(true);
		TicketItem discounted = item("tea", "Tea", 2.5, 2);
		discounted.setDiscountRate(10);
		TicketItem taxIncluded = item("cake", "Cake", 11, 1);
		taxIncluded.setTaxIncluded(true);
		taxIncluded.setTotalTaxRate(10);
		taxIncluded.setServiceChargeRate(10);
		ComboTicketItem combo = new ComboTicketItem();
		combo.setMenuItemId("meal");
		combo.setName("Meal");
		combo.setUnitPrice(8);
		combo.setUnitCost(2);
		combo.getComboItems().add(item("fries", "Fries", 3, 1));
		sale("Rules Bob", day, item("tea", "Tea", 2.5, 1));
		sale("Rules Ann", day, discounted, returned, item("tea", "Tea", 3, 1), taxIncluded, combo);
		// The first item of the fifth menu; its text is checked so a change in the menu order
		// fails here rather than later.
		JMenuItem menuItem = POSUtil.getBackOfficeWindow().getJMenuBar().getMenu(4).getItem(0);
		assertEquals(POSConstants.SALES_BY_EMPLOYEE_REPORT, menuItem.getText());

		new DialogDriver().run(menuItem::doClick, dialog -> {
			// Every spinner in the dialog, so both the start and end of the range, is set to the
			// same day.
			DialogDriver.all(dialog, JSpinner.class).forEach(spinner -> spinner.setValue(day));
			DialogDriver.press(dialog, Messages.getString("SalesByEmployeeReportDialog.0"));
		});

		JasperViewer viewer = (JasperViewer) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JasperViewer && w.isShowing()).findFirst().get();
		// The printed report is reached through the viewer's private context field, which
		// reflection opens up.
		Field context = JRViewer.class.getDeclaredField("viewerContext");
		context.setAccessible(true);
		List<String> rows = rows(((JRViewerController) context.get(DialogDriver.all(viewer, JRViewer.class).get(0))).getJasperPrint());
		viewer.dispose();
		int ann = rows.indexOf("Rules Ann");
		int bob = rows.indexOf("Rules Bob");
		// The first employee's rows come after the header and before the second employee's, so the
		// slice between the two names holds only them.
		assertTrue(0 < ann && ann < bob, rows.toString());
		List<String> annRows = rows.subList(ann, bob);
		// The discounted 2 × 2.50 and the returned −1 × 2.50 tea share a row: quantity 1, discount
		// −0.50, net 5.00 − 2.50 − 0.50 = 2.00. The 3.00 tea has a different price, so it gets its
		// own row. The cake's 11.00 with 10% tax included splits into 10.00 net and 1.00 tax. The
		// combo's member is listed with zero amounts under a marked name.
		for (String row : new String[] { "tea | Tea | 1 | 2.50 | -0.50 | 0.00 | 0.00 | 2.00 | 0.00 | 0.00 | 2.00",
				"tea | Tea | 1 | 3.00 | 0.00 | 0.00 | 0.00 | 3.00 | 0.00 | 0.00 | 3.00",
				"cake | Cake | 1 | 11.00 | 0.00 | 0.00 | 0.00 | 10.00 | 1.00 | 1.00 | 11.00",
				"meal | Meal | 1 | 8.00 | 0.00 | 2.00 | 25.00 | 8.00 | 0.00 | 0.00 | 8.00",
				"fries | #Fries | 1 | 0.00 | 0.00 | 0.00 | 0.00 | 0.00 | 0.00 | 0.00 | 0.00",
				"Total: | -0.50 | 2.00 | 8.70 | 23.00 | 1.00 | 1.00 | 24.00" }) {
			assertTrue(annRows.contains(row), row + " in " + annRows);
		}
		// Gross sales 28.50 = 2.50 + 5.00 + 3.00 + 10.00 + 8.00, counting the cake without its
		// included tax; the return is the −2.50 tea.
		assertEquals(List.of("Rules Bob", "tea | Tea | 1 | 2.50 | 0.00 | 0.00 | 0.00 | 2.50 | 0.00 | 0.00 | 2.50",
				"Total: | 0.00 | 0.00 | 0.00 | 2.50 | 0.00 | 0.00 | 2.50", "Grand Total | -0.50 | 2.00 | 7.84 | 25.50 | 1.00 | 1.00 | 26.50",
				"Gross Sales | 28.50", "Return | -2.50", "Service charge | 1.00", "Grand Total | 26.50", "Gross Profit | 23.50", "Profit % | 92.16"),
				rows.subList(bob, rows.size()));
	}

	private static TicketItem item(String menuItemId, String name, double price, double quantity) {
		TicketItem item = new TicketItem();
		item.setMenuItemId(menuItemId);
		item.setName(name);
		item.setUnitPrice(price);
		item.setQuantity(quantity);
		return item;
	}

	/** Saves a new employee and a ticket of theirs closed at the time given. */
	private static void sale(String employee, Date closed, TicketItem... items) {
		// A new user per sale, so each employee's group in the report holds only this test's
		// tickets.
		User user = new User();
		user.setName(employee);
		GenericDAO.getInstance().saveOrUpdate(user);
		Ticket ticket = new Ticket();
		ticket.setOwner(user);
		ticket.setClosed(true);
		ticket.setClosingDate(closed);
		for (TicketItem item : items) {
			// Each item is priced before it is attached, so the ticket is saved with the computed
			// amounts.
			item.calculatePrice();
			ticket.addTicketItem(item);
		}
		GenericDAO.getInstance().saveOrUpdate(ticket);
	}

	/** The printed texts line by line, their non-blank cells without markup joined by " | ". */
	private static List<String> rows(JasperPrint print) {
		Map<Integer, Map<Integer, String>> lines = new TreeMap<>();
		for (int page = 0; page < print.getPages().size(); page++) {
			for (JRPrintElement element : print.getPages().get(page).getElements()) {
				String text = element instanceof JRPrintText ? ((JRPrintText) element).getFullText() : null;
				if (text != null && !text.isBlank()) {
					// Page × 100000 + y sorts lines by page, then top to bottom, as long as y
					// stays below 100000. Texts at the same height merge into one line, ordered
					// left to right by x, with tags stripped.
					lines.computeIfAbsent(page * 100000 + element.getY(), k -> new TreeMap<>()).put(element.getX(), text.replaceAll("<[^>]*>", "").trim());
				}
			}
		}
		List<String> rows = new ArrayList<>();
		lines.values().forEach(cells -> rows.add(String.join(" | ", cells.values())));
		return rows;
	}
}
