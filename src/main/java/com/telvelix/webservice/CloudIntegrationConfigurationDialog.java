/*
 * Shows the cloud login panel in a modal dialog over the focused window, and afterwards tells the
 * caller whether setup should go on to a first upload. The check reads the connection settings
 * stored on the store and asks the server whether that account is empty.
 */
package com.telvelix.webservice;

import com.telvelix.Messages;
import com.telvelix.PosLog;
import com.telvelix.model.Store;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.util.POSUtil;

/** First-time cloud setup: a modal dialog around the login panel. */
public class CloudIntegrationConfigurationDialog extends POSDialog {

	public CloudIntegrationConfigurationDialog() {
		super(POSUtil.getFocusedWindow(), true);
		setTitle(Messages.getString("CloudIntegrationConfigurationDialog.0")); //$NON-NLS-1$
		add(new CloudLoginPanel());
	}

	/** True after a login to an account that holds no data yet, so that the first sync uploads this store. */
	public boolean isRegistrationComplete() {
		try {
			Store store = StoreDAO.getRestaurant();
			// isCanceled is tested first, so a canceled dialog never reaches the server; any
			// failure, such as a refused login or an unreachable server, is logged and gives
			// false.
			return !isCanceled() && PosWebService.get().isRemoteAccountEmty(store.getProperty("web.service.url"), store.getProperty("web.service.username"), //$NON-NLS-1$ //$NON-NLS-2$
					store.getProperty("web.service.password"), store.getProperty("web.service.customer.id"), store.getProperty("web.service.schema")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Exception e) {
			PosLog.error(getClass(), e);
			return false;
		}
	}
}
