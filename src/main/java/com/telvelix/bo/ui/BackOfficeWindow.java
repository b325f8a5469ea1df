/*
 * Builds the back-office frame once, as a lazy singleton, and fills its menu bar; each menu action
 * opens the matching editor or dialog. Disposing the frame clears the singleton, so the next
 * getInstance builds a fresh window with freshly built menus.
 */
package com.telvelix.bo.ui;

import java.util.Comparator;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.bo.ui.modifierdesigner.ModifierGroupDesignerDialog;
import com.telvelix.model.MenuItem;
import com.telvelix.model.OrderType;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.ui.dialog.ImageGalleryDialog;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.webservice.CloudLoginPanel;
import com.telvelix.webservice.CloudSyncAction;
import com.telvelix.webservice.PosWebService;

/** The back office: a menu bar whose items open each job's window. */
public class BackOfficeWindow extends JFrame {
	private static BackOfficeWindow instance;

	/**
	 * Synchronized lazy creation: the window is built on the first call and reused until it is
	 * disposed.
	 */
	public static synchronized BackOfficeWindow getInstance() {
		if (instance == null) {
			instance = new BackOfficeWindow();
		}
		return instance;
	}

	private BackOfficeWindow() {
		super(Messages.getString("BackOfficeWindow.0")); //$NON-NLS-1$
		JMenuBar menuBar = new JMenuBar();
		createMenus(menuBar);
		setJMenuBar(menuBar);
		setSize(800, 600);
		setLocationRelativeTo(null);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Without this reset, getInstance would keep returning the disposed frame.
		instance = null;
	}

	/**
	 * The call order fixes the order of menus on the bar; addMenuItemMenus adds two menus.
	 */
	private void createMenus(JMenuBar menuBar) {
		addMenuItemMenus(menuBar);
		addModifierMenu(menuBar);
		addImagesMenu(menuBar);
		addReportsMenu(menuBar);
		addCloudMenu(menuBar);
	}

	private void addImagesMenu(JMenuBar menuBar) {
		JMenu menu = new JMenu(Messages.getString("ImageGalleryDialog.0")); //$NON-NLS-1$
		menu.add(Messages.getString("ImageGalleryDialog.0")).addActionListener(e -> { //$NON-NLS-1$
			ImageGalleryDialog dialog = ImageGalleryDialog.getInstance();
			dialog.setTitle(Messages.getString("ImageGalleryDialog.0")); //$NON-NLS-1$
			dialog.setSelectBtnVisible(false);
			dialog.openFullScreen();
		});
		menuBar.add(menu);
	}

	private void addMenuItemMenus(JMenuBar menuBar) {
		JMenu menu = new JMenu(Messages.getString("BackOfficeWindow.MenuItems")); //$NON-NLS-1$
		menu.add(Messages.getString("BackOfficeWindow.EditMenuItem")).addActionListener(e -> { //$NON-NLS-1$
			// Deleted items are hidden; String.valueOf turns a null name into the text null, so
			// the comparator does not throw.
			Object[] items = MenuItemDAO.getInstance().findAll().stream().filter(i -> !i.isDeleted())
					.sorted(Comparator.comparing(i -> String.valueOf(i.getName()))).toArray();
			// showInputDialog returns the chosen entry or null on cancel; each entry is shown
			// through its toString.
			Object item = JOptionPane.showInputDialog(this, Messages.getString("BackOfficeWindow.SelectMenuItem"), menu.getText(), //$NON-NLS-1$
					JOptionPane.PLAIN_MESSAGE, null, items, null);
			if (item != null) {
				new MenuItemForm((MenuItem) item).open();
			}
		});
		menuBar.add(menu);
		// Order types come from DataProvider; picking one opens the quick-menu editor for it.
		JMenu orderTypeMenu = new JMenu(Messages.getString("BackOfficeWindow.OrderTypes")); //$NON-NLS-1$
		orderTypeMenu.add(Messages.getString("BackOfficeWindow.QuickMenu")).addActionListener(e -> { //$NON-NLS-1$
			Object orderType = JOptionPane.showInputDialog(this, Messages.getString("BackOfficeWindow.SelectOrderType"), //$NON-NLS-1$
					orderTypeMenu.getText(), JOptionPane.PLAIN_MESSAGE, null,
					DataProvider.get().getOrderTypes().toArray(), null);
			if (orderType != null) {
				new QuickMenuForm((OrderType) orderType).open();
			}
		});
		menuBar.add(orderTypeMenu);
	}

	private void addCloudMenu(JMenuBar menuBar) {
		JMenu menu = new JMenu(Messages.getString("CloudIntegrationConfigurationDialog.1")); //$NON-NLS-1$
		// CloudSyncAction is added as an Action, so it supplies its own label and behavior.
		menu.add(new CloudSyncAction());
		JMenuItem account = menu.add(Messages.getString("CloudIntegrationConfigurationDialog.2")); //$NON-NLS-1$
		account.addActionListener(e -> {
			// A modal dialog owned by this frame hosts the login panel.
			POSDialog dialog = new POSDialog(this, true);
			dialog.setTitle(account.getText());
			dialog.add(new CloudLoginPanel(true));
			dialog.open();
		});
		// Visibility is decided once, when the menus are built, so a cloud configured later shows
		// this item only after the window is rebuilt.
		account.setVisible(PosWebService.get().isCloudConfigured());
		menuBar.add(menu);
	}

	private void addModifierMenu(JMenuBar menuBar) {
		JMenu menu = new JMenu(Messages.getString("ModifierGroupDesignerDialog.6")); //$NON-NLS-1$
		menu.add(Messages.getString("ModifierGroupDesignerDialog.7")).addActionListener( //$NON-NLS-1$
				e -> new ModifierGroupDesignerDialog().open());
		menuBar.add(menu);
	}

	private void addReportsMenu(JMenuBar menuBar) {
		JMenu menu = new JMenu(Messages.getString("SalesByEmployeeReportDialog.1")); //$NON-NLS-1$
		// Each click builds a new report dialog with fresh default dates.
		menu.add(POSConstants.SALES_BY_EMPLOYEE_REPORT).addActionListener(e -> new SalesByEmployeeReportDialog().open());
		menuBar.add(menu);
	}
}
