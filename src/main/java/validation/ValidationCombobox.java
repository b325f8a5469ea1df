/*
 * Editable combo box whose editor filters the popup while typing. Each key other than Up, Down,
 * Enter and Escape schedules a search that highlights the first item whose text starts with the
 * typed text, ignoring case. The pending item or text is committed on Enter, and the highlighted
 * popup index is kept for callers to read.
 */
package validation;

import com.telvelix.swing.ComboBoxModel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboPopup;

import org.apache.commons.lang3.StringUtils;

public class ValidationCombobox extends JComboBox {
	/**
	 * Pending choice for Enter: the highlighted item, the raw text when nothing matches, or null
	 * once committed.
	 */
	private Object typedItem;
	/**
	 * Popup index from the last filter; 0 when nothing matched, the text was blank, or no filter
	 * has run yet.
	 */
	private int selectedItemPosition;

	public ValidationCombobox() {
		setEditable(true);
		JTextField textfield = (JTextField) getEditor().getEditorComponent();
		textfield.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
					// Arrow keys move the popup selection, so the item they land on becomes the
					// pending choice.
					typedItem = ValidationCombobox.this.getSelectedItem();
					return;
				}
				else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// With nothing pending, Enter commits the current selection; a raw String
					// committed here is left for listeners to turn into an item.
					if (typedItem == null) {
						typedItem = ValidationCombobox.this.getSelectedItem();
					}
					if (typedItem == null) {
						return;
					}
					textfield.setText(typedItem.toString());
					ValidationCombobox.this.setSelectedItem(typedItem);
					// Committed: a later Enter takes the selection as it is then, such as a mouse pick.
					typedItem = null;
					hidePopup();
				}
				else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					hidePopup();
				}
				else {
					// The filter runs on a later turn of the event queue rather than inside this
					// key event.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							filterPopup(textfield.getText());
						}
					});
				}
			}
		});
	}

	private void filterPopup(String text) {
		if (!isPopupVisible()) {
			showPopup();
		}
		selectMatchingItem(text);
	}

	private void selectMatchingItem(String text) {
		// An empty model skips the loop, leaving the pending choice and the position unchanged.
		for (int i = 0; i < getItemCount(); i++) {
			Object item = getItemAt(i);
			if (item != null) {
				// Expects the look and feel's popup to be the first accessible child and a
				// BasicComboPopup.
				BasicComboPopup popup = (BasicComboPopup) this.getAccessibleContext().getAccessibleChild(0);
				JList popupList = popup.getList();
				if (StringUtils.isBlank(text)) {
					popupList.setSelectedIndex(0);
					typedItem = text;
					setSelectedItemPositionFromPopupList(popupList.getSelectedIndex());
					return;
				}
				// Model order decides: with Bacon, Extra cheese, Extra sauce, typing "ex"
				// highlights Extra cheese at position 1, while "zz" matches nothing, leaving index
				// 0 highlighted and the raw text pending.
				if (item.toString().toLowerCase().startsWith(text.toLowerCase())) {
					popupList.setSelectedValue(item, true);
					typedItem = item;
					setSelectedItemPositionFromPopupList(popupList.getSelectedIndex());
					return;
				} else {
					popupList.setSelectedIndex(0);
					typedItem = text;
					setSelectedItemPositionFromPopupList(popupList.getSelectedIndex());
				}
			}
		}
	}

	public int getSelectedItemPositionFromPopupList() {
		return selectedItemPosition;
	}

	public void setSelectedItemPositionFromPopupList(int selectedItemPosition) {
		this.selectedItemPosition = selectedItemPosition;
	}

	public void setDataModel(List<?> result) {
		// The list is copied into a new model, so later changes to the caller's list don't reach
		// the combo box.
		setModel(new ComboBoxModel<>(new ArrayList<>(result)));
	}
}
