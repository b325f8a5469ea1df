/*
 * Editable combo box of menu modifiers that, as the user types, opens its popup and highlights the
 * first modifier whose name starts with the typed text, ignoring case. No item is removed; only
 * the popup selection moves.
 */
package ixnolio;

import com.telvelix.model.MenuModifier;
import com.telvelix.swing.ComboBoxModel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

import org.apache.commons.lang3.StringUtils;

public class ModifierCombobox extends JComboBox implements PopupMenuListener {

	public ModifierCombobox(List<MenuModifier> allModifiers) {
		super(allModifiers.stream().toArray());
		setEditable(true);
		JTextField textField = (JTextField) this.getEditor().getEditorComponent();
		textField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent ke) {
				// ignore up, down and enter keys
				if (ke.getKeyCode() != KeyEvent.VK_UP && ke.getKeyCode() != KeyEvent.VK_DOWN && ke.getKeyCode() != KeyEvent.VK_ENTER) {
					// Deferred so the filter runs after the key event is handled, reading the text
					// field's current text.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							filterItems(textField.getText());
						}
					});
				}
			}
		});
		// Replaces the array model passed to super with a ComboBoxModel over a copy of the list,
		// so later changes to the caller's list do not show up here.
		setModel(new ComboBoxModel<MenuModifier>(new ArrayList<>(allModifiers)));
	}

	private void filterItems(String prefix) {

		if (StringUtils.isBlank(prefix)) {
			return;
		}

		if (!isPopupVisible()) {
			this.showPopup();

		}
		for (int i = 0; i < getItemCount(); i++) {
			Object object = getItemAt(i);
			if (object == null) {
				continue;
			}
			if (object instanceof MenuModifier) {

				MenuModifier modifier = (MenuModifier) object;
				if (modifier.getName().toLowerCase().startsWith(prefix.toLowerCase())) {
					// setSelectedValue with true also scrolls the popup list to the match. The
					// loop stops at the first match, so with Beef before Bacon the prefix b
					// selects Beef.
					BasicComboPopup popup = (BasicComboPopup) this.getAccessibleContext().getAccessibleChild(0);
					JList list = popup.getList();
					list.setSelectedValue(modifier, true);
					break;
				}

			}

		}
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		this.transferFocus();
		this.requestFocusInWindow();

	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {

	}

}
