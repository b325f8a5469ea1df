/*
 * Builds a "sales by employee" JasperReports print for a date range and a list of users.
 * createJasperPrint first calls loadReportModel. That method fetches the ticket items in range for
 * those users and folds each one, plus the zero-priced children of each combo, into one ReportItem
 * row through accumulateItem. It then sorts the rows by owner name. The rows feed the sub-report
 * as a table-model data source, while the main report is filled from an empty data source and gets
 * only header, label and column parameters. reportModel is set only by loadReportModel, so that
 * call must come before the parameters are built.
 */
package com.telvelix.report.service;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.model.ComboTicketItem;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.TicketItemModifier;
import com.telvelix.model.User;
import com.telvelix.model.dao.TicketItemDAO;
import com.telvelix.model.ext.PaperSize;
import com.telvelix.report.ReportItem;
import com.telvelix.report.ReportUtil;
import com.telvelix.report.SalesReportModel;
import com.telvelix.util.CurrencyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

public class SalesByEmployeeReportService {
	/**
	 * Rows for the sub-report; null until loadReportModel runs inside createJasperPrint.
	 */
	private SalesReportModel reportModel;
	private Date startDate;
	private Date endDate;
	private List<User> users;

	public SalesByEmployeeReportService(List<User> users, Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.users = users;
	}

	public JasperPrint createJasperPrint() throws JRException {
		// Must run first, because the itemDataSource parameter below wraps reportModel.
		loadReportModel();

		JasperReport itemReport = ReportUtil.getReport(PaperSize.getReportNameAccording2Size("sales_by_employee_sub_report"));

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		ReportUtil.populateRestaurantProperties(parameters);
		ReportUtil.populateReportHeader(parameters, null, startDate, endDate, null);
		parameters.put("reportTitle", POSConstants.SALES_BY_EMPLOYEE_REPORT);
		// The sorted rows reach the report only through this data source, which the sub-report
		// passed as itemReport consumes.
		parameters.put("itemDataSource", new JRTableModelDataSource(reportModel));
		parameters.put("currencySymbol", CurrencyUtil.getCurrencySymbolWithBracket());
		parameters.put("itemReport", itemReport);
		parameters.put("isShowGroup", Boolean.TRUE);

		putColumnLabels(parameters);
		// The main report is filled with an empty data source, so everything it shows comes from
		// the parameters map.
		return JasperFillManager.fillReport(ReportUtil.getReport(PaperSize.getReportNameAccording2Size("sales_by_employee_report")), parameters,
				new JREmptyDataSource());
	}

	/**
	 * Stores bold-tagged column headings and total labels under the parameter names the report
	 * templates look up.
	 */
	private void putColumnLabels(HashMap<String, Object> parameters) {
		parameters.put("colId", ReportUtil.reportLabelWithBoldTag(POSConstants.ID));
		parameters.put("colName", ReportUtil.reportLabelWithBoldTag(POSConstants.NAME));
		parameters.put("colQty", ReportUtil.reportLabelWithBoldTag(POSConstants.QTY));
		parameters.put("colUnit", ReportUtil.reportLabelWithBoldTag(POSConstants.UNIT));
		parameters.put("colSales", ReportUtil.reportLabelWithBoldTag(POSConstants.UNIT_PRICE));
		parameters.put("colDiscount", ReportUtil.reportLabelWithBoldTag(POSConstants.DISCOUNT));
		parameters.put("colCost", ReportUtil.reportLabelWithBoldTag(POSConstants.COST));
		parameters.put("colCostPer", ReportUtil.reportLabelWithBoldTag(POSConstants.COST_PERCENTAGE));
		parameters.put("colNetTotal", ReportUtil.reportLabelWithBoldTag(POSConstants.NET_SALES));
		parameters.put("colTax", ReportUtil.reportLabelWithBoldTag(POSConstants.TAX));
		parameters.put("colSC", ReportUtil.reportLabelWithBoldTag(POSConstants.S_C));
		parameters.put("colGrossT", ReportUtil.reportLabelWithBoldTag(POSConstants.TOTAL));

		parameters.put("groupTotal", ReportUtil.reportLabelWithBoldTag(POSConstants.TOTAL + ": "));
		parameters.put("lblItemTotal", ReportUtil.reportLabelWithBoldTag(POSConstants.GRAND_TOTAL));
		parameters.put("lblModifierTotal", ReportUtil.reportLabelWithBoldTag(POSConstants.MODIFIER_TOTAL + ": "));
		parameters.put("lblGrandTotal", ReportUtil.reportLabelWithBoldTag(POSConstants.GRAND_TOTAL));
		parameters.put("lblGrossSales", ReportUtil.reportLabelWithBoldTag(POSConstants.GROSS_SALES));
		parameters.put("lblServiceCharge", ReportUtil.reportLabelWithBoldTag(Messages.getString("SalesReportService.0"))); //$NON-NLS-1$
		parameters.put("lblReturnAmount", ReportUtil.reportLabelWithBoldTag(POSConstants.RETURN));
		parameters.put("lblProfit", ReportUtil.reportLabelWithBoldTag(POSConstants.GROSS_PROFIT));
		parameters.put("lblProfitPer", ReportUtil.reportLabelWithBoldTag(POSConstants.PROFIT + " %"));
	}

	private void loadReportModel() {
		// LinkedHashMap keeps first-seen order, and Collections.sort is stable, so rows with equal
		// owner names stay in the order their items were fetched.
		HashMap<String, ReportItem> reportItems = new LinkedHashMap<String, ReportItem>();

		List<TicketItem> itemList = TicketItemDAO.getInstance().findTicketItemWithinDate(startDate, endDate, null, null, null, users);

		for (TicketItem ticketItem : itemList) {
			// The parent is accumulated with its own prices before its children are zeroed.
			accumulateItem(ticketItem, null, reportItems);

			if (ticketItem.isComboItem() && ticketItem instanceof ComboTicketItem) {
				List<TicketItem> itemsInCombo = ((ComboTicketItem) ticketItem).getComboItems();
				if (itemsInCombo != null && itemsInCombo.size() > 0) {
					for (TicketItem ti : itemsInCombo) {
						// Zeroing child price and cost leaves combo revenue and cost on the parent
						// row only, while the children still add their quantities; the loaded
						// objects themselves are changed.
						ti.setUnitPrice(0D);
						ti.setUnitCost(0D);

						// Children take the parent's group so they fall in the same report group.
						ti.setGroupId(ticketItem.getGroupId());
						ti.setGroupName(ticketItem.getGroupName());

						List<TicketItemModifier> ticketItemModifiers = ti.getTicketItemModifiers();
						if (ticketItemModifiers != null && ticketItemModifiers.size() > 0) {
							for (TicketItemModifier modifier : ticketItemModifiers) {
								modifier.setUnitPrice(0D);
								modifier.setUnitCost(0D);
							}
						}
						// Runs after all prices are zeroed and before accumulateItem reads the
						// child's amounts.
						ti.calculatePrice();

						// Passing the parent takes the owner name from the parent's ticket and
						// extends the key, so the same child under two different combos gives two
						// rows.
						accumulateItem(ti, ticketItem, reportItems);
					}
				}
			}
		}
		ArrayList<ReportItem> reportItemList = new ArrayList<ReportItem>(reportItems.values());

		// Case-insensitive by owner name, with null names last; e.g. "bob", null, "Alice" sorts to
		// "Alice", "bob", null.
		Collections.sort(reportItemList, new Comparator<ReportItem>() {

			@Override
			public int compare(ReportItem o1, ReportItem o2) {
				if (o1.getUserName() == null)
					return o2.getUserName() == null ? 0 : 1;
				if (o2.getUserName() == null)
					return -1;
				if (o1.getUserName().equalsIgnoreCase(o2.getUserName()))
					return 0;
				return o1.getUserName().compareToIgnoreCase(o2.getUserName());
			}
		});

		reportModel = new SalesReportModel();
		reportModel.setItems(reportItemList);
	}

	/**
	 * Finds or creates the row for the item's key, then adds this item's quantity, discount, cost,
	 * tax, service charge and subtotal into it and recomputes the row totals from the running
	 * sums. Every call refreshes the totals, so the row stays consistent after the last item.
	 */
	private void accumulateItem(TicketItem ticketItem, TicketItem comboItem, HashMap<String, ReportItem> itemMap) {

		String userName = "";
		if (comboItem != null) {
			// Combo children require the parent's ticket to be set.
			userName = comboItem.getTicket().getOwnerName();
		}
		else {
			Ticket ticket = ticketItem.getTicket();
			// Items without a ticket are credited to "Guest".
			userName = ticket != null ? ticket.getOwnerName() : "Guest";
		}

		String menuItemId = ticketItem.getMenuItemId();
		// Unit price and owner are part of the key, so the same item sold at two prices, or by two
		// employees, makes separate rows; e.g. id "12", "Tea", 2.5, "Ann" gives "12_Tea_2.5_Ann".
		String mapKey = menuItemId + "_" + ticketItem.getName() + "_" + ticketItem.getUnitPrice() + "_" + userName;

		if (comboItem != null) {
			mapKey = mapKey + "_" + comboItem.getMenuItemId() + "_" + comboItem.getName();
		}

		ReportItem reportItem = itemMap.get(mapKey);

		if (reportItem == null) {
			reportItem = new ReportItem();
			reportItem.setId(mapKey);
			reportItem.setPrice(ticketItem.getUnitPrice());
			// The "     #" prefix indents child rows under their combo.
			reportItem.setName(comboItem != null ? "     #" + ticketItem.getName() : ticketItem.getName());
			reportItem.setUnit(ticketItem.getUnitName());
			reportItem.setTaxRate(ticketItem.getTotalTaxRate());
			reportItem.setGroupName(ticketItem.getGroupName());
			reportItem.setBarcode(menuItemId);
			reportItem.setAdjustedPrice(ticketItem.getAdjustedUnitPrice());
			reportItem.setUserName(userName);
			reportItem.setComboChildItem(comboItem != null);
			reportItem.calculate();
			itemMap.put(mapKey, reportItem);
		}

		// Quantity is summed over every item that maps to this key.
		reportItem.setQuantity(reportItem.getQuantity() + ticketItem.getQuantity());

		double discount = ticketItem.getAdjustedDiscount();
		double costTotal = ticketItem.getTotalCost();
		double serviceChargetotal = ticketItem.getServiceCharge();
		double taxAmount = ticketItem.getAdjustedTax();
		// Discount is stored negated so that adding it to gross sale subtracts it; e.g. gross 10
		// and discount 1 give a net of 9.
		double discAmount = -1D * discount;

		reportItem.setDiscount(reportItem.getDiscount() + discAmount);
		reportItem.setCost(reportItem.getCost() + costTotal);
		reportItem.setTaxTotal(reportItem.getTaxTotal() + taxAmount);
		reportItem.setServiceCharge(reportItem.getServiceCharge() + serviceChargetotal);

		Double subTotalAmount = ticketItem.getSubtotalAmount();
		// For tax-inclusive items the tax is taken out first, so a subtotal of 11 with tax 1 adds
		// 10 to sales.
		if (ticketItem.isTaxIncluded()) {
			subTotalAmount = subTotalAmount - ticketItem.getAdjustedTax();
		}

		// Returned items go to the return amount, not gross sale, and that amount is added in the
		// total below with whatever sign the item's subtotal has.
		if (ticketItem.isItemReturned()) {
			reportItem.setReturnAmount(reportItem.getReturnAmount() + subTotalAmount);
		}
		else {
			reportItem.setGrossSale(reportItem.getGrossSale() + subTotalAmount);
		}
		// Tax is not part of either total; e.g. gross 10, discount -1, return 0 and service charge
		// 0.5 give a net of 9 and a total of 9.5.
		double total = reportItem.getGrossSale() + reportItem.getDiscount() + reportItem.getReturnAmount();
		reportItem.setNetTotal(total);
		reportItem.setTotal(total + reportItem.getServiceCharge());
		reportItem.calculate();
	}

}
