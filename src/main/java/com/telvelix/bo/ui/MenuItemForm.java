/*
 * Edits one menu item through tabbed panels and saves it. The constructor fills each panel from
 * the item. Save calls doSave, which first lets the update views write into the item, then copies
 * the general and button-style panels, rebuilds the variant list and persists everything in one
 * transaction. A variant gets a general tab; a parent item gets a variant explorer instead.
 */
package com.telvelix.bo.ui;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.bo.ui.explorer.MenuItemVariantExplorer;
import com.telvelix.model.MenuItem;
import com.telvelix.model.Recepie;
import com.telvelix.model.dao.ImageResourceDAO;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.model.dao.TaxGroupDAO;
import com.telvelix.swing.IUpdatebleView;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.menuitem.ButtonStylePanel;
import com.telvelix.ui.menuitem.OrderTypeBaseTaxPanel;
import com.telvelix.ui.menuitem.VariantGeneralPanel;
import com.telvelix.util.POSUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTabbedPane;

import org.hibernate.Session;
import org.hibernate.Transaction;

import ixnolio.MenuItemModifierSpecListView;

/** Edits a menu item in tabs; Save writes every tab back and stores the item with its variants. */
public class MenuItemForm extends POSDialog {
	private final MenuItem menuItem;
	private final JTabbedPane tabbedPane = new JTabbedPane();
	/** Their updateModel runs on Save before the item is stored; false stops the save. */
	private final List<IUpdatebleView<MenuItem>> views = new ArrayList<>();
	private final ButtonStylePanel buttonStylePanel = new ButtonStylePanel();
	/**
	 * Only one of variantExplorer and generalPanel is set, depending on isVariant; doSave checks
	 * each for null to tell which case applies.
	 */
	private MenuItemVariantExplorer variantExplorer;
	private VariantGeneralPanel generalPanel;

	public MenuItemForm(MenuItem menuItem) {
		super(POSUtil.getBackOfficeWindow(), true);
		this.menuItem = menuItem;
		setTitle(menuItem.getName());
		// A variant edits its own fields here, and its price is shown as the extra price.
		if (menuItem.isVariant()) {
			generalPanel = new VariantGeneralPanel(menuItem);
			generalPanel.setDisplayName(menuItem.getTranslatedName());
			generalPanel.setExtraPrice(menuItem.getPrice());
			generalPanel.setCost(menuItem.getCost());
			generalPanel.setTaxGroup(menuItem.getTaxGroup());
			generalPanel.setDescription(menuItem.getDescription());
			generalPanel.setRecipe(menuItem.getDefaultRecipeId());
			tabbedPane.addTab(Messages.getString("MenuItemForm.General"), generalPanel); //$NON-NLS-1$
		}
		else {
			variantExplorer = new MenuItemVariantExplorer();
			variantExplorer.setParentMenuItem(menuItem);
			tabbedPane.addTab(Messages.getString("MenuItemForm.Variants"), variantExplorer); //$NON-NLS-1$
		}
		OrderTypeBaseTaxPanel taxPanel = new OrderTypeBaseTaxPanel();
		taxPanel.setTaxGroups(TaxGroupDAO.getInstance().findAll());
		taxPanel.initView(menuItem);
		views.add(taxPanel);
		tabbedPane.addTab(Messages.getString("MenuItemForm.OrderTypeTax"), taxPanel); //$NON-NLS-1$
		// Colors are stored as int codes; a null code means no custom color, so the panel is left
		// as it is.
		if (menuItem.getButtonColorCode() != null) {
			buttonStylePanel.setButtonColor(new Color(menuItem.getButtonColorCode()));
		}
		if (menuItem.getTextColorCode() != null) {
			buttonStylePanel.setTextForegroundColor(new Color(menuItem.getTextColorCode()));
		}
		if (menuItem.getImageId() != null) {
			buttonStylePanel.setImageResource(ImageResourceDAO.getInstance().get(menuItem.getImageId()));
		}
		buttonStylePanel.setShowTextWithImage(menuItem.isShowTextWithImage());
		tabbedPane.addTab(Messages.getString("MenuItemForm.ButtonStyle"), buttonStylePanel); //$NON-NLS-1$
		MenuItemModifierSpecListView modifierSpecView = new MenuItemModifierSpecListView(menuItem);
		// Adapter that lets the modifier spec list take part in the same updateModel pass as the
		// tax panel; initView does nothing because the list view was given the item when it was
		// constructed.
		views.add(new IUpdatebleView<MenuItem>() {
			@Override
			public void initView(MenuItem model) {
			}

			/** Validates the specs (saving new modifiers and groups) and puts them on the item. */
			@Override
			public boolean updateModel(MenuItem model) {
				if (!modifierSpecView.isValidAndSave()) {
					return false;
				}
				// The item's spec collection is cleared and refilled in place rather than
				// replaced.
				model.getMenuItemModiferSpecs().clear();
				model.getMenuItemModiferSpecs().addAll(modifierSpecView.getSpecLists());
				return true;
			}
		});
		tabbedPane.addTab(Messages.getString("ModifierGroupDesignerDialog.6"), modifierSpecView); //$NON-NLS-1$
		add(tabbedPane);

		// On success the dialog closes as not canceled; a false result keeps it open, and so does
		// an exception, which also shows an error box.
		addButtonPanel(POSConstants.SAVE_BUTTON_TEXT, e -> {
			try {
				if (doSave()) {
					setCanceled(false);
					dispose();
				}
			} catch (Exception ex) {
				POSMessageDialog.showError(this, POSConstants.ERROR_MESSAGE, ex);
			}
		});
		setSize(1000, 650);
	}

	/** Writes every tab into the item and stores it: new and changed variants saved, deleted ones removed. */
	boolean doSave() {
		// Stops at the first view that refuses. Views before it have already written into the
		// in-memory item, but nothing is stored.
		for (IUpdatebleView<MenuItem> view : views) {
			if (!view.updateModel(menuItem)) {
				return false;
			}
		}
		if (generalPanel != null) {
			menuItem.setTranslatedName(generalPanel.getDisplayName());
			// An empty extra price is saved as 0.0.
			menuItem.setPrice(generalPanel.getExtraPrice() == null ? 0.0 : generalPanel.getExtraPrice());
			menuItem.setCost(generalPanel.getCost());
			menuItem.setTaxGroup(generalPanel.getTaxGroup());
			menuItem.setDescription(generalPanel.getDescription());
			Recepie recipe = generalPanel.getRecipe();
			// The recipe is stored by its id; no selection clears it.
			menuItem.setDefaultRecipeId(recipe == null ? null : recipe.getId());
		}
		menuItem.setButtonColorCode(buttonStylePanel.getButtonColorCode());
		menuItem.setTextColorCode(buttonStylePanel.getTextColorCode());
		menuItem.setImageId(buttonStylePanel.getImageResourceId());
		menuItem.setShowTextWithImage(buttonStylePanel.isShowTextWithImage());
		// Holds only the ids of deleted variants that were stored before; a variant deleted before
		// it ever got an id was never saved and is simply dropped.
		Set<String> deletedIds = new HashSet<>();
		if (variantExplorer != null) {
			// getVariants() may list a deleted variant twice; the set keeps its id once.
			List<MenuItem> variants = menuItem.getVariants();
			// The parent's variant list is emptied and rebuilt from the explorer, keeping only the
			// variants not marked deleted.
			variants.clear();
			for (MenuItem variant : variantExplorer.getVariants()) {
				if (!variant.isDeleted()) {
					variants.add(variant);
				}
				else if (variant.getId() != null) {
					deletedIds.add(variant.getId());
				}
			}
		}
		try (Session session = MenuItemDAO.getInstance().createNewSession()) {
			Transaction tx = session.beginTransaction();
			// The item save and the variant removals share one transaction, so a failure in either
			// commits neither.
			session.saveOrUpdate(menuItem);
			for (String id : deletedIds) {
				session.delete(session.get(MenuItem.class, id));
			}
			tx.commit();
		}
		return true;
	}
}
