/*
 * Value object for one sales-report row: callers set the sums, call calculate() to derive profit
 * and cost percentage, and the table model reads the properties through their getters. Fields with
 * a setter but no getter, such as id, groupName or taxRate, are written but never exposed as bean
 * properties. Every amount is a double, so sums carry floating-point rounding.
 */
package com.telvelix.report;

/** One row of a sales report: running sums of an item sold at one price by one employee. */
public class ReportItem {
	private String id;
	private String name;
	private String unit;
	private String groupName;
	private String barcode;
	private String userName;
	private boolean comboChildItem;
	private double price;
	private double adjustedPrice;
	private double taxRate;
	private double quantity;
	private double discount;
	private double cost;
	/**
	 * Cost as a percentage of netTotal, not a fraction: 25 means a quarter.
	 */
	private double costPer;
	private double taxTotal;
	private double serviceCharge;
	private double returnAmount;
	private double grossSale;
	private double netTotal;
	private double total;
	private double profit;

	/** Cost percentage and profit from the net sales and cost. */
	public void calculate() {
		// Example: netTotal 200 and cost 50 give profit 150 and costPer 25. Both derived fields
		// have no setter, so they stay 0 until calculate() runs and go stale if netTotal or cost
		// change afterwards.
		profit = netTotal - cost;
		// A zero netTotal gives 0 rather than dividing by zero, which with doubles would yield
		// Infinity or NaN.
		costPer = netTotal == 0 ? 0 : cost * 100 / netTotal;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setComboChildItem(boolean comboChildItem) {
		this.comboChildItem = comboChildItem;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setAdjustedPrice(double adjustedPrice) {
		this.adjustedPrice = adjustedPrice;
	}

	public void setTaxRate(double taxRate) {
		this.taxRate = taxRate;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public double getCostPer() {
		return costPer;
	}

	public double getTaxTotal() {
		return taxTotal;
	}

	public void setTaxTotal(double taxTotal) {
		this.taxTotal = taxTotal;
	}

	public double getServiceCharge() {
		return serviceCharge;
	}

	public void setServiceCharge(double serviceCharge) {
		this.serviceCharge = serviceCharge;
	}

	public double getReturnAmount() {
		return returnAmount;
	}

	public void setReturnAmount(double returnAmount) {
		this.returnAmount = returnAmount;
	}

	public double getGrossSale() {
		return grossSale;
	}

	public void setGrossSale(double grossSale) {
		this.grossSale = grossSale;
	}

	public double getNetTotal() {
		return netTotal;
	}

	public void setNetTotal(double netTotal) {
		this.netTotal = netTotal;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public double getProfit() {
		return profit;
	}
}
