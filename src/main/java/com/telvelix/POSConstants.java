/*
 * Fixed English UI texts shared by dialogs and menus; these are literals, so unlike Messages
 * lookups they do not change with the bundle's locale.
 */
package com.telvelix;

/** Shared labels, captions and action commands. */
public class POSConstants {
	/**
	 * ADD and ADD_BUTTON_TEXT hold the same text but are separate constants, so changing one
	 * leaves the other as it is.
	 */
	public static final String ADD = "Add"; //$NON-NLS-1$
	public static final String ADD_BUTTON_TEXT = "Add"; //$NON-NLS-1$
	public static final String APPLY_OTHER_ITEMS = "Apply to other items"; //$NON-NLS-1$
	public static final String CANCEL = "Cancel"; //$NON-NLS-1$
	public static final String CONFIRM_DELETE = "Are you sure you want to delete?"; //$NON-NLS-1$
	public static final String COST = "Cost"; //$NON-NLS-1$
	public static final String COST_PERCENTAGE = "Cost %"; //$NON-NLS-1$
	public static final String DELETE = "Delete"; //$NON-NLS-1$
	public static final String DISCOUNT = "Discount"; //$NON-NLS-1$
	public static final String EDIT = "Edit"; //$NON-NLS-1$
	/**
	 * Generic text passed, together with the exception, to POSMessageDialog.showError when a
	 * back-office save or report fails.
	 */
	public static final String ERROR_MESSAGE = "An unexpected error has occurred."; //$NON-NLS-1$
	/**
	 * FROM and TO label the two date spinners of the sales-by-employee report dialog.
	 */
	public static final String FROM = "From"; //$NON-NLS-1$
	public static final String GRAND_TOTAL = "Grand Total"; //$NON-NLS-1$
	public static final String GROSS_PROFIT = "Gross Profit"; //$NON-NLS-1$
	public static final String GROSS_SALES = "Gross Sales"; //$NON-NLS-1$
	public static final String ID = "ID"; //$NON-NLS-1$
	public static final String MODIFIER_TOTAL = "Modifier Total"; //$NON-NLS-1$
	public static final String NAME = "Name"; //$NON-NLS-1$
	public static final String NET_SALES = "Net Sales"; //$NON-NLS-1$
	public static final String PRICE = "Price"; //$NON-NLS-1$
	public static final String PROFIT = "Profit"; //$NON-NLS-1$
	public static final String QTY = "Qty"; //$NON-NLS-1$
	public static final String RESET_COST_FROM_PARENT = "Reset Cost from Parent"; //$NON-NLS-1$
	public static final String RETURN = "Return"; //$NON-NLS-1$
	public static final String S_C = "S/C"; //$NON-NLS-1$
	/**
	 * Serves both as the label of the reports menu item and as the title of the report dialog.
	 */
	public static final String SALES_BY_EMPLOYEE_REPORT = "Sales by Employee Report"; //$NON-NLS-1$
	/**
	 * Label of the save action in the button panels of MenuItemForm and QuickMenuForm.
	 */
	public static final String SAVE_BUTTON_TEXT = "Save"; //$NON-NLS-1$
	public static final String SELECT_ITEM_TO_DELETE = "Please select an item to delete."; //$NON-NLS-1$
	public static final String TAX = "Tax"; //$NON-NLS-1$
	public static final String TO = "To"; //$NON-NLS-1$
	public static final String TOTAL = "Total"; //$NON-NLS-1$
	public static final String UNIT = "Unit"; //$NON-NLS-1$
	public static final String UNIT_PRICE = "Unit Price"; //$NON-NLS-1$
}
