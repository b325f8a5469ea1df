// Stand-in for the outside inventory plug-in: it asks for a recipe name and saves the recipe.
package inventorystub;

import javax.swing.JOptionPane;

import com.telvelix.extension.InventoryPlugin;
import com.telvelix.model.MenuItem;
import com.telvelix.model.Recepie;
import com.telvelix.model.dao.RecepieDAO;
import com.telvelix.util.POSUtil;

public class InventoryStandIn implements InventoryPlugin {

	@Override
	public Recepie showRecipeDialog(MenuItem menuItem) {
		Recepie recepie = new Recepie();
		recepie.setMenuItemId(menuItem.getId());
		return saveNamed(recepie, menuItem.getName());
	}

	@Override
	public Recepie editRecipe(Recepie recepie) {
		return saveNamed(recepie, recepie.getName());
	}

	private Recepie saveNamed(Recepie recepie, String name) {
		String newName = JOptionPane.showInputDialog(POSUtil.getFocusedWindow(), "Recipe name", name); //$NON-NLS-1$
		// A blank name gives null as a cancel does; other names are trimmed and saved first.
		if (newName == null || newName.isBlank()) {
			return null;
		}
		recepie.setName(newName.trim());
		RecepieDAO.getInstance().saveOrUpdate(recepie);
		return recepie;
	}
}
