/*
 * Builds a Swing panel that collects a cloud server URL, an email-style username and a password,
 * checks them against PosWebService, and stores them as properties on the Store record. The
 * constructor builds the widgets first, then updateView fills them from the stored store
 * properties and from the "cloud_auto_sync" cron job. The login button runs doLogin, which calls
 * checkLogin to validate the input, log in and set accountChanged. doLogin then saves the store,
 * closes the hosting dialog and, on a master terminal, reschedules auto-sync through
 * saveAutoSyncJob. In save mode the intro note is hidden and the auto-sync controls are shown.
 */
package com.telvelix.webservice;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.PosException;
import com.telvelix.PosLog;
import com.telvelix.extension.cronjob.CloudAutoSyncJob;
import com.telvelix.extension.cronjob.CloudAutoSyncJobPlugin;
import com.telvelix.extension.cronjob.CronJobPlugin;
import com.telvelix.extension.cronjob.OroCronJobManager;
import com.telvelix.main.Application;
import com.telvelix.model.CronJob;
import com.telvelix.model.Store;
import com.telvelix.model.dao.CronJobDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.swing.ListComboBoxModel;
import com.telvelix.swing.POSPasswordField;
import com.telvelix.swing.POSTextField;
import com.telvelix.swing.PosButton;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.util.UiUtil;
import com.telvelix.util.AESencrp;
import com.telvelix.util.POSUtil;
import com.pelbeno.rest.service.PosResponse;
import com.pelbeno.rest.service.mqtt.OroMqttClient;
import com.sun.jersey.api.client.ClientHandlerException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;

public class CloudLoginPanel extends JPanel {

	public static final String VIEW_NAME = "login";

	private POSTextField serverUrlField;
	private POSTextField usernameField;
	private POSPasswordField passwordField;
	/**
	 * Written only by checkLogin and read by doLogin right after that call. It is true when a URL
	 * and a username were already stored and the new pair differs from them.
	 */
	private boolean accountChanged;

	private JButton testConnectionButton;
	private JCheckBox autoSyncCheckBox;
	private JComboBox<Integer> syncIntervalComboBox;
	/**
	 * Fixed at construction; it picks the login button text and whether the note or the auto-sync
	 * controls are visible.
	 */
	private boolean saveMode;
	private PosButton loginButton;
	/**
	 * Loaded by updateView; saveAutoSyncJob creates a new one when this is null and otherwise
	 * compares against it to decide whether to reschedule.
	 */
	private CronJob cronJob;

	public CloudLoginPanel() {
		this(false);
	}

	public CloudLoginPanel(boolean saveMode) {
		this.saveMode = saveMode;
		// initComponents must run first, because updateView writes into the fields it creates.
		initComponents();
		updateView();

	}

	protected void initComponents() {
		setLayout(new BorderLayout());
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new MigLayout("hidemode 3,fillx,ins 20", "[][fill, grow]", ""));

		serverUrlField = new POSTextField();
		usernameField = new POSTextField();
		passwordField = new POSPasswordField();

		JLabel noteLabel = new JLabel();
		noteLabel.setFont(new Font(noteLabel.getFont().getName(), Font.BOLD, 14));
		noteLabel.setText("<html>" + Messages.getString("CloudLoginPanel.8") + Messages.getString("CloudLoginPanel.9") + "</html>");

		contentPanel.add(noteLabel, "gapbottom 10 ,wrap,span 2");

		// Outside development mode the URL row is not shown, but the field still exists and holds
		// the stored or default URL from updateView, which is what gets sent.
		if (Application.getInstance().isDevelopmentMode()) {
			contentPanel.add(new JLabel(Messages.getString("ServerAddress") + ":")); //$NON-NLS-1$
			contentPanel.add(serverUrlField, "grow, wrap");
		}

		contentPanel.add(new JLabel(Messages.getString("CloudLoginPanel.2") + ":"));
		contentPanel.add(usernameField, "grow,wrap");

		contentPanel.add(new JLabel(Messages.getString("CloudLoginPanel.10") + ":"));
		contentPanel.add(passwordField, "grow,wrap");

		testConnectionButton = new JButton(Messages.getString("TestConnection"));
		testConnectionButton.addActionListener(e -> {
			checkConnection();
		});

		contentPanel.add(testConnectionButton, "newline,span,split 2,right");

		autoSyncCheckBox = new JCheckBox(Messages.getString("CloudSyncDialog.4"));
		syncIntervalComboBox = new JComboBox<Integer>();
		syncIntervalComboBox.setEditable(false);
		List<Integer> syncIntervals = new ArrayList<Integer>();
		syncIntervals.add(15);
		syncIntervals.add(30);
		syncIntervals.add(60);

		// The choices are 15, 30 and 60 minutes. saveAutoSyncJob stores 60 as minute 0, and
		// updateView maps 0 back to 60.
		syncIntervalComboBox.setModel(new ListComboBoxModel(syncIntervals));

		contentPanel.add(autoSyncCheckBox, "newline,split 2");
		JLabel everyLabel = new JLabel(Messages.getString("CloudSyncDialog.11"));
		JLabel minutesLabel = new JLabel(Messages.getString("CloudSyncDialog.12"));

		// With "hidemode 3" in the layout, the hidden components take no space.
		noteLabel.setVisible(!saveMode);
		autoSyncCheckBox.setVisible(saveMode);
		syncIntervalComboBox.setVisible(saveMode);
		everyLabel.setVisible(saveMode);
		minutesLabel.setVisible(saveMode);

		contentPanel.add(everyLabel, "newline,split");
		contentPanel.add(syncIntervalComboBox, "");
		contentPanel.add(minutesLabel, "wrap");

		JSeparator sep = new JSeparator();
		JPanel actionPanel = new JPanel();
		actionPanel.setLayout(new FlowLayout());

		loginButton = new PosButton();
		PosButton cancelButton = new PosButton();

		JPanel footerPanel = new JPanel();
		footerPanel.setLayout(new BorderLayout());

		actionPanel.setLayout(new FlowLayout());

		if (saveMode) {
			loginButton.setText(POSConstants.SAVE_BUTTON_TEXT);
		}
		else {
			loginButton.setFocusable(true);
			loginButton.setFocusPainted(true);
			UiUtil.setButtonColorGreen(loginButton);
			loginButton.setText(Messages.getString("CloudLoginPanel.12"));
		}
		loginButton.addActionListener(e -> {
			doLogin();
		});
		actionPanel.add(loginButton);

		cancelButton.setText(POSConstants.CANCEL);
		cancelButton.addActionListener(e -> {
			closeDialog(true);
		});
		actionPanel.add(cancelButton);

		footerPanel.add(sep, BorderLayout.NORTH);
		footerPanel.add(actionPanel, BorderLayout.CENTER);

		add(contentPanel);
		add(footerPanel, BorderLayout.SOUTH);
	}

	/**
	 * Runs the same checks as checkLogin, but shows each problem in a message box and returns
	 * instead of throwing. The password is encrypted before it is sent. Only response code 200
	 * counts as success, and a null response shows nothing.
	 */
	protected void checkConnection() {
		try {
			String serverUrl = serverUrlField.getText();
			String username = usernameField.getText();
			String password = new String(passwordField.getPassword());
			String terminalId = String.valueOf(DataProvider.get().getCurrentTerminal().getId());
			if (StringUtils.isEmpty(serverUrl)) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudLoginPanel.0"));
				return;
			}

			if (StringUtils.isEmpty(username)) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudLoginPanel.1"));
				return;
			}

			if (!EmailValidator.getInstance().isValid(username)) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudLoginPanel.3"));
				return;
			}

			if (StringUtils.isEmpty(password)) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudLoginPanel.4"));
				return;
			}

			PosResponse loginResponse = PosWebService.get().checkConnection(serverUrl, username, AESencrp.encrypt(password), terminalId);
			if (loginResponse != null) {
				if (loginResponse.getResponseCode() == 200) {
					POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudLoginPanel.13"));
				}
				else
					POSMessageDialog.showError(loginResponse.getMsg());
			}

		}
		catch (ClientHandlerException e) {
			// A Jersey ClientHandlerException means the request itself failed, so a generic
			// connection message is shown instead of the exception text.
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("CloudLoginPanel.5"));
		}
		catch (PosException e) {
			POSMessageDialog.showError(e.getMessage());
		}
		catch (Exception e) {
			POSMessageDialog.showError(POSConstants.ERROR_MESSAGE, e);
		}
	}

	/**
	 * Does nothing unless the enclosing window is a POSDialog. Callers read the canceled flag to
	 * tell Cancel apart from a successful login.
	 */
	private void closeDialog(boolean canceled) {
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window instanceof POSDialog) {
			((POSDialog) window).setCanceled(canceled);
			window.dispose();
		}
	}

	public void updateView() {
		try {
			Store store = StoreDAO.getRestaurant();
			String serverUrl = store.getProperty("web.service.url");
			String password = store.getProperty("web.service.password");
			String username = store.getProperty("web.service.username");

			// The password is stored encrypted and is decrypted only to fill the field; an empty
			// value skips decryption.
			if (StringUtils.isNotEmpty(password)) {
				password = AESencrp.decrypt(password);
			}
			// An empty stored URL falls back to a built-in default address.
			serverUrlField.setText(StringUtils.isEmpty(serverUrl) ? "https://backoffice.example" : serverUrl);
			usernameField.setText(username);
			passwordField.setText(password);

			if (saveMode) {
				loginButton.setText(POSConstants.SAVE_BUTTON_TEXT);
			}
			else {
				loginButton.setText(Messages.getString("CloudLoginPanel.12"));
			}

			boolean isConnected = PosWebService.get().isConnected();
			// Auto-sync can be changed only on the master terminal, and only while the web service
			// reports a connection.
			boolean canEnable = DataProvider.get().getCurrentTerminal().isMasterTerminal() && isConnected;

			autoSyncCheckBox.setEnabled(canEnable);
			syncIntervalComboBox.setEnabled(canEnable);
			cronJob = CronJobDAO.getInstance().get("cloud_auto_sync");

			if (cronJob != null) {
				Boolean selected = cronJob.isActive();
				autoSyncCheckBox.setSelected(selected);
				if (cronJob.getExecutionTime() != null) {
					// The execution time is "hour:minute", as written by saveAutoSyncJob
					// ("-1:<minute>"). "-1:0" selects 60, and "-1:15" selects 15.
					String[] timeParts = cronJob.getExecutionTime().split(":");
					String minute = timeParts[1];
					syncIntervalComboBox.setSelectedItem(POSUtil.parseInteger(minute) == 0 ? 60 : POSUtil.parseInteger(minute));
				}
			}
			else {
				// With no existing job, the selector defaults to 30 minutes.
				syncIntervalComboBox.setSelectedItem(30);
			}

			loginButton.requestFocus();
			loginButton.revalidate();
			loginButton.repaint();
		}
		catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}

	}

	public void doLogin() {
		try {
			String webserviceUrl = serverUrlField.getText();
			String username = usernameField.getText();
			// The encrypted form is what checkLogin sends and what is stored in the store
			// properties.
			String password = AESencrp.encrypt(new String(passwordField.getPassword()));

			PosResponse loginResponse = checkLogin(webserviceUrl, username, password);
			// When switching to a different account, the remote account must be empty. Otherwise a
			// PosException is thrown before anything is saved.
			if (accountChanged) {
				if (!PosWebService.get().isRemoteAccountEmty(webserviceUrl, username, password, loginResponse.getCustomerId(), loginResponse.getStoreId())) {
					throw new PosException(Messages.getString("CloudLoginPanel.6"));
				}
			}

			Store store = StoreDAO.getRestaurant();
			store.addProperty("web.service.url", webserviceUrl);
			store.addProperty("web.service.username", username);
			store.addProperty("web.service.password", password);

			if (accountChanged) {
				// The store's last-update time is removed only when the account changed.
				StoreDAO.getInstance().removeLastUpdateTime(store);
			}
			store.addProperty("web.service.schema", loginResponse.getStoreId());
			store.addProperty("web.service.customer.id", loginResponse.getCustomerId());
			// The remote store id becomes both the schema property and the local store UUID.
			store.setUuid(loginResponse.getStoreId());

			StoreDAO.getInstance().saveOrUpdate(store);
			Application.getInstance().refreshStore();
			// Listeners are told that Store data changed, after the save and the store refresh.
			OroMqttClient.getInstance().notifyDataUpdated(Store.class);
			// The dialog is disposed before saveAutoSyncJob runs, so any error that method shows
			// appears after the dialog has closed.
			closeDialog(false);
			saveAutoSyncJob();

		}
		catch (ClientHandlerException e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("CloudLoginPanel.5"));
		}
		catch (Exception e1) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e1.getMessage());
		}
	}

	/**
	 * Acts only on the master terminal. It reschedules the job only when the job is new, or when
	 * its active flag or execution time differs from the current selection.
	 */
	private void saveAutoSyncJob() {
		if (DataProvider.get().getCurrentTerminal().isMasterTerminal()) {
			int interval = (int) syncIntervalComboBox.getSelectedItem();
			// A 60-minute interval is stored as minute 0, so a 60 selection becomes "-1:0".
			if (interval == 60) {
				interval = 0;
			}
			if (autoSyncCheckBox.isSelected() && interval > 59) {
				POSMessageDialog.showError(Messages.getString("CloudSyncDialog.14"));
				return;
			}
			String times = "-1" + ":" + interval;
			Boolean saveJob = Boolean.FALSE;
			if (cronJob == null) {
				cronJob = new CloudAutoSyncJob();
				saveJob = Boolean.TRUE;
			}
			else {
				Boolean active = cronJob.isActive();
				if (active.booleanValue() != autoSyncCheckBox.isSelected()) {
					saveJob = Boolean.TRUE;
				}
				if (!times.equals(cronJob.getExecutionTime())) {
					saveJob = Boolean.TRUE;
				}
			}
			if (saveJob) {
				cronJob.setExecutionTime(times);
				cronJob.setActive(autoSyncCheckBox.isSelected());

				CronJobPlugin plugin = new CloudAutoSyncJobPlugin();
				plugin.setCronJob(cronJob);

				// The CronJob is wrapped in CloudAutoSyncJobPlugin, converted to the scheduler's
				// job form and handed to OroCronJobManager for rescheduling.
				OroCronJobManager.getInstance().reScheduleJob(plugin.convertToActualCronJob());
				PosLog.debug(getClass(), "Cron Job saved successfully.");
			}
		}
	}

	/**
	 * Checks the inputs in this order and throws a PosException with a localized message at the
	 * first failure: empty URL, empty username, username that is not a valid email, empty
	 * password. It then logs in with the current terminal id. A null response or any code other
	 * than 200 throws, using the server's message when there is one.
	 */
	public PosResponse checkLogin(String serverUrl, String username, String password) throws Exception {
		if (StringUtils.isEmpty(serverUrl)) {
			throw new PosException(Messages.getString("CloudLoginPanel.0"));
		}

		if (StringUtils.isEmpty(username)) {
			throw new PosException(Messages.getString("CloudLoginPanel.1"));
		}

		if (!EmailValidator.getInstance().isValid(username)) {
			throw new PosException(Messages.getString("CloudLoginPanel.3"));
		}

		if (StringUtils.isEmpty(password)) {
			throw new PosException(Messages.getString("CloudLoginPanel.4"));
		}

		String terminalId = String.valueOf(DataProvider.get().getCurrentTerminal().getId());

		PosResponse loginResponse = PosWebService.get().login(serverUrl, username, password, terminalId);
		if (loginResponse == null || loginResponse.getResponseCode() != 200) {
			throw new Exception(loginResponse == null ? Messages.getString("CloudLoginPanel.5") : loginResponse.getMsg());
		}

		Store store = StoreDAO.getRestaurant();
		String storedServerUrl = store.getProperty("web.service.url");
		String storedUsername = store.getProperty("web.service.username");

		accountChanged = StringUtils.isNotBlank(storedServerUrl) && StringUtils.isNotBlank(storedUsername) && !(serverUrl.equalsIgnoreCase(storedServerUrl) && username.equals(storedUsername));
		return loginResponse;
	}
}
