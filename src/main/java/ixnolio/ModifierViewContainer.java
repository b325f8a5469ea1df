/*
 * The implementing view owns the state behind every row: the modifier choices, the newly typed
 * modifiers and the panel holding the rows. A row reaches that state only through these calls,
 * whether it is looking up or adding a modifier, reporting that it closed, or asking for a new row
 * or a fresh layout.
 */
package ixnolio;

import java.util.List;

import com.telvelix.model.MenuModifier;
import com.telvelix.swing.TransparentPanel;

/** What a ModifierPanel row asks of the view that holds the rows. */
public interface ModifierViewContainer {

	/** The choices of each row, led by a null entry. */
	List<MenuModifier> getAllModifiers();

	/** Case-insensitive lookup by name; null if unknown. */
	MenuModifier getExistingModifier(String name);

	/** Registers a newly typed, unsaved modifier. */
	void addNewModifier(MenuModifier modifier);

	void modifierClosed(ModifierPanel panel, Object data);

	/** Adds one blank row before the add button unless a blank row exists. */
	void generateNewLayout();

	/** The container holding the rows and the add button. */
	TransparentPanel getModifierlayout();

	void revalidateUi();
}
