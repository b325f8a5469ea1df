/*
 * Ticket item that owns child ticket items and reports itself as a combo.
 */
package com.telvelix.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

/** A ticket item made of child items; the children carry no ticket of their own. */
@Entity
public class ComboTicketItem extends TicketItem {
	/**
	 * Saving or deleting the combo cascades to its children; removing a child from the list
	 * deletes its row, which is linked through comboParentId.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "comboParentId")
	private List<TicketItem> comboItems = new ArrayList<>();

	@Override
	public boolean isComboItem() {
		return true;
	}

	public List<TicketItem> getComboItems() {
		return comboItems;
	}
}
