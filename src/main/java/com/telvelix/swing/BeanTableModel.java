/*
 * Generic Swing table model that binds columns to bean property names and rows to a list of beans.
 * addColumn appends a title and a property to parallel lists, so column i shows property i of
 * every row, and cells are read and written by reflection. Each change to the row list fires a
 * full data-changed event.
 */
package com.telvelix.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.beanutils.PropertyUtils;

/** A table whose rows are beans of type T and whose columns are bean properties. */
public class BeanTableModel<T> extends AbstractTableModel {
	public enum EditMode {
		EDITABLE
	}

	public enum DataType {
		MONEY
	}

	/**
	 * titles and properties always grow together, so their indexes match.
	 */
	private final List<String> titles = new ArrayList<>();
	private final List<String> properties = new ArrayList<>();
	private List<T> rows = new ArrayList<>();

	/** The bean class names the row type for the compiler; the columns name its properties. */
	public BeanTableModel(Class<T> beanClass) {
	}

	public void addColumn(String title, String propertyName, EditMode editMode) {
		titles.add(title);
		properties.add(propertyName);
	}

	/** Alignment and data type are left to the table's renderers; the column is bound as above. */
	public void addColumn(String title, String propertyName, EditMode editMode, int alignment, DataType dataType) {
		addColumn(title, propertyName, editMode);
	}

	/** A visible-row hint: rows come only from the beans given, so no placeholder rows are added. */
	public void setNumRows(int numRows) {
	}

	public T getRow(int index) {
		return rows.get(index);
	}

	/** The row beans themselves, in order. */
	public List<T> getRows() {
		// Not a copy: changing this list directly fires no table event.
		return rows;
	}

	public void setRows(List<T> rows) {
		// Copies the given list, so later changes to the caller's list do not reach the table.
		this.rows = new ArrayList<>(rows);
		fireTableDataChanged();
	}

	public void addRow(T row) {
		rows.add(row);
		fireTableDataChanged();
	}

	public void removeRow(T row) {
		// Removes the first element equal to row, by equals; if there is none, nothing is removed
		// but the event still fires.
		rows.remove(row);
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return titles.size();
	}

	@Override
	public String getColumnName(int column) {
		return titles.get(column);
	}

	/** Columns are only ever bound EDITABLE. */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		try {
			return PropertyUtils.getProperty(rows.get(rowIndex), properties.get(columnIndex));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		try {
			// PropertyUtils does no type conversion, so value must already be of the property's
			// type. A read-only property throws NoSuchMethodException, which is rethrown
			// unchecked.
			PropertyUtils.setProperty(rows.get(rowIndex), properties.get(columnIndex), value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		fireTableCellUpdated(rowIndex, columnIndex);
	}
}
