package com.telvelix.model;

import com.telvelix.Messages;

/** The two halves of an order type that has for-here and to-go. */
public enum SubOrderType {
	FOR_HERE, TO_GO;

	/**
	 * Looks up the key "SubOrderType." followed by the constant name, so renaming a constant needs
	 * a matching message key.
	 */
	public String getDisplayString() {
		return Messages.getString("SubOrderType." + name()); //$NON-NLS-1$
	}
}
