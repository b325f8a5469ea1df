package com.telvelix.extension;

import com.telvelix.model.MenuItem;
import com.telvelix.model.Recepie;

/** Inventory plug-in: creates and edits the recipes of menu items. */
public interface InventoryPlugin {

	/** Creates a recipe for the item; null when the user cancels. */
	Recepie showRecipeDialog(MenuItem menuItem);

	/** Edits the recipe; null when the user cancels. */
	Recepie editRecipe(Recepie recepie);
}
