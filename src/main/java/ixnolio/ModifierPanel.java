/*
 * Shows one modifier row: an editable validating combo box filled from the container's modifiers,
 * and an X button that closes the row. Enter in the editor, focus leaving it and combo box actions
 * all go through verifyModifier. It turns a typed name into a selected or newly created
 * MenuModifier, checks its length, and checks whether another row in the container's modifier
 * layout already holds it. The outcome goes into the row's validation model. A new layout is
 * requested only after a clean check reached by Enter, and closing a row rechecks every row whose
 * result is not empty.
 */
package ixnolio;

import com.telvelix.Messages;
import com.telvelix.PosException;
import com.telvelix.model.MenuModifier;
import com.telvelix.swing.ComboBoxModel;
import com.telvelix.swing.TransparentPanel;
import com.telvelix.util.GlobalIdGenerator;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

import validation.ComboBoxValidationComponant;
import validation.ValidationCombobox;

public class ModifierPanel extends TransparentPanel implements FocusListener, KeyListener {
	private ComboBoxValidationComponant validationComponent;
	private ValidationCombobox combobox;
	private MenuModifier modifier;
	/**
	 * Shared owner of the rows: it supplies the modifier list and name lookup, registers new
	 * modifiers, and its modifier layout is scanned to find sibling rows.
	 */
	private ModifierViewContainer container;

	public ModifierPanel(ModifierViewContainer container, MenuModifier modifier) {
		this(container, modifier, false);
	}

	public ModifierPanel(ModifierViewContainer container, MenuModifier modifier, boolean withClose) {
		this.container = container;
		this.modifier = modifier;
		buildLayout();
	}

	private void buildLayout() {
		setLayout(new MigLayout("fillx,inset 0, hidemode 3"));
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("fillx,inset 0,hidemode 3", "[grow][]", ""));
		List allModifiers = container.getAllModifiers();
		combobox = new ValidationCombobox();
		combobox.setDataModel(allModifiers);
		if (modifier != null) {
			combobox.setSelectedItem(modifier);
		}
		validationComponent = new ComboBoxValidationComponant("", combobox);
		JButton button = new JButton("X");
		button.setFont(button.getFont().deriveFont(Font.BOLD));
		button.setToolTipText(Messages.getString("ModifierPanel.0"));
		button.addActionListener(e -> {
			closeModifier();
		});
		panel.add(validationComponent, "split 2");
		panel.add(button);
		add(panel);
		// The editor is cast to JTextField, as ValidationCombobox also does, so this panel hears
		// the same key events that drive the combo box's own filtering.
		JTextField editorComponent = (JTextField) combobox.getEditor().getEditorComponent();
		editorComponent.addKeyListener(this);
		editorComponent.addFocusListener(this);
		// Selection changes and editor commits verify with closing false and no key code, so they
		// update the error marking but never rebuild the layout.
		combobox.addActionListener(ae -> {
			verifyModifier();
		});
	}

	private void closeModifier() {
		// The container is told first, then every row showing an error is rechecked; because this
		// panel is skipped in each recheck's duplicate scan, a row that clashed only with the
		// closed one becomes valid.
		container.modifierClosed(this, combobox.getSelectedItem());
		for (int i = 0; i < container.getModifierlayout().getComponentCount(); i++) {
			Component component = container.getModifierlayout().getComponent(i);
			if (component instanceof ModifierPanel) {
				ModifierPanel item = (ModifierPanel) component;
				if (!item.getComboBoxValidationComponant().getValidationResultModel().getResult().isEmpty()) {
					// closing true keeps these rechecks from requesting a new layout.
					verifyModifier(item, item.getCombobox().getSelectedItem(), true, -1);
				}
			}
		}
	}

	/**
	 * The trimmed name is looked up in the container first, so typing " Bacon " when Bacon exists
	 * selects that modifier instead of creating a second one.
	 */
	public void addNewItem(String input) {
		String trimInput = input.trim();
		MenuModifier existingDuplicateModifier = container.getExistingModifier(trimInput);
		if (existingDuplicateModifier != null) {
			combobox.setSelectedItem(existingDuplicateModifier);
		} else {
			// Removes the raw untrimmed text as an item, so the MenuModifier built below stands
			// for this name.
			combobox.removeItem(input);
			MenuModifier newModifier = new MenuModifier();
			newModifier.setName(trimInput);
			newModifier.setEnable(Boolean.TRUE);
			// The new modifier is registered with the container and added to the model when the
			// popup position is 0 or the text is committed on leaving the field. Enter in the field
			// with a longer name highlighted (position above 0) selects that item next, so then the
			// new modifier is only selected.
			if (combobox.getSelectedItemPositionFromPopupList() == 0 || !combobox.getEditor().getEditorComponent().hasFocus()) {
				container.addNewModifier(newModifier);
				((ComboBoxModel) combobox.getModel()).addElement(newModifier);
			}
			combobox.setSelectedItem(newModifier);
		}
	}

	public MenuModifier getModifier() {
		return modifier;
	}

	public ModifierPanel getModifierView() {
		return this;
	}

	public void verifyModifier() {
		verifyModifier(false, -1);
	}

	public void verifyModifier(boolean closing, int keycode) {
		verifyModifier(getModifierView(), combobox.getSelectedItem(), closing, keycode);
	}

	/**
	 * Any new item goes into this panel's combo box, while both this panel and panel are left out
	 * of the duplicate scan. A blank String returns before the result model is written, so the
	 * previous marking stays as it is.
	 */
	public void verifyModifier(ModifierPanel panel, Object selection, boolean closing, int keycode) {
		ValidationResult result = new ValidationResult();
		try {
			if (selection != null) {
				if (selection instanceof String) {
					String input = (String) selection;
					if (StringUtils.isBlank(input)) {
						return;
					}
					// The limit applies before trimming: 61 characters fail, 60 pass, and leading
					// or trailing spaces count.
					if (input.length() > 60) {
						throw new PosException(Messages.getString("ModifierPanel.1"));
					}
					addNewItem(input);
					// From here on the selection is the MenuModifier chosen or created above, so
					// other rows' selections are compared with that object rather than the raw
					// text.
					selection = combobox.getSelectedItem();
				}
				else if (selection instanceof MenuModifier) {
					if (((MenuModifier) selection).getName().length() > 60) {
						throw new PosException(Messages.getString("ModifierPanel.1"));
					}
				}
				for (int i = 0; i < container.getModifierlayout().getComponentCount(); i++) {
					Component component = container.getModifierlayout().getComponent(i);
					if (component instanceof ModifierPanel) {
						ModifierPanel item = (ModifierPanel) component;
						Object otherSelection = item.getCombobox().getSelectedItem();
						if (otherSelection != null) {
							if (!equals(item) && !panel.equals(item)) {
								if (selection.equals(otherSelection)) {
									throw new PosException(Messages.getString("ModifierPanel.3"));
								}
							}
						}
					}
				}
			}
		} catch (PosException e) {
			// The first failing check leaves the try, so a result holds at most one error, keyed
			// by a fresh global id.
			result.addError(e.getMessage(), GlobalIdGenerator.generateGlobalId());
		}
		// Focus loss passes closing true and keycode -1, so only Enter with a clean result
		// rebuilds the layout.
		if (result.isEmpty() && !closing && keycode == KeyEvent.VK_ENTER) {
			container.generateNewLayout();
		}
		ComboBoxValidationComponant validationComponent = panel.getComboBoxValidationComponant();
		ValidationResultModel resultModel = validationComponent.getValidationResultModel();
		// The result is stored on the model, then updateValidationResult clears the marking when
		// it is empty or sets it again otherwise.
		resultModel.setResult(result);
		validationComponent.updateValidationResult(result, resultModel);
		container.revalidateUi();
	}

	public ComboBoxValidationComponant getComboBoxValidationComponant() {
		return validationComponent;
	}

	public ValidationCombobox getCombobox() {
		return combobox;
	}

	public void focusModifier() {
		combobox.requestFocus();
	}

	@Override
	public void keyTyped(KeyEvent e) {}

	@Override
	public void keyPressed(KeyEvent e) {}

	@Override
	public void focusGained(FocusEvent e) {}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			verifyModifier(false, e.getKeyCode());
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		verifyModifier(true, -1);
	}
}
