/*
 * Selects a combo entry by reading each item's id bean property and comparing it as text, so an
 * Integer 7 matches "7". Null entries are skipped, the first match wins, and with no match the
 * selection stays as it was.
 */
package com.telvelix.util;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import org.apache.commons.beanutils.PropertyUtils;

import com.telvelix.PosLog;

public class PosGuiUtil {

	/** Selects the combo entry whose id property equals the given id. */
	public static void selectComboItemById(JComboBox<?> comboBox, String id) {
		ComboBoxModel<?> model = comboBox.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			Object item = model.getElementAt(i);
			try {
				if (item != null && id.equals(String.valueOf(PropertyUtils.getProperty(item, "id")))) { //$NON-NLS-1$
					comboBox.setSelectedIndex(i);
					return;
				}
			} catch (Exception e) {
				PosLog.error(PosGuiUtil.class, e);
			}
		}
	}
}
