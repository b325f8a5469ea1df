/*
 * Presents a list of ReportItem rows as a Swing table, reading each cell through the bean getter
 * named by the column.
 */
package com.telvelix.report;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.beanutils.PropertyUtils;

/** Rows of the sales report; the column names are the ReportItem properties and the sub-report's field names. */
public class SalesReportModel extends AbstractTableModel {
	private static final String[] COLUMNS = { "userName", "barcode", "name", "unit", "quantity", "price", "grossSale", "discount", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			"returnAmount", "netTotal", "taxTotal", "serviceCharge", "total", "cost", "costPer", "profit" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	private List<ReportItem> items = new ArrayList<>();

	public void setItems(List<ReportItem> items) {
		// The list is held as given, not copied, so the caller still shares it.
		this.items = items;
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return items.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		try {
			// Example: column 15 calls getProfit(). A name with no getter throws
			// NoSuchMethodException, which is rethrown unchecked because getValueAt cannot declare
			// checked exceptions. costPer and profit read 0 unless calculate() ran.
			return PropertyUtils.getProperty(items.get(row), COLUMNS[column]);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
