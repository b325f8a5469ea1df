/*
 * A Swing panel for editing how a menu button looks: an optional gallery image, a button color, a
 * text color, and whether text is shown with the image. An outer form pushes values in through the
 * setters and reads them back through the getters. The chosen ImageResource lives in one field,
 * which the select, clear and set methods each replace. The two color combos preview each other:
 * choosing a button color paints the text-color combo's background, and choosing a text color sets
 * the foreground of both combos.
 */
package com.telvelix.ui.menuitem;

import com.telvelix.Messages;
import com.telvelix.model.ImageResource;
import com.telvelix.model.PosColor;
import com.telvelix.swing.POSColorComboBox;
import com.telvelix.swing.PosUIManager;
import com.telvelix.swing.TransparentPanel;
import com.telvelix.ui.dialog.ImageGalleryDialog;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class ButtonStylePanel extends TransparentPanel {
	private JCheckBox showTextCheckBox;
	private POSColorComboBox buttonColorComboBox;
	private POSColorComboBox textColorComboBox;
	private JLabel imageLabel;
	/**
	 * Source of getImageResourceId; stays null until an image is chosen or set, and doClearImage
	 * sets it back to null.
	 */
	private ImageResource imageResource;
	/**
	 * Fixed at construction; init reads it to show or hide the select and clear buttons.
	 */
	private boolean imageButtonsVisible;

	public ButtonStylePanel() {
		this(true);
	}

	public ButtonStylePanel(boolean imageButtonsVisible) {
		this.imageButtonsVisible = imageButtonsVisible;
		init();
	}

	private void init() {
		// With hidemode 3, hidden components take no space, so when the image buttons are hidden,
		// cell 1 1 holds only the image preview.
		setLayout(new MigLayout("hidemode 3, insets 10", "[][]100[][][][]", "[][][center][][][]")); //$NON-NLS-1$ //$NON-NLS-2$

		showTextCheckBox = new JCheckBox(Messages.getString("MenuItemForm.40")); //$NON-NLS-1$
		JLabel lblImage = new JLabel(Messages.getString("MenuItemForm.28")); //$NON-NLS-1$
		imageLabel = new JLabel(""); //$NON-NLS-1$
		JButton clearBtn = new JButton(Messages.getString("MenuItemForm.34")); //$NON-NLS-1$
		JButton selectBtn = new JButton("..."); //$NON-NLS-1$

		clearBtn.setVisible(imageButtonsVisible);
		selectBtn.setVisible(imageButtonsVisible);

		buttonColorComboBox = new POSColorComboBox();
		JLabel textColorLabel = new JLabel(Messages.getString("MenuItemForm.lblTextColor.text")); //$NON-NLS-1$
		textColorComboBox = new POSColorComboBox(Boolean.FALSE);
		JLabel buttonColorLabel = new JLabel(Messages.getString("BUTTON_COLOR"));//$NON-NLS-1$
		buttonColorComboBox.setPreferredSize(new Dimension(228, 40));
		textColorComboBox.setPreferredSize(new Dimension(228, 40));

		lblImage.setHorizontalAlignment(SwingConstants.TRAILING);
		showTextCheckBox.setActionCommand(Messages.getString("MenuItemForm.41")); //$NON-NLS-1$

		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		imageLabel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		imageLabel.setPreferredSize(PosUIManager.getSize(200, 200));

		add(lblImage, "cell 0 1,right"); //$NON-NLS-1$
		// The image label and both buttons are placed in the same cell 1 1, so MigLayout flows
		// them side by side in one cell.
		add(imageLabel, "cell 1 1, grow"); //$NON-NLS-1$
		add(clearBtn, "cell  1 1"); //$NON-NLS-1$
		add(selectBtn, "cell 1 1"); //$NON-NLS-1$
		add(buttonColorLabel, "cell 0 2,right"); //$NON-NLS-1$
		add(buttonColorComboBox, "cell 1 2"); //$NON-NLS-1$
		add(textColorLabel, "cell 0 3,right"); //$NON-NLS-1$
		add(textColorComboBox, "cell 1 3"); //$NON-NLS-1$
		add(showTextCheckBox, "cell 1 4"); //$NON-NLS-1$

		selectBtn.addActionListener(e -> doSelectImageFile());
		clearBtn.addActionListener(e -> doClearImage());
		// The button color is previewed as the text combo's background, so that combo shows the
		// text color against the button color it will sit on.
		buttonColorComboBox.addActionListener(e -> {
			Color c = ((PosColor) buttonColorComboBox.getSelectedItem()).getColor();
			if (c != null) {
				textColorComboBox.setBackground(c);
			}
		});
		textColorComboBox.addActionListener(e -> {
			Color c = ((PosColor) textColorComboBox.getSelectedItem()).getColor();
			if (c != null) {
				buttonColorComboBox.setForeground(c);
				textColorComboBox.setForeground(c);
			}
		});
	}

	/**
	 * The gallery is a shared instance, so its title and select-button settings are set on every
	 * call. The result is read as soon as openFullScreen returns.
	 */
	protected void doSelectImageFile() {
		ImageGalleryDialog dialog = ImageGalleryDialog.getInstance();
		dialog.setTitle(Messages.getString("ButtonStylePanel.8"));//$NON-NLS-1$
		dialog.setResizable(true);
		dialog.setSelectBtnVisible(true);
		dialog.openFullScreen();

		if (dialog.isCanceled())
			return;

		// A null result still replaces the stored resource, but the icon is only updated for a
		// non-null one.
		imageResource = dialog.getImageResource();
		if (imageResource != null) {
			imageLabel.setIcon(imageResource.getButtonBigImage());
		}
	}

	protected void doClearImage() {
		// Clearing both the icon and the field keeps the preview in step with getImageResourceId,
		// which then returns an empty string.
		imageLabel.setIcon(null);
		imageResource = null;
	}

	public boolean isShowTextWithImage() {
		return showTextCheckBox.isSelected();
	}

	public void setShowTextWithImage(boolean selected) {
		showTextCheckBox.setSelected(selected);
	}

	public Integer getButtonColorCode() {
		return buttonColorComboBox.getSelectedColorCode();
	}

	public Integer getTextColorCode() {
		return textColorComboBox.getSelectedColorCode();
	}

	/**
	 * Selects the matching Background entry and previews it on the combo.
	 */
	public void setButtonColor(Color background) {
		buttonColorComboBox.setSelectedItem(PosColor.fromColor(background, PosColor.Background));
		buttonColorComboBox.setBackground(background);
	}

	/**
	 * Only previews the color as the combo's background and does not change its selection;
	 * setTextForegroundColor is what selects a text color.
	 */
	public void setTextColor(Color background) {
		textColorComboBox.setBackground(background);
	}

	public void setTextForegroundColor(Color foreground) {
		// Mirrors the text-color listener: the Foreground entry is selected, and its color becomes
		// the foreground of both combos.
		textColorComboBox.setSelectedItem(PosColor.fromColor(foreground, PosColor.Foreground));
		textColorComboBox.setForeground(foreground);
		buttonColorComboBox.setForeground(foreground);
	}

	public String getImageResourceId() {
		// Returns an empty string instead of null when no image is set.
		if (imageResource != null) {
			return imageResource.getId();
		}
		return "";
	}

	public ImageResource getImageResource() {
		return imageResource;
	}

	public void setImageResource(ImageResource imageResource) {
		// A null argument clears the field but keeps the icon that is already shown; doClearImage
		// resets both.
		this.imageResource = imageResource;

		if (imageResource != null) {
			imageLabel.setIcon(imageResource.getButtonBigImage());
		}
	}
}
