/*
 * Inline editor for the modifiers of one modifier group, laid out as a four-column grid of
 * modifier panels followed by an add button. The constructor loads pizza or normal modifiers to
 * match the group and indexes them by lowercase name. It then builds the container and fills it
 * from the group's pages or, if there are none, from its modifier list. Panels call back through
 * the ModifierViewContainer methods to look up or register modifiers, request a new blank panel
 * and close themselves. Callers check isValidModifier and then read getAllSelectedModifiers.
 */
package ixnolio;

import com.telvelix.Messages;
import com.telvelix.PosException;
import com.telvelix.PosLog;
import com.telvelix.model.MenuItemModifierPage;
import com.telvelix.model.MenuItemModifierPageItem;
import com.telvelix.model.MenuModifier;
import com.telvelix.model.ModifierGroup;
import com.telvelix.model.dao.MenuModifierDAO;
import com.telvelix.swing.TransparentPanel;
import com.jgoodies.validation.ValidationResult;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import validation.ValidationCombobox;

public class ModifierGroupInlineDesigner extends TransparentPanel implements ModifierViewContainer {
    private Map<String, MenuModifier> modifierNameMap = new HashMap<>();

    /**
     * Shared with every panel through getAllModifiers; the leading null added below gives a blank
     * choice.
     */
    List<MenuModifier> allModifiers;

    private ModifierGroup modifierGroup;
    private TransparentPanel modifierContainer;
    private JButton addModifierButton;

    public ModifierGroupInlineDesigner(ModifierGroup modifierGroup) {
        this.modifierGroup = modifierGroup;
        setLayout(new MigLayout("fillx,hidemode 3, insets 5")); //$NON-NLS-1$
        setBorder(new TitledBorder(Messages.getString("ModifierGroupInlineDesigner.0"))); //$NON-NLS-1$

        allModifiers = new ArrayList<MenuModifier>();
        allModifiers.add(null);
        if (modifierGroup.isPizzaModifierGroup()) {
            allModifiers.addAll(MenuModifierDAO.getInstance().getPizzaModifiers(null));
        }
        else {
            allModifiers.addAll(MenuModifierDAO.getInstance().getMenuModifiers(null));
        }
        for (MenuModifier modifier : allModifiers) {
            if (modifier == null) continue;
            modifierNameMap.put(modifier.getName().toLowerCase(), modifier);
        }
        initLayout();
        refreshModifiers();
    }

    private void refreshModifiers() {
        // removeAll also drops the add button placed by createAddButton, which is why
        // addAddButtonToLayout runs again at the end.
        modifierContainer.removeAll();
        Set<MenuItemModifierPage> modifierPages = modifierGroup.getModifierPages();
        // Pages take precedence: when any page exists, the group's plain modifier list is not
        // used.
        if (modifierPages != null && !modifierPages.isEmpty()) {
            addPagePanels(modifierPages);
        }
        else {
            List<MenuModifier> modifiers = modifierGroup.getModifiers();
            PosLog.debug(getClass(), "Modifiers of selected group = " + modifiers); //$NON-NLS-1$
            addModifierPanels(modifiers);
        }
        addAddButtonToLayout();
    }

    private void initLayout() {
        modifierContainer = new TransparentPanel();
        modifierContainer.setLayout(new MigLayout("fill,wrap 4,ins 5 0")); //$NON-NLS-1$
        createAddButton();
        add(modifierContainer, "wrap"); //$NON-NLS-1$
    }

    private void addModifierPanels(List<MenuModifier> modifiers) {
        // A group with no modifiers still gets one blank panel to type into.
        if (modifiers == null || modifiers.size() == 0) {

            ModifierPanel modifierPanel = new ModifierPanel(this, null, true);
            modifierContainer.add(modifierPanel);

        }
        else {
            for (MenuModifier modifier : modifiers) {
                ModifierPanel modifierPanel = new ModifierPanel(this, modifier, true);
                modifierContainer.add(modifierPanel);
            }
        }

    }

    /**
     * Panels follow the set's iteration order of pages; page items without a modifier are skipped.
     */
    private void addPagePanels(Set<MenuItemModifierPage> modifierPages) {
        if (modifierPages == null) {
            return;
        }
        ModifierPanel modifierPanel;
        for (MenuItemModifierPage page : modifierPages) {
            List<MenuItemModifierPageItem> pageItems = page.getPageItems();
            if (pageItems != null) {
                for (MenuItemModifierPageItem item : pageItems) {
                    MenuModifier menuModifier = item.getMenuModifier();
                    if (menuModifier != null) {
                        modifierPanel = new ModifierPanel(this, menuModifier, true);
                        modifierContainer.add(modifierPanel);
                    }

                }
            }
        }

    }

    /**
     * Adds the button once during initLayout; refreshModifiers then clears it and adds it again.
     */
    private void createAddButton() {
        addModifierButton = new JButton(Messages.getString("MenuItemModifierSpecForm2.6")); //$NON-NLS-1$
        addModifierButton.addActionListener(e -> {
            generateNewLayout();
        });
        addAddButtonToLayout();

    }

    private void addAddButtonToLayout() {
        modifierContainer.add(addModifierButton);
    }

    @Override
    public List<MenuModifier> getAllModifiers() {
        return allModifiers;
    }

    @Override
    public MenuModifier getExistingModifier(String modifierName) {
        return modifierNameMap.get(modifierName.toLowerCase());
    }

    @Override
    public void addNewModifier(MenuModifier modifier) {
        allModifiers.add(modifier);
        modifierNameMap.put(modifier.getName().toLowerCase(), modifier);
    }

    @Override
    public void modifierClosed(ModifierPanel panel, Object data) {
        if ((panel != null) && (modifierContainer != null)) {
            modifierContainer.remove(panel);
        }
        revalidateUi();
    }

    @Override
    public void generateNewLayout() {
        if ((modifierContainer != null) && (modifierContainer.getComponentCount() > 0)) {
            // add a new empty panel only if no existing panel is empty
            boolean generateLayout = true;
            for (int i = 0; i < modifierContainer.getComponentCount(); i++) {
                if (modifierContainer.getComponent(i) instanceof ModifierPanel) {
                    ModifierPanel panel = (ModifierPanel) modifierContainer.getComponent(i);
                    // A null selection marks a blank panel; one blank is enough, so a second is
                    // not added.
                    if (panel.getCombobox().getSelectedItem() == null) {
                        generateLayout = false;
                        break;
                    }
                }
            }

            if (generateLayout) {
                ModifierPanel modifierPanel = new ModifierPanel(this, null, true);
                // Moving the add button after the new panel keeps it last in the grid.
                modifierContainer.remove(addModifierButton);
                modifierContainer.add(modifierPanel);
                modifierContainer.add(addModifierButton);
                modifierPanel.focusModifier();
            }
        }
        revalidateUi();

    }

    @Override
    public TransparentPanel getModifierlayout() {
        return modifierContainer;

    }

    @Override
    public void revalidateUi() {
        revalidate();
        repaint();

    }

    /**
     * Returns false for an empty container, throws a PosException with the messages of the first
     * panel whose combo fails validation, and returns true otherwise.
     */
    public boolean isValidModifier() {
        if ((modifierContainer.getComponentCount() == 0) || (modifierContainer == null)) {
            return false;
        }
        for (int i = 0; i < modifierContainer.getComponentCount(); i++) {
            Component c = modifierContainer.getComponent(i);

            if (c instanceof ModifierPanel) {

                ModifierPanel modifierPanel = (ModifierPanel) c;
                ValidationCombobox comboBox = modifierPanel.getCombobox();
                Object selectedItem = comboBox.getSelectedItem();
                if (selectedItem != null) {
                    ComboBoxEditor editor = comboBox.getEditor();
                    // commit text still being typed in the editor
                    if (editor.getEditorComponent().hasFocus()) {
                        // This event makes the validation result read below reflect the editor's
                        // current text.
                        comboBox.actionPerformed(
                                new ActionEvent(editor, 0, "", EventQueue.getMostRecentEventTime(), 0));
                    }
                }
                ValidationResult result = modifierPanel.getComboBoxValidationComponant().getValidationResultModel().getResult();

                if (!result.isEmpty()) {
                    throw new PosException(result.getMessagesText());
                }
            }
        }
        return true;
    }

    /**
     * Returns null for an empty container; otherwise returns the chosen modifiers in panel order.
     */
    public List<MenuModifier> getAllSelectedModifiers() {
        if ((modifierContainer.getComponentCount() == 0) || (modifierContainer == null)) {
            return null;
        }
        List<MenuModifier> modifiers = new ArrayList<>();
        for (int i = 0; i < modifierContainer.getComponentCount(); i++) {
            Component c = modifierContainer.getComponent(i);

            if (c instanceof ModifierPanel) {

                ModifierPanel modifierPanel = (ModifierPanel) c;
                ValidationCombobox comboBox = modifierPanel.getCombobox();
                Object selectedItem = comboBox.getSelectedItem();
                // A String selection is editor text that matched no modifier, so it is left out
                // along with blank panels.
                if (!(selectedItem instanceof String)) {
                    MenuModifier modifier = (MenuModifier) selectedItem;

                    if (modifier != null) {
                        modifiers.add(modifier);
                    }

                }
            }
        }
        return modifiers;
    }

}
