/*
 * Single shared dialog that lists every stored image as a toggle button in a wrapping grid.
 * openFullScreen resets the result, reloads the images and shows the dialog. The upload buttons
 * open an uploader and reload the grid when the upload is not canceled. The select button stores
 * the chosen image, clears the canceled flag and closes the dialog. Callers read getImageResource
 * after openFullScreen returns.
 */
package com.telvelix.ui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import com.telvelix.Messages;
import com.telvelix.model.ImageResource;
import com.telvelix.model.dao.ImageResourceDAO;
import com.telvelix.swing.POSToggleButton;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosUIManager;
import com.telvelix.swing.WrapLayout;
import com.telvelix.util.POSUtil;

/** Shows the stored images; uploads single or bulk images and, when asked, lets one be picked. */
public class ImageGalleryDialog extends POSDialog {
	/**
	 * Built on the first getInstance call and kept, so the select button's visibility and any
	 * earlier state carry over between openings.
	 */
	private static ImageGalleryDialog instance;
	private final JPanel imagePanel = new JPanel(new WrapLayout(FlowLayout.LEFT, PosUIManager.getSize(10), PosUIManager.getSize(10)));
	/**
	 * Maps each button to its image, in the order loaded, so doSelect can find the picked image.
	 */
	private final Map<POSToggleButton, ImageResource> imageButtons = new LinkedHashMap<>();
	private final PosButton selectButton = new PosButton(Messages.getString("ImageGalleryDialog.3")); //$NON-NLS-1$
	private ImageResource imageResource;

	private ImageGalleryDialog() {
		super(POSUtil.getBackOfficeWindow(), true);
		// There is no horizontal scroll bar, so WrapLayout wraps the buttons to the viewport's
		// width.
		JScrollPane scrollPane = new JScrollPane(imagePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		add(scrollPane, BorderLayout.CENTER);

		PosButton uploadButton = new PosButton(Messages.getString("ImageGalleryDialog.1")); //$NON-NLS-1$
		PosButton bulkUploadButton = new PosButton(Messages.getString("ImageGalleryDialog.2")); //$NON-NLS-1$
		PosButton closeButton = new PosButton(Messages.getString("ImageGalleryDialog.4")); //$NON-NLS-1$
		uploadButton.addActionListener(e -> doUpload(false));
		bulkUploadButton.addActionListener(e -> doUpload(true));
		selectButton.addActionListener(e -> doSelect());
		closeButton.addActionListener(e -> dispose());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(uploadButton);
		buttonPanel.add(bulkUploadButton);
		buttonPanel.add(selectButton);
		buttonPanel.add(closeButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	public static synchronized ImageGalleryDialog getInstance() {
		if (instance == null) {
			instance = new ImageGalleryDialog();
		}
		return instance;
	}

	public void setSelectBtnVisible(boolean visible) {
		selectButton.setVisible(visible);
	}

	/** Shows the gallery over the whole screen and returns when it closes. */
	public void openFullScreen() {
		// Reset before showing, so an opening that is closed or canceled leaves getImageResource
		// null rather than returning a previous pick.
		imageResource = null;
		setCanceled(true);
		loadImages();
		setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
		open();
	}

	public ImageResource getImageResource() {
		return imageResource;
	}

	private void loadImages() {
		imagePanel.removeAll();
		imageButtons.clear();
		// A fresh group on each load, so at most one button is selected and no earlier selection
		// survives.
		ButtonGroup buttonGroup = new ButtonGroup();
		for (ImageResource resource : ImageResourceDAO.getInstance().findAll()) {
			POSToggleButton button = new POSToggleButton(resource.getDescription());
			button.setIcon(resource.getButtonBigImage());
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			button.setHorizontalTextPosition(SwingConstants.CENTER);
			button.setPreferredSize(PosUIManager.getSize(160, 160));
			buttonGroup.add(button);
			imagePanel.add(button);
			imageButtons.put(button, resource);
		}
		// revalidate makes WrapLayout measure the new buttons; repaint clears the removed ones.
		imagePanel.revalidate();
		imagePanel.repaint();
	}

	private void doUpload(boolean bulk) {
		try {
			ImageUploaderDialog dialog = bulk ? new ImageUploaderDialog() : new ImageUploaderDialog((ImageResource) null);
			if (bulk) {
				// The bulk path picks the files first and stops if that choice is canceled.
				dialog.selectBulkImage();
				if (dialog.isCanceled()) {
					return;
				}
			}
			dialog.open();
			if (!dialog.isCanceled()) {
				loadImages();
			}
		} catch (Exception e) {
			// Any failure, including one from the uploader, is shown to the user, and the gallery
			// stays open.
			POSMessageDialog.showError(e.getMessage(), e);
		}
	}

	private void doSelect() {
		for (Map.Entry<POSToggleButton, ImageResource> entry : imageButtons.entrySet()) {
			if (entry.getKey().isSelected()) {
				imageResource = entry.getValue();
				setCanceled(false);
				dispose();
				return;
			}
		}
		// Reached only when no button is selected; the dialog stays open.
		POSMessageDialog.showError(Messages.getString("ImageGalleryDialog.5")); //$NON-NLS-1$
	}
}
