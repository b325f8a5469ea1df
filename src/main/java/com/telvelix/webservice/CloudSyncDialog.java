/*
 * Shows the cloud connection status, store details and the newest local and remote update times,
 * and runs a sync of local data with the cloud service on a background SwingWorker. The Sync
 * button and startSync both go through doSync, which checks the connection, picks the outlet and
 * may ask whether to take outlet settings, then starts a Worker whose doInBackground calls
 * runSync. SyncService reports back through the ProgressObserver methods at the end; the two that
 * take a number and a label throw InterruptedException once the worker is cancelled. The fields
 * syncWorker and syncOutletSettings carry one run's state between these steps, and done() or
 * runSync's finally block returns the buttons to idle. The Close button schedules the auto-sync
 * cron job on a master terminal when none exists yet.
 */
package com.telvelix.webservice;

import com.telvelix.Messages;
import com.telvelix.PosException;
import com.telvelix.PosLog;
import com.telvelix.extension.cronjob.CloudAutoSyncJob;
import com.telvelix.extension.cronjob.CloudAutoSyncJobPlugin;
import com.telvelix.extension.cronjob.CronJobPlugin;
import com.telvelix.extension.cronjob.OroCronJobManager;
import com.telvelix.main.Application;
import com.telvelix.main.Main;
import com.telvelix.model.CronJob;
import com.telvelix.model.Outlet;
import com.telvelix.model.Store;
import com.telvelix.model.dao.CronJobDAO;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.OutletDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.model.util.DateUtil;
import com.telvelix.swing.PosSmallButton;
import com.telvelix.swing.PosUIManager;
import com.telvelix.swing.ProgressObserver;
import com.telvelix.ui.TitlePanel;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.views.payment.BusyDialog;
import com.telvelix.util.POSUtil;
import com.telvelix.versioning.VersionInfo;
import com.pelbeno.rest.service.PosResponse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.net.URI;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultCaret;

import jiconfont.icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
public class CloudSyncDialog extends POSDialog implements ProgressObserver {

	/**
	 * Green used for the progress label after a sync succeeds.
	 */
	private static final Color successColor = new Color(126, 180, 69);
	/**
	 * The only action command that makes Worker.doInBackground do any work; doSync sets it on
	 * every worker it creates.
	 */
	private static final String syncActionCommand = "UND";
	private PosSmallButton syncButton;
	private JButton closeButton;
	private JLabel statusLabel;
	private JLabel storeNameLabel;
	private JLabel lastSyncLabel;
	private JLabel nextAutoSyncLabel;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JProgressBar subProgressBar;
	private JLabel subProgressLabel;
	private PosSmallButton cancelButton;
	private JLabel webLinkLabel;
	/**
	 * Worker of the current or most recent run; cancelSync, done() and the progress checks all
	 * read it, so it must be set before any of them run.
	 */
	private Worker syncWorker;
	private JPanel conflictOptionPanel;
	private JRadioButton mergeRadio;
	private JRadioButton ignoreRadio;
	private JRadioButton terminalConfigRadio;
	private JTextArea logArea;
	/**
	 * Whether the run should take outlet settings; doSync resets it from its argument, and
	 * compareSettings may then turn it on before it is copied into the Worker.
	 */
	private boolean syncOutletSettings;
	/**
	 * Cron job loaded by refreshOnShow and read again by saveCronJob; it stays null when no job
	 * named cloud_auto_sync exists.
	 */
	private CronJob autoSyncJob;
	private JLabel maxLocalUpdateLabel;
	private JLabel maxRemoteUpdateLabel;
	private JPanel progressPanel;
	private JPanel logPanel;
	private JLabel nextAutoSyncTitleLabel;
	private JButton storeUrlButton;

	public CloudSyncDialog() throws HeadlessException {
		super(POSUtil.getFocusedWindow());
		setTitle(VersionInfo.getAppName());
		bindListeners();
	}
	
	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		if (b) {
			refreshOnShow();
		}
	}

	@Override
	protected void initUI() {
		super.initUI();
		setLayout(new BorderLayout(5, 5));

		// hidemode 3 in every panel here makes hidden components take no space, so the progress,
		// log and conflict panels collapse until shown.
		JPanel mainPanel = new JPanel(new MigLayout("inset 0 0 10 0,fill,hidemode 3"));

		JPanel infoPanel = new JPanel(new MigLayout("fillx,hidemode 3"));

		JPanel footerPanel = new JPanel(new MigLayout("fill,hidemode 3", "", ""));

		TitlePanel titlePanel = new TitlePanel();
		titlePanel.setTitle(Messages.getString("CloudSyncDialog.0"));

		statusLabel = new JLabel();
		storeNameLabel = new JLabel();
		lastSyncLabel = new JLabel();
		nextAutoSyncLabel = new JLabel();
		maxLocalUpdateLabel = new JLabel();
		maxRemoteUpdateLabel = new JLabel();

		progressBar = new JProgressBar();
		progressBar.setValue(0);
		progressBar.setMaximum(100);
		progressBar.setStringPainted(true);
		progressBar.setPreferredSize(PosUIManager.getSize(0, 30));
		progressLabel = new JLabel("");
		// The bars, Cancel button and details panels start hidden and only appear when a run
		// starts.
		progressBar.setVisible(false);
		
		subProgressBar = new JProgressBar();
		subProgressBar.setValue(0);
		subProgressBar.setMaximum(100);
		subProgressBar.setStringPainted(true);
		subProgressBar.setPreferredSize(PosUIManager.getSize(0, 30));
		subProgressLabel = new JLabel("");
		subProgressBar.setVisible(false);

		cancelButton = new PosSmallButton(Messages.getString("Cancel")); //$NON-NLS-1$
		cancelButton.setVisible(false);
		
		closeButton = new JButton(Messages.getString("Close")); //$NON-NLS-1$
		
		webLinkLabel = makeBold(new JLabel(Messages.getString("CloudRegistrationPanel.8"))); //$NON-NLS-1$

		syncButton = new PosSmallButton(Messages.getString("Sync")); //$NON-NLS-1$
		// Enabled only after a connection is confirmed by refreshView or checkConnection.
		syncButton.setEnabled(false);
		syncButton.setActionCommand(syncActionCommand);

		infoPanel.add(makeBold(new JLabel(Messages.getString("CloudSyncDialog.9"))), "split 3"); //$NON-NLS-1$
		infoPanel.add(statusLabel, "grow,wrap"); //$NON-NLS-1$
		statusLabel.setFocusable(true);
		
		storeUrlButton = new JButton();
		storeUrlButton.setFocusable(false);
		storeUrlButton.setHorizontalAlignment(SwingConstants.RIGHT);
		storeUrlButton.setIcon(IconFontSwing.buildIcon(GoogleMaterialDesignIcons.OPEN_IN_NEW, 15));
		// Opens the store's hub page in the system browser through an auto-login URL from the web
		// service.
		storeUrlButton.addActionListener(e -> openOroHubInBrowser());
		storeUrlButton.setForeground(Color.RED);
		storeUrlButton.setFont(new Font(getFont().getName(), Font.BOLD, 11));

		infoPanel.add(webLinkLabel, "split 2");
		infoPanel.add(storeUrlButton, "wrap");

		JLabel label = makeBold(new JLabel(Messages.getString("CloudSyncDialog.6"))); //$NON-NLS-1$
		label.setVerticalAlignment(SwingConstants.TOP);
		infoPanel.add(label, "aligny top,split 2"); //$NON-NLS-1$
		infoPanel.add(storeNameLabel, "gapx 0,span,push,grow,wrap"); //$NON-NLS-1$

		infoPanel.add(makeBold(new JLabel(Messages.getString("CloudSyncDialog.7"))), "split 2"); //$NON-NLS-1$
		infoPanel.add(lastSyncLabel, "grow,wrap"); //$NON-NLS-1$
		
		nextAutoSyncTitleLabel = makeBold(new JLabel(Messages.getString("CloudSyncDialog.10")));
		infoPanel.add(nextAutoSyncTitleLabel, "split 2");
		infoPanel.add(nextAutoSyncLabel, "grow,wrap"); //$NON-NLS-1$
		
		infoPanel.add(makeBold(new JLabel(Messages.getString("CloudSyncDialog.15"))), "split 2"); //$NON-NLS-1$
		infoPanel.add(maxLocalUpdateLabel, "grow,wrap"); //$NON-NLS-1$
		
		infoPanel.add(makeBold(new JLabel(Messages.getString("CloudSyncDialog.16"))), "split 2"); //$NON-NLS-1$
		infoPanel.add(maxRemoteUpdateLabel, "grow,wrap"); //$NON-NLS-1$

		JPanel buttonPanel = new JPanel(new MigLayout("wrap 1,hidemode 3"));
		buttonPanel.add(syncButton, "right");

		mainPanel.add(infoPanel, "top,left,pushx,growx,split 2");
		mainPanel.add(buttonPanel, "top,wrap,gapafter 5");
		
		conflictOptionPanel = new JPanel(new MigLayout("hidemode 3")); //$NON-NLS-1$
		ButtonGroup group = new ButtonGroup();
		mergeRadio = new JRadioButton(Messages.getString("Merge")); //$NON-NLS-1$
		ignoreRadio = new JRadioButton(Messages.getString("Ignore")); //$NON-NLS-1$
		terminalConfigRadio = new JRadioButton(Messages.getString("TerminalConfig.0")); //$NON-NLS-1$
		// Each radio button saves its choice to the store as soon as it is clicked, with no
		// separate save step.
		terminalConfigRadio.addActionListener(e -> saveConflictOption(Messages.getString("TerminalConfig.0"))); //$NON-NLS-1$
		ignoreRadio.addActionListener(e -> saveConflictOption(Messages.getString("Ignore"))); //$NON-NLS-1$
		mergeRadio.addActionListener(e -> saveConflictOption(Messages.getString("Merge"))); //$NON-NLS-1$
		group.add(terminalConfigRadio);
		group.add(mergeRadio);
		group.add(ignoreRadio);

		conflictOptionPanel.add(new JLabel(Messages.getString("CloudSyncDialog.2"))); //$NON-NLS-1$
		conflictOptionPanel.add(mergeRadio);
		conflictOptionPanel.add(ignoreRadio);
		conflictOptionPanel.add(terminalConfigRadio);
		// Must run after all three radio buttons and the panel exist, since it sets their
		// selection and visibility.
		loadConflictOption();

		logArea = new JTextArea(9, 50);
		logArea.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		logArea.setEditable(false);
		logArea.setWrapStyleWord(true);
		logArea.setLineWrap(true);
		logArea.setAutoscrolls(true);
		logArea.setBackground(Color.white);
		
		// Holds the conflict options and both progress rows; doVisibleDetailsView shows it
		// together with the log panel.
		progressPanel = new JPanel(new MigLayout("fillx,hidemode 3"));
		progressPanel.setVisible(false);
		progressPanel.add(conflictOptionPanel, "pushx,growx,gaptop 0,gapbottom 0,wrap"); //$NON-NLS-1$
		progressPanel.add(progressLabel, "gapleft 5,right,newline,split 3,gapafter 10"); //$NON-NLS-1$
		progressPanel.add(progressBar, "growx,h " + PosUIManager.getSize(35)); //$NON-NLS-1$
		progressPanel.add(cancelButton, "gapafter 10,h " + PosUIManager.getSize(35)); //$NON-NLS-1$
		progressPanel.add(subProgressLabel, "gapleft 5,right,newline,split 3,gapafter 10"); //$NON-NLS-1$
		progressPanel.add(subProgressBar, "growx,gapafter 10,h " + PosUIManager.getSize(35)); //$NON-NLS-1$
		
		logPanel = new JPanel(new MigLayout("fill,hidemode 3")); //$NON-NLS-1$
		logPanel.add(new JScrollPane(logArea), "pushx,grow,gapleft 10,gapright 10");
		logPanel.setVisible(false);

		mainPanel.add(progressPanel, "growx,wrap");
		mainPanel.add(logPanel, "push,grow");

		footerPanel.add(new JSeparator(), "growx,gaptop 0,gapbottom 0,wrap"); //$NON-NLS-1$
		footerPanel.add(closeButton, "center"); //$NON-NLS-1$

		// A manual sync never uploads and starts with outlet settings off, so taking them depends
		// on the comparison dialog.
		syncButton.addActionListener(e -> doSync(false, false));
		cancelButton.addActionListener(e -> cancelSync());

		add(titlePanel, BorderLayout.NORTH);
		add(mainPanel, BorderLayout.CENTER);
		add(footerPanel, BorderLayout.SOUTH);
	}

	private JLabel makeBold(JLabel label) {
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		return label;
	}

	 public void startSync() {
	     startSync(false);
	 }
	 
	 /**
	  * Work is deferred to the event thread. When the service reports no connection nothing
	  * happens and no message is shown. With upload true, doSync uses the local outlet directly
	  * and skips outlet selection and the settings comparison.
	  */
	 public void startSync(boolean upload) {
		 SwingUtilities.invokeLater(() -> {
			try {
				if (PosWebService.get().isConnected()) {
		            doSync(upload, false);
		        }
			}
			catch (Exception e) {
				POSMessageDialog.showError(e.getMessage(), e);
			}
		 });
	 }

	private void openOroHubInBrowser() {
		try {
			// A malformed URL or a failed browse ends in the error dialog; on platforms without
			// Desktop support nothing happens.
			URI uri = new URI(PosWebService.get().getOroHubAutoLoginTokenUrl());
			if (Desktop.isDesktopSupported()) {
				Desktop desktop = Desktop.getDesktop();
				desktop.browse(uri);
			}
		}
		catch (Exception e) {
			POSMessageDialog.showError(e.getMessage(), e);
		}
	}
	
	private void saveConflictOption(String option) {
		try {
			Store store = StoreDAO.getRestaurant();
			String confictOption = store.getProperty("sync.conflict_resolve_option"); //$NON-NLS-1$
			// Clicking the already stored option writes nothing.
			if (confictOption != null && option.equals(confictOption)) {
				return;
			}
			// A blank option or the terminal-config label removes the property instead of storing
			// it, so the terminal's own setting applies.
			if (StringUtils.isNotBlank(option) && !option.equalsIgnoreCase(Messages.getString("TerminalConfig.0"))) {
				store.addProperty("sync.conflict_resolve_option", option); //$NON-NLS-1$
			}
			else {
				store.getProperties().remove("sync.conflict_resolve_option"); //$NON-NLS-1$
			}
	
			StoreDAO.getInstance().update(store);
		} catch (Exception e) {
			POSMessageDialog.showError(e.getMessage(), e);
		}
	}
	
	/**
	 * Example: a stored value equal to the Merge label shows the panel with Merge selected; no
	 * stored value hides the panel and selects the terminal-config button, so the panel stays
	 * hidden once that choice has been saved.
	 */
	private void loadConflictOption() {
		Store store = StoreDAO.getRestaurant();
		String confictOption = store.getProperty("sync.conflict_resolve_option"); //$NON-NLS-1$
		boolean visible = false;
		if (StringUtils.isNotBlank(confictOption)) {
			visible = true;
		}
		conflictOptionPanel.setVisible(visible);
		terminalConfigRadio.setSelected(StringUtils.isBlank(confictOption));
		mergeRadio.setSelected(visible && confictOption.equals(Messages.getString("Merge"))); //$NON-NLS-1$
		ignoreRadio.setSelected(visible && confictOption.equals(Messages.getString("Ignore"))); //$NON-NLS-1$
	}
	
	/**
	 * Does not interrupt the worker: H2 closes its file when an interrupted thread reads or writes
	 * it. The sync stops at its next check point.
	 */
	private void cancelSync() {
		syncWorker.cancel(false);
	}

	public void doVisibleDetailsView(boolean visible) {
		progressPanel.setVisible(visible);
		logPanel.setVisible(visible);
	}

	/**
	 * Runs one manual or requested sync. The details panels are shown and the log cleared first.
	 * Outlet choice and the settings comparison happen before the worker starts. Sync and Close
	 * stay disabled until Worker.done() re-enables them, or runSync when the run was cancelled.
	 */
	private void doSync(boolean upload, boolean syncOutletSettings) {
		try {
			doVisibleDetailsView(true);
			this.syncOutletSettings = syncOutletSettings;
			logArea.setText(""); //$NON-NLS-1$
			
			// checkConnection also updates the status label and may store the customer id, so it
			// runs again on every sync even when the dialog already looked connected.
			boolean connected = checkConnection();
			syncButton.setEnabled(connected);
			if (!connected) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("DatabaseConfigurationDialog.32")); //$NON-NLS-1$
				return;
			}

			Outlet selectedOutlet = null;
			// An upload always targets the outlet this terminal is linked to, initialised first so
			// its data is loaded before the worker reads it.
			if (upload) {
				Outlet associatedOutlet = DataProvider.get().getOutlet();
				OutletDAO.getInstance().initialize(associatedOutlet);
				selectedOutlet = associatedOutlet;
			}
			else {
				selectedOutlet = selectOutlet();
			}
			// selectOutlet can return null, for example when no outlet is chosen; the run then
			// stops with the buttons unchanged.
			if (selectedOutlet == null) {
				return;
			}
			// The field, not the parameter, is passed here, because compareSettings may have
			// switched it on during selectOutlet.
			syncWorker = new Worker(upload, this.syncOutletSettings, selectedOutlet);
			syncWorker.setActionCommand(syncActionCommand);
			// Both buttons stay disabled while the worker runs so no second run starts and the
			// dialog cannot be closed through the button.
			syncButton.setEnabled(false);
			closeButton.setEnabled(false);
			syncWorker.execute();
		} catch (Exception e) {
			POSMessageDialog.showError(e.getMessage(), e);
		}
	}

	/**
	 * Without the new schema the local outlet is returned and no settings comparison runs.
	 * Otherwise the cloud store, its outlet list and the local and remote newest update times are
	 * fetched behind a busy dialog, and the outlet to sync is chosen from the list.
	 */
	private Outlet selectOutlet() throws Exception {
		Outlet associatedOutlet = DataProvider.get().getOutlet();
		OutletDAO.getInstance().initialize(associatedOutlet);
		
		if (!PosWebService.get().isNewSchema()) {
			return associatedOutlet;
		}
		
		BusyDialog dialog = new BusyDialog(this);
		dialog.open();
		try {
			Store store = PosWebService.get().getStore();
			// A null store from the service aborts selection with a PosException, which doSync
			// shows as an error.
			if (store == null) {
				throw new PosException(Messages.getString("CloudSyncDialog.18")); //$NON-NLS-1$
			}
			
			List<Outlet> outlets = PosWebService.get().getOutlets(false);
			Date lastUpdate = GenericDAO.getInstance().getMaxLastUpdateTime();
			Date remoteMaxLastUpdateTime = PosWebService.get().getMaxLastUpdateTime();
			
			if (outlets != null && !outlets.isEmpty()) {
				boolean multiOutletSubscription = PosWebService.get().hasMultiOutletSubscription();
				// The busy dialog is closed before the comparison or selection dialog can open.
				dialog.dispose();
				
				// With a single-outlet subscription only the store's default outlet is valid; if
				// the list lacks it, selection fails with an error.
				if (!multiOutletSubscription) {
					for (Outlet outlet : outlets) {
						if (outlet.getId().equals(store.getDefaultOutletId())) {
							compareSettings(associatedOutlet, store, outlet, lastUpdate, remoteMaxLastUpdateTime);
							return outlet;
						}
					}
					throw new PosException(Messages.getString("CloudSyncDialog.19")); //$NON-NLS-1$
				}
				else {
					// With several outlets, the one already linked to this terminal wins; only
					// when it is missing from the list is the user asked, with the store's default
					// offered as the choice.
					for (Outlet outlet : outlets) {
						if (outlet.getId().equals(associatedOutlet.getId())) {
							compareSettings(associatedOutlet, store, outlet, lastUpdate, remoteMaxLastUpdateTime);
							return outlet;
						}
					}
					
					Outlet defaultOutlet = OutletSelectionDialog.getOutlet(store.getDefaultOutletId(), outlets);
					compareSettings(associatedOutlet, store, defaultOutlet, lastUpdate, remoteMaxLastUpdateTime);
					// When the user chose to take settings, the local outlet's properties are
					// copied onto the chosen cloud outlet before the sync uses it.
					if (syncOutletSettings) {
						copyOutletProperties(associatedOutlet, defaultOutlet);
					}
					
					return defaultOutlet;
				}
			}
			else {
				dialog.dispose();
				// With no outlets in the cloud, an empty Outlet stands in for the remote side of
				// the comparison and the local outlet is synced.
				Outlet dummyOutlet = new Outlet();
				compareSettings(associatedOutlet, store, dummyOutlet, lastUpdate, remoteMaxLastUpdateTime);
				return associatedOutlet;
			}
		} catch (Exception e) {
			// The busy dialog is closed on any failure, ignoring errors from closing it, and the
			// original exception goes on to doSync.
			try {
				dialog.dispose();
			} catch (Exception e1) {
			}
			throw e;
		}
	}
	
	private void copyOutletProperties(Outlet currentOutlet, Outlet targetOutlet) throws Exception {
		// copyProperties overwrites every copyable property of the target with the current
		// outlet's values, so the target's id and version are saved first and restored after,
		// keeping its identity and version.
		String outletId = targetOutlet.getId();
		long version = targetOutlet.getVersion();
		
		PropertyUtils.copyProperties(targetOutlet, currentOutlet);
		targetOutlet.setId(outletId);
		targetOutlet.setVersion(version);
	}

	private void compareSettings(Outlet currentOutlet, Store store, Outlet previousDefaultOutlet, Date lastUpdate, Date remoteMaxLastUpdateTime) throws Exception {
		// Once settings are to be taken, no further comparison dialog is shown in the same run.
		if (syncOutletSettings) {
			return;
		}
		// The comparison dialog's result decides whether outlet settings are taken; it receives
		// both local stores, the local outlet, the cloud outlet and both update times.
		syncOutletSettings = CloudAndLocalSettingsCompareDialog.open(DataProvider.get().getStore(), currentOutlet, store, previousDefaultOutlet, lastUpdate, remoteMaxLastUpdateTime, false);
		if (storeUrlButton != null) {
			// The URL button shows the address built from the cloud store returned by the service.
			updateStoreUrl(store);
		}
	}

	/**
	 * Relies on closeButton having been created by initUI before this call.
	 */
	private void bindListeners() {
		closeButton.addActionListener(e -> saveCronJob());
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	private void refreshOnShow() {
		try {
			boolean connected = PosWebService.get().isConnected();
			// When no cron job exists, the next auto-sync labels keep their current visibility.
			autoSyncJob = CronJobDAO.getInstance().get("cloud_auto_sync"); //$NON-NLS-1$
			if (autoSyncJob != null) {
				if (autoSyncJob.isActive() && connected) {
					// The next fire time comes from the job's cron trigger after now; a null
					// result means the trigger will not fire again and the row is hidden.
					Date date = OroCronJobManager.getInstance().getCronTriggerFromCronJob(autoSyncJob, null).getFireTimeAfter(new Date());
					if (date != null) {
						nextAutoSyncTitleLabel.setVisible(true);
						nextAutoSyncLabel.setVisible(true);
						nextAutoSyncLabel.setText(DateUtil.formatDateWithTime(date));
					}
					else {
						nextAutoSyncTitleLabel.setVisible(false);
						nextAutoSyncLabel.setVisible(false);
					}
				}
				else {
					nextAutoSyncTitleLabel.setVisible(false);
					nextAutoSyncLabel.setVisible(false);
				}
			}
			refreshView(connected);
		} catch (Exception e) {
			POSMessageDialog.showError(e.getMessage(), e);
		}
	}

	/**
	 * A null argument means the connection state is queried from the service here; setIdle passes
	 * null, refreshOnShow passes the value it already fetched.
	 */
	private void refreshView(Boolean connected) {
		try {
			if (connected == null) {
				connected = PosWebService.get().isConnected();
			}
			Store store = DataProvider.get().getStore();
			// The store is reloaded from the database so values written by the sync show up.
			StoreDAO.getInstance().refresh(store);
			
			updateStoreUrl(store);
			
			if (connected) {
				statusLabel.setText(toHtmlCentered(Messages.getString("CloudSyncDialog.25"))); //$NON-NLS-1$
			}
			else {
				statusLabel.setText("Not connected"); //$NON-NLS-1$
			}
			
			setSyncEnabled(connected);
			
			storeNameLabel.setText("<html>&nbsp;" + store.getName() + "</html>"); //$NON-NLS-1$
			Date lastSyncTime = DateUtil.parseSyncTime(store.getProperty("Store.lastUpdateTime")); //$NON-NLS-1$
			// Each date label is only set when a value is found, so a missing value leaves the
			// previous text in place.
			if (lastSyncTime != null) {
				lastSyncLabel.setText(DateUtil.formatDateWithTime(lastSyncTime));
			}
			
			Date lastUpdateTime = GenericDAO.getInstance().getMaxLastUpdateTime();
			if (lastUpdateTime != null) {
				maxLocalUpdateLabel.setText(DateUtil.formatDateWithTime(lastUpdateTime));
			}
			
			// The remote newest update time is only requested when connected, avoiding a service
			// call that would fail.
			if (connected) {
				Date maxLastUpdateTime = PosWebService.get().getMaxLastUpdateTime();
				if (maxLastUpdateTime != null) {
					maxRemoteUpdateLabel.setText(DateUtil.formatDateWithTime(maxLastUpdateTime));
				}
			}
			
		} catch (ParseException e) {
			// Failures while refreshing are only logged, so the dialog stays usable with partly
			// filled labels.
			PosLog.error(getClass(), e);
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}
	}

	/**
	 * A blank service URL leaves the button text as it was. A URL without a trailing slash gets
	 * one, so a base of "base" becomes "base/store/" followed by the store's friendly uid.
	 */
	private void updateStoreUrl(Store store) {
		String webServiceUrl = store.getProperty("web.service.url"); //$NON-NLS-1$
		if (StringUtils.isBlank(webServiceUrl)) {
			return;
		}
		
		if (!webServiceUrl.endsWith("/")) { //$NON-NLS-1$
			webServiceUrl = webServiceUrl + "/"; //$NON-NLS-1$
		}
		String friendlyUid = store.getFriendlyUid();
		storeUrlButton.setText(webServiceUrl + "store/" + friendlyUid); //$NON-NLS-1$
	}

	private void saveCronJob() {
		try {
			logArea.setText(""); //$NON-NLS-1$
			// Only a master terminal creates the job, and only when none was loaded; an existing
			// job is left as it is and not rescheduled.
			if (DataProvider.get().getCurrentTerminal().isMasterTerminal()) {
				boolean shouldSave = false;
				if (autoSyncJob == null) {
					autoSyncJob = new CloudAutoSyncJob();
					shouldSave = true;
				}
				if (shouldSave) {
					CronJobPlugin plugin = new CloudAutoSyncJobPlugin();
					plugin.setCronJob(autoSyncJob);
					OroCronJobManager.getInstance().reScheduleJob(plugin.convertToActualCronJob());
					PosLog.debug(getClass(), "Cron Job saved successfully."); //$NON-NLS-1$
				}
			}
			// The dialog is disposed only after the job is handled; if scheduling throws, the
			// error is shown and the dialog stays open.
			dispose();
		} catch (Exception e1) {
			POSMessageDialog.showError(e1.getMessage(), e1);
		}
	}

	private boolean checkConnection() {
		Store store = DataProvider.get().getStore();
		StoreDAO.getInstance().refresh(store);

		// replace the old web service url with the current one
		String webServiceUrl = store.getProperty("web.service.url"); //$NON-NLS-1$
		if ("https://old-console.example/console".equals(webServiceUrl)) { //$NON-NLS-1$
			store.addProperty("web.service.url", "https://backoffice.example"); //$NON-NLS-1$ //$NON-NLS-2$
			StoreDAO.getInstance().update(store);
			DataProvider.get().refreshStore();
		}
		
		PosResponse response = null;
		// On a 200 response the customer id from the response is stored once, only if the store
		// does not have one yet.
		try {
			response = PosWebService.get().checkConnection();
			if (response != null && response.getResponseCode() == 200) {
				String customerId = store.getProperty("web.service.customer.id"); //$NON-NLS-1$
				if (StringUtils.isEmpty(customerId)) {
					store.addProperty("web.service.customer.id", response.getCustomerId()); //$NON-NLS-1$
					StoreDAO.getInstance().saveOrUpdate(store);
				}
			}
		} catch (Exception e) {
			// A failed call leaves response null, so the method falls through and returns false
			// after showing the failure message.
			statusLabel.setText(toHtmlCentered(Messages.getString("CloudSyncDialog.23"))); //$NON-NLS-1$
			setSyncEnabled(false);
		}
		
		if (response != null) {
			// Only a 200 code counts as connected and marks the application as cloud connected;
			// any other code shows the server's message and returns false, leaving the Sync button
			// to the caller.
			if (response.getResponseCode() == 200) {
				PosLog.info(getClass(), "Connected"); //$NON-NLS-1$
				statusLabel.setText(toHtmlCentered(Messages.getString("CloudSyncDialog.25"))); //$NON-NLS-1$
				setSyncEnabled(true);
				Application.getInstance().setCloudConnected(true);
				return true;
			}
			statusLabel.setText(toHtmlCentered(response.getMsg()));
		}
		return false;
	}
	
	private void setSyncEnabled(boolean enabled) {
		syncButton.setEnabled(enabled);
	}

	private String toHtmlCentered(String msg) {
		return "<html><center>" + msg + "</center></html>"; //$NON-NLS-1$
	}

	/**
	 * The parent argument is not used; the dialog picks its owner from the focused window in the
	 * constructor.
	 */
	public static CloudSyncDialog show(Frame parent) {
		CloudSyncDialog dialog = new CloudSyncDialog();
		dialog.setMinimumSize(PosUIManager.getSize(650, 570));
		dialog.open();
		return dialog;
	}

	/**
	 * Background task for one sync. actionCommand must be set before execute(); only
	 * syncActionCommand does any work.
	 */
	class Worker extends SwingWorker<Void, Void> {
		/**
		 * Copies of the run's options taken when the worker is built, so later changes to the
		 * dialog fields do not affect a running sync.
		 */
		String actionCommand;
		boolean syncOutletSettings;
		boolean upload;
		Outlet outlet;

		public Worker(boolean upload, boolean syncOutletSettings, Outlet outlet) {
			this.upload = upload;
			this.syncOutletSettings = syncOutletSettings;
			this.outlet = outlet;
		}

		public void setActionCommand(String actionCommand) {
			this.actionCommand = actionCommand;
		}

		@Override
		protected Void doInBackground() throws Exception {
			// Runs on the worker thread, so runSync and every progress callback it triggers run
			// there too.
			if (actionCommand.equals(syncActionCommand)) {
				runSync(upload, syncOutletSettings, outlet);
			}
			return null;
		}

		/**
		 * A cancelled run only hides the bar and Cancel: runSync enables Sync and Close once it has
		 * stopped, so that no new sync starts beside it. Any other finish goes through
		 * setIdle(true), which also refreshes the status view.
		 */
		@Override
		protected void done() {
			super.done();
			if (syncWorker.isCancelled()) {
				progressBar.setVisible(false);
				cancelButton.setVisible(false);
				return;
			}
			
			setIdle(true);
		}
	}

	/**
	 * true hides the bar and Cancel, enables Sync and Close, and refreshes the view.
	 */
	private void setIdle(boolean idle) {
		// setIdle(false) would show the bar and Cancel and disable both buttons; the only calls
		// shown pass true.
		progressBar.setVisible(!idle);
		cancelButton.setVisible(!idle);
		syncButton.setEnabled(idle);
		closeButton.setEnabled(idle);
		// The refresh queries the connection again so the status and dates reflect the finished
		// sync.
		refreshView(null);
	}

	private void runSync(boolean upload, boolean syncOutletSettings, Outlet outlet) {
		try {
			try {
				ignoreRadio.setEnabled(false);
				mergeRadio.setEnabled(false);
				terminalConfigRadio.setEnabled(false);
				// The maximum is 105, so the final value of 100 set on success paints as 95%.
				progressBar.setMaximum(105);
				progressBar.setVisible(true);
				cancelButton.setVisible(true);
				progressBar.setValue(0);
				progressLabel.setForeground(Color.BLUE);
				String outletId = outlet.getId();
				
				// The outlet currently in use is read before the sync, which may change it, and
				// compared afterwards.
				String associatedOutletId = DataProvider.get().getCurrentOutletId();
				if (upload) {
					SyncService.upload(this, outlet);
				} else {
					SyncService.sync(this, syncOutletSettings, outlet);
				}
				
				// Local data is reloaded after the sync; if the synced outlet differs from the one
				// in use, the user is told and the application restarts.
				DataProvider.get().initialize();
				if (!outletId.equals(associatedOutletId)) {
					POSMessageDialog.showMessage(Messages.getString("OutletChangeRestartMsg")); //$NON-NLS-1$
					Main.restart();
				}
				progressBar.setValue(100);
				progressLabel.setText(Messages.getString("CloudSyncDialog.29")); //$NON-NLS-1$
				progressLabel.setForeground(successColor);
			} catch (InterruptedException interruptedException) {
				// Reached when a progress callback sees the worker cancelled; the run ends as
				// cancelled rather than failed.
				PosLog.info(getClass(), Messages.getString("CloudSyncDialog.1")); //$NON-NLS-1$
				progressLabel.setText(Messages.getString("CloudSyncDialog.1")); //$NON-NLS-1$
				progressLabel.setForeground(Color.BLACK);
				setIdle(true);
				syncWorker.cancel(true);
			} catch (Exception e) {
				// Any other failure writes to the log area and turns the label red; the buttons
				// return to idle through done().
				printInfo("failed"); //$NON-NLS-1$
				PosLog.error(getClass(), e);
				progressLabel.setText(Messages.getString("CloudSyncDialog.30")); //$NON-NLS-1$
				progressLabel.setForeground(Color.RED);
			}
		}
		catch (PosException pe) {
			POSMessageDialog.showError(Messages.getString("CloudSyncDialog.31")); //$NON-NLS-1$
		}
		catch (Exception e) {
			POSMessageDialog.showError(Messages.getString("CloudSyncDialog.31"), e); //$NON-NLS-1$
		}
		finally {
			ignoreRadio.setEnabled(true);
			mergeRadio.setEnabled(true);
			terminalConfigRadio.setEnabled(true);
			// The conflict options are re-enabled and reloaded after every run, since the sync may
			// have changed the stored option.
			loadConflictOption();
			hideSubProgressView();
			// Only a cancelled run re-enables the buttons here; every other finish does so through
			// done().
			if (syncWorker.isCancelled()) {
				syncButton.setEnabled(true);
				closeButton.setEnabled(true);
			}
		}
	}

	@Override
	public void progress(int progress) {
		progressBar.setValue(progress);
	}
	
	@Override
	public void progress(String label) {
		progressLabel.setText(label);
	}

	@Override
	public void progress(int progress, String label) throws Exception {
		// This check is one of the points where a cancelled sync stops: the exception travels up
		// through SyncService into runSync's InterruptedException handler.
		if (syncWorker.isCancelled()) {
			throw new InterruptedException(Messages.getString("CloudSyncDialog.1")); //$NON-NLS-1$
		}
		progressBar.setValue(progress);
		progressLabel.setText(label);
	}
	
	@Override
	public void subProgress(String label) {
		subProgressLabel.setText(label);
		subProgressLabel.setVisible(true);
		subProgressBar.setVisible(true);
		subProgressBar.setValue(0);
	}

	@Override
	public void subProgress(int progress, String label) throws Exception {
		if (syncWorker.isCancelled()) {
			// The sub-progress row is hidden before the cancellation exception, so it does not
			// stay on screen.
			hideSubProgressView();
			throw new InterruptedException(Messages.getString("CloudSyncDialog.1")); //$NON-NLS-1$
		}
		subProgressLabel.setVisible(true);
		subProgressBar.setVisible(true);
		subProgressBar.setValue(progress);
		subProgressLabel.setText(label);
	}
	
	@Override
	public void hideSubProgressView() {
		subProgressBar.setVisible(false);
		subProgressLabel.setVisible(false);
	}

	@Override
	public void printInfo(String message) {
		logArea.append(message);
		DefaultCaret caret = (DefaultCaret) logArea.getCaret();
		// The caret follows each append and is moved to the end, keeping the latest message in
		// view.
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		logArea.setCaretPosition(logArea.getDocument().getLength());
	}

	@Override
	public void printError(String message) {
		// Errors are appended without moving the caret, so the log does not scroll to them.
		logArea.append(message);
	}

	@Override
	public Component getParentComponent() {
		// Lets sync code use this dialog as the parent for its own messages.
		return this;
	}

}
