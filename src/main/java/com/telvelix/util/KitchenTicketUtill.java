/*
 * Flips the kitchen ticket's bumped flag and saves it at once, so a second call restores the
 * previous state.
 */
package com.telvelix.util;

import com.telvelix.model.KitchenTicket;
import com.telvelix.model.dao.KitchenTicketDAO;

public class KitchenTicketUtill {

	/** Marks the kitchen ticket done, or undone again, and saves it. */
	public static void bumpOrUnbumpKitchenTicket(KitchenTicket kitchenTicket) {
		kitchenTicket.setBumped(!kitchenTicket.isBumped());
		KitchenTicketDAO.getInstance().saveOrUpdate(kitchenTicket);
	}
}
