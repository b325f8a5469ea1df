/*
 * Provides a modal back-office dialog for choosing image files, assigning an image category and
 * saving the results as ImageResource records. In single mode it edits one resource:
 * populateFields shows its current image and category, selectImage loads a replacement into the
 * preview, and doOk copies the form into the resource, saves it and sends an update notice. In
 * bulk mode the caller fills imageBytesList through selectBulkImage before open, since showImages
 * hides the select button once the dialog opens. open then starts a background thread that adds
 * one thumbnail per image, and doOk saves one new resource per image. dispose sets the shared
 * stopped flag so that thread stops adding thumbnails.
 */
package com.telvelix.ui.dialog;

import com.telvelix.Messages;
import com.telvelix.PosException;
import com.telvelix.PosLog;
import com.telvelix.model.ImageResource;
import com.telvelix.model.ImageResource.IMAGE_CATEGORY;
import com.telvelix.model.dao.ImageResourceDAO;
import com.telvelix.swing.POSFileChooser;
import com.telvelix.swing.POSTextField;
import com.telvelix.swing.POSToggleButton;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosUIManager;
import com.telvelix.swing.WrapLayout;
import com.telvelix.ui.TitlePanel;
import com.telvelix.ui.util.JpegReader;
import com.telvelix.util.ImageUtil;
import com.telvelix.util.POSUtil;
import com.pelbeno.rest.service.mqtt.OroMqttClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Modal on the back-office window; the canceled flag inherited from POSDialog is set by the
 * select, OK and Cancel paths so callers can tell how the dialog ended.
 */
public class ImageUploaderDialog extends POSDialog {
    /**
     * Used as the key into this class's Preferences node that stores the chooser's start location;
     * both choosers read it, but only selectImage writes it.
     */
    public static String LAST_USED_FOLDER = ""; //$NON-NLS-1$
    /**
     * Starts as PRODUCTS when no constructor argument sets it; populateFields replaces it with the
     * resource's own category, and both save methods overwrite it with the category of the
     * selected button.
     */
    private IMAGE_CATEGORY imageCategory = IMAGE_CATEGORY.PRODUCTS;
    private JLabel imagePreview;
    private JLabel descriptionLabel;
    /**
     * In single mode a null value makes saveImageResource create a new resource; in bulk mode
     * doSaveMultipleImage reassigns it for every image, so afterwards it holds the last resource
     * created.
     */
    private ImageResource imageResource;
    private POSTextField descriptionField;
    private POSToggleButton unlistedButton;
    private POSToggleButton floorplanButton;
    private POSToggleButton productsButton;
    private POSToggleButton peopleButton;
    private JPanel imagePanel;
    /**
     * Replaced with a new empty list every time the bulk chooser closes, even on cancel, then read
     * by showImages and doSaveMultipleImage.
     */
    private ArrayList<byte[]> imageBytesList;
    /**
     * True only for the two constructors without a resource; the button listeners read it at click
     * time, so setting it after initComponents still takes effect.
     */
    private boolean bulkMode;
    private JProgressBar progressBar;
    private JLabel statusLabel;
    private PosButton selectButton;
    /**
     * Rebuilt on every selection so each chooser reads the stored start location again.
     */
    private POSFileChooser fileChooser = null;

    /**
     * The category argument only applies when the resource is null or has no category, because
     * populateFields prefers the resource's own category.
     */
    public ImageUploaderDialog(ImageResource imageResource, IMAGE_CATEGORY imageCategory) {
        super(POSUtil.getBackOfficeWindow(), true);
        this.imageCategory = imageCategory;
        this.imageResource = imageResource;
        initComponents();
        populateFields();
    }

    public ImageUploaderDialog(ImageResource imageResource) {
        super(POSUtil.getBackOfficeWindow(), true);
        this.imageResource = imageResource;
        initComponents();
        populateFields();
    }

    /**
     * Bulk mode with a preset category, which becomes the default for every image saved.
     */
    public ImageUploaderDialog(IMAGE_CATEGORY imageCategory) {
        super(POSUtil.getBackOfficeWindow(), true);
        this.imageCategory = imageCategory;
        initComponents();
        populateFields();
        bulkMode = true;
    }

    /**
     * Bulk mode with the PRODUCTS default category.
     */
    public ImageUploaderDialog() {
        super(POSUtil.getBackOfficeWindow(), true);
        initComponents();
        populateFields();
        bulkMode = true;

    }

    /**
     * Builds every widget that populateFields and the select and save methods use, so it must run
     * before populateFields in each constructor.
     */
    private void initComponents() {
        TitlePanel titlePanel = new TitlePanel();
        titlePanel.setTitle(Messages.getString("ImageUploaderDialog.1")); //$NON-NLS-1$
        add(titlePanel, BorderLayout.NORTH);
        JPanel imageCategoryPanel = new JPanel();
        // The group keeps at most one category selected; populateFields always selects one, and
        // the save methods still fall back to PRODUCTS if none is.
        ButtonGroup buttonGroup = new ButtonGroup();
        unlistedButton = new POSToggleButton(Messages.getString("ImageUploaderDialog.2")); //$NON-NLS-1$
        floorplanButton = new POSToggleButton(Messages.getString("ImageUploaderDialog.3")); //$NON-NLS-1$
        productsButton = new POSToggleButton(Messages.getString("ImageUploaderDialog.4")); //$NON-NLS-1$
        peopleButton = new POSToggleButton(Messages.getString("ImageUploaderDialog.5")); //$NON-NLS-1$
        buttonGroup.add(unlistedButton);
        buttonGroup.add(floorplanButton);
        buttonGroup.add(productsButton);
        buttonGroup.add(peopleButton);
        imageCategoryPanel.add(unlistedButton);
        imageCategoryPanel.add(floorplanButton);
        imageCategoryPanel.add(productsButton);
        imageCategoryPanel.add(peopleButton);
        productsButton.setEnabled(true);
        JPanel contentPanel = new JPanel(new BorderLayout(5, 5));
        contentPanel.setBorder(new EmptyBorder(20, 5, 20, 5));
        contentPanel.add(imageCategoryPanel, BorderLayout.NORTH);
        imagePreview = new JLabel();
        descriptionLabel = new JLabel(Messages.getString("ImageUploaderDialog.6")); //$NON-NLS-1$
        descriptionField = new POSTextField(50);
        // WrapLayout wraps components onto new rows as the width allows; this panel holds the
        // single preview in single mode and the thumbnails in bulk mode.
        imagePanel = new JPanel(new WrapLayout(FlowLayout.CENTER, PosUIManager.getSize(20), PosUIManager.getSize(20)));
        imagePanel.setBorder(BorderFactory.createLineBorder(Color.gray));

        JScrollPane contentScroll = new JScrollPane(imagePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Scrolls 16 pixels per wheel step instead of the default single pixel.
        contentScroll.getVerticalScrollBar().setUnitIncrement(16);
        contentScroll.setPreferredSize(new Dimension(350, 220));
        contentScroll.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        contentScroll.setVisible(true);

        contentPanel.add(contentScroll);
        JPanel descriptionPanel = new JPanel();
        descriptionPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
        descriptionPanel.setLayout(new BorderLayout(5, 0));

        descriptionPanel.add(descriptionLabel, BorderLayout.WEST);
        descriptionPanel.add(descriptionField, BorderLayout.CENTER);
        contentPanel.add(descriptionPanel, BorderLayout.SOUTH);

        // hidemode 3 makes hidden components take no space, so the status label and progress bar
        // leave no gap until showImages reveals them.
        JPanel actionPanel = new JPanel(new MigLayout("fillx, hidemode 3", "[grow][grow][grow]", "")); //$NON-NLS-1$ //$NON-NLS-2$
        progressBar = new JProgressBar();
        progressBar.setBounds(40, 40, 160, 30);
        progressBar.setValue(0);
        // Only the minimum is fixed here; showImages sets the maximum to the number of images once
        // loading starts.
        progressBar.setMinimum(0);
        progressBar.setStringPainted(true);
        progressBar.setVisible(false);
        actionPanel.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));

        selectButton = new PosButton(Messages.getString("ImageUploaderDialog.11")); //$NON-NLS-1$
        // PosException messages are shown on their own, while any other exception is also shown
        // with its stack trace.
        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    if (!bulkMode) {
                        selectImage();
                    } else {
                        selectBulkImage();
                    }
                } catch (PosException e1) {
                    POSMessageDialog.showError(e1.getMessage());
                } catch (Exception e2) {
                    POSMessageDialog.showError(e2.getMessage(), e2);
                }
            }
        });

        PosButton okButton = new PosButton(Messages.getString("ImageUploaderDialog.15")); //$NON-NLS-1$
        okButton.setPreferredSize(PosUIManager.getSize(100, 0));
        // doOk disposes only when saving succeeds; setCanceled(false) runs in either case,
        // including a failed bulk save that leaves the dialog open.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doOk();
                setCanceled(false);
            }
        });

        PosButton cancelButton = new PosButton(Messages.getString("ImageUploaderDialog.16")); //$NON-NLS-1$
        // The canceled flag is set before dispose so it is already true when the dialog closes.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCanceled(true);
                dispose();
            }
        });

        statusLabel = new JLabel(Messages.getString("ImageUploaderDialog.17")); //$NON-NLS-1$
        statusLabel.setVisible(false);

        actionPanel.add(selectButton, ""); //$NON-NLS-1$
        // The status label and progress bar share one cell, and the OK and Cancel buttons share
        // another on the right.
        actionPanel.add(statusLabel, "left,split 2"); //$NON-NLS-1$
        actionPanel.add(progressBar, ""); //$NON-NLS-1$
        actionPanel.add(okButton, "growy,right,skip 2, split 2"); //$NON-NLS-1$
        actionPanel.add(cancelButton, ""); //$NON-NLS-1$

        add(contentPanel, BorderLayout.CENTER);
        add(actionPanel, BorderLayout.SOUTH);
    }

    /**
     * In single mode saveImageResource logs and swallows its own errors, so the save and notify
     * still run on whatever state the resource reached. In bulk mode a false result returns before
     * dispose and keeps the selection available.
     */
    public void doOk() {
        if (!bulkMode) {
            saveImageResource();
            ImageResourceDAO.getInstance().saveOrUpdate(imageResource);
            OroMqttClient.getInstance().notifyDataUpdated(ImageResource.class);
        } else if (!doSaveMultipleImage()) {
            return;
        }
        dispose();
    }

    /**
     * Copies the form into the resource and creates one with the PNG format property when none
     * exists. The category comes from the selected toggle button, with PRODUCTS as the fallback
     * when none is selected. Any exception is only logged.
     */
    private void saveImageResource() {
        try {
            if (imageResource == null) {
                imageResource = new ImageResource();
                imageResource.addProperty("imageFormat", ImageUtil.IMAGE_FORMAT_PNG); //$NON-NLS-1$
            }
            // Only selectImage sets this property, so an existing resource keeps its stored bytes
            // unless a new file was picked; populateFields shows its icon but does not set the
            // property.
            byte[] imageBytes = (byte[]) imagePreview.getClientProperty("image"); //$NON-NLS-1$
            if (imageBytes != null)
                imageResource.setImageBytes(imageBytes);
            imageResource.setDescription(descriptionField.getText());
            if (unlistedButton.isSelected()) {
                imageResource.setImageCategoryNum(IMAGE_CATEGORY.UNLISTED.getType());
                imageCategory = IMAGE_CATEGORY.UNLISTED;
            } else if (floorplanButton.isSelected()) {
                imageResource.setImageCategoryNum(IMAGE_CATEGORY.FLOORPLAN.getType());
                imageCategory = IMAGE_CATEGORY.FLOORPLAN;
            } else if (peopleButton.isSelected()) {
                imageResource.setImageCategoryNum(IMAGE_CATEGORY.PEOPLE.getType());
                imageCategory = IMAGE_CATEGORY.PEOPLE;
            } else if (productsButton.isSelected()) {
                imageResource.setImageCategoryNum(IMAGE_CATEGORY.PRODUCTS.getType());
                imageCategory = IMAGE_CATEGORY.PRODUCTS;
            } else {
                imageResource.setImageCategoryNum(IMAGE_CATEGORY.PRODUCTS.getType());
                imageCategory = IMAGE_CATEGORY.PRODUCTS;
            }
        } catch (Exception e) {
            PosLog.error(ImageUploaderDialog.class, e.getMessage(), e);
        }
    }

    /**
     * Builds one new resource per entry, each with the PNG format property and the single selected
     * category, and leaves the description unset. With an empty list, the empty collection is
     * passed to saveOrUpdate and true is returned unless that call throws. A null list fails on
     * the loop, which is caught, shown and reported as false.
     */
    public boolean doSaveMultipleImage() {
        try {
            List<ImageResource> imageResources = new ArrayList<ImageResource>();
            for (byte[] imageBytes : imageBytesList) {
                imageResource = new ImageResource();
                imageResource.addProperty("imageFormat", ImageUtil.IMAGE_FORMAT_PNG); //$NON-NLS-1$
                // A null entry, which addImageFile can add when conversion yields nothing,
                // produces a resource without image bytes.
                if (imageBytes != null)
                    imageResource.setImageBytes(imageBytes);
                if (unlistedButton.isSelected()) {
                    imageResource.setImageCategoryNum(IMAGE_CATEGORY.UNLISTED.getType());
                    imageCategory = IMAGE_CATEGORY.UNLISTED;
                } else if (floorplanButton.isSelected()) {
                    imageResource.setImageCategoryNum(IMAGE_CATEGORY.FLOORPLAN.getType());
                    imageCategory = IMAGE_CATEGORY.FLOORPLAN;
                } else if (peopleButton.isSelected()) {
                    imageResource.setImageCategoryNum(IMAGE_CATEGORY.PEOPLE.getType());
                    imageCategory = IMAGE_CATEGORY.PEOPLE;
                } else if (productsButton.isSelected()) {
                    imageResource.setImageCategoryNum(IMAGE_CATEGORY.PRODUCTS.getType());
                    imageCategory = IMAGE_CATEGORY.PRODUCTS;
                } else {
                    imageResource.setImageCategoryNum(IMAGE_CATEGORY.PRODUCTS.getType());
                    imageCategory = IMAGE_CATEGORY.PRODUCTS;
                }
                imageResources.add(imageResource);
            }
            // All resources are saved in a single call followed by one update notification.
            // A failure is shown and false keeps the dialog open.
            ImageResourceDAO.getInstance().saveOrUpdate(imageResources);
            OroMqttClient.getInstance().notifyDataUpdated(ImageResource.class);
            return true;
        } catch (Exception e) {
            PosLog.error(getClass(), e);
            POSMessageDialog.showError(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Lets the user pick several files and folders at once, with no accept-all filter. A chosen
     * folder is expanded one level only: each of its entries is passed to addImageFile, which
     * filters by extension, and subfolders are not searched. A read error propagates to the select
     * button's listener, and images added before the error stay in the list.
     */
    public void selectBulkImage() throws Exception {
        try {
            Preferences pref = Preferences.userRoot().node(this.getClass().getName());
            if (LAST_USED_FOLDER != null) {
                fileChooser = new POSFileChooser(pref.get(LAST_USED_FOLDER, new File(".").getAbsolutePath())); //$NON-NLS-1$
            } else {
                fileChooser = new POSFileChooser();
            }
            fileChooser.setMultiSelectionEnabled(true);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fileChooser.setAcceptAllFileFilterUsed(false);
            int option = fileChooser.showOpenDialog(POSUtil.getFocusedWindow());
            // Reset before checking the option, so a cancel leaves an empty list rather than the
            // previous selection.
            imageBytesList = new ArrayList<byte[]>();
            if (option != JFileChooser.APPROVE_OPTION) {
                return;
            }
            for (File file : fileChooser.getSelectedFiles()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    // A folder that cannot be listed is skipped.
                    if (files == null)
                        continue;
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory())
                            addImageFile(files[i]);
                        else
                            addImageFile(files[i]);
                    }
                } else
                    addImageFile(file);
            }
            // Reached only after every chosen file has been processed without an exception.
            setCanceled(false);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Written by dispose on the event thread and read by the loading thread, so volatile makes the
     * change visible there.
     */
    volatile boolean stopped = false;

    /**
     * Scaling and the pause between items run off the event thread, while every change to the
     * Swing components goes through invokeAndWait.
     */
    public void showImages() {
        if (!bulkMode) {
            progressBar.setVisible(false);
            return;
        }
        progressBar.setVisible(true);
        selectButton.setVisible(false);
        // Thumbnails are added one at a time, 500 ms apart: a background thread waits and the
        // components are changed on the event thread. Disposing the dialog stops it. imageBytesList
        // must already be filled by selectBulkImage; a null list throws here and the error is only
        // logged.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            public void run() {
                try {
                    // Counts from 1 so the bar shows completed items; for example, with 3 images
                    // the maximum is 3 and the bar reads 1, 2 and then 3.
                    int i = 1;
                    SwingUtilities.invokeAndWait(() -> {
                        progressBar.setMaximum(imageBytesList.size());
                        statusLabel.setVisible(true);
                    });
                    for (byte[] image : imageBytesList) {
                        // Checked once per image before scaling, so an image already being added
                        // still finishes after dispose.
                        if (stopped)
                            return;
                        ImageIcon imageIcon = ImageResource.getScaledImageIcon(new ImageIcon(image), 200);
                        SwingUtilities.invokeAndWait(() -> {
                            JLabel label = new JLabel();
                            // Each thumbnail keeps its source bytes under the same "image" key the
                            // single preview uses.
                            label.putClientProperty("image", image);
                            label.setOpaque(true);
                            label.setPreferredSize(PosUIManager.getSize(200, 200));
                            label.setIcon(imageIcon);
                            label.setBackground(Color.WHITE);
                            label.setHorizontalAlignment(SwingConstants.CENTER);
                            label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                            imagePanel.add(label);
                            imagePanel.revalidate();
                            imagePanel.repaint();
                        });
                        Thread.sleep(500);
                        int value = i;
                        SwingUtilities.invokeAndWait(() -> progressBar.setValue(value));
                        i++;
                    }
                }
                catch (Exception e) {
                    PosLog.error(getClass(), e);

                }
            }
        });
        // Lets the submitted task run to the end, then ends the executor's thread; no further
        // tasks can be added.
        executor.shutdown();
    }

    /**
     * Extensions are compared after trimming and lower-casing, so "Photo.JPG" gives "JPG", which
     * matches "jpg"; unsupported files are skipped without notice.
     */
    private void addImageFile(File file) throws Exception {
        String extension = extractExtension(file.toString());
        if (getSupportedExtensions().contains(extension.trim().toLowerCase())) {

            BufferedImage currentImage = JpegReader.readImage(file);
            byte[] imageBytes = ImageUtil.convertImageToByteArray(currentImage);
            // Integer division means a result of 1,025,023 bytes gives 1000 and is kept as is,
            // while 1,025,024 bytes gives 1001 and is rescaled and converted again.
            if (imageBytes != null && imageBytes.length / 1024 > 1000) {
                currentImage = ImageUtil.doScaleImageWithRatio(currentImage, false, currentImage.getWidth(), currentImage.getHeight());
                imageBytes = ImageUtil.convertImageToByteArray(currentImage);
            }
            // The bytes are added even when null.
            imageBytesList.add(imageBytes);
        }
    }

    /**
     * Returns everything after the last dot of the file name, so "C:\\img\\a.png" gives "png",
     * "a.b.png" gives "png", a name with no dot gives "" and null gives null.
     */
    private String extractExtension(String filename) {
        if (filename == null) {
            return null;
        }
        // Drops everything up to the last slash or backslash, so dots in folder names are ignored;
        // for example, "/a.b/c" gives "c" and then "".
        filename = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
        int extensionPos = filename.lastIndexOf('.');
        if (extensionPos == -1)
            return "";
        return filename.substring(extensionPos + 1);
    }

    /**
     * Returns a new lower-case list on each call; addImageFile lower-cases the extension before
     * looking it up.
     */
    private List<String> getSupportedExtensions() {
        return Arrays.asList("jpg", "jpeg", "png", "gif");
    }

    /**
     * Loads one file into the preview and stores its bytes on the preview for saveImageResource.
     * The image always passes through doScaleImageWithRatio, while bulk files are only rescaled
     * above the size limit. The full path of the picked file is stored under the preference key,
     * so the next chooser starts from it.
     */
    public void selectImage() throws Exception {
        Preferences pref = Preferences.userRoot().node(this.getClass().getName());
        if (LAST_USED_FOLDER != null) {
            fileChooser = new POSFileChooser(pref.get(LAST_USED_FOLDER, new File(".").getAbsolutePath())); //$NON-NLS-1$
        } else {
            fileChooser = new POSFileChooser();
        }
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int option = fileChooser.showOpenDialog(POSUtil.getFocusedWindow());
        if (option == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            pref.put(LAST_USED_FOLDER, file.getPath());
            // A missing file shows an error and leaves the previous preview and bytes in place.
            if (!file.exists()) {
                POSMessageDialog.showError(Messages.getString("ImageUploaderDialog.7")); //$NON-NLS-1$
                return;
            }
            BufferedImage currentImage = JpegReader.readImage(file);
            currentImage = ImageUtil.doScaleImageWithRatio(currentImage, false, currentImage.getWidth(), currentImage.getHeight());
            imagePreview.setIcon(new ImageIcon(currentImage));
            byte[] imageBytes = ImageUtil.convertImageToByteArray(currentImage);
            imagePreview.putClientProperty("image", imageBytes); //$NON-NLS-1$
            imagePreview.setText(""); //$NON-NLS-1$
            // Adding the preview again when it is already in the panel moves it rather than
            // duplicating it, so repeated picks still show one preview.
            imagePanel.add(imagePreview);
            imagePanel.revalidate();
            setCanceled(false);
        } else if (option == JFileChooser.CANCEL_OPTION) {
            setCanceled(true);
        }
    }

    /**
     * Selects exactly one category button, falling back to PRODUCTS for a null or other category,
     * then shows the resource's icon and description. The early returns mean the description is
     * filled only when the resource has an icon. The preview is added only when it has no parent,
     * so it is never added twice.
     */
    private void populateFields() {
        if (imageResource != null && imageResource.getImageCategory() != null) {
            imageCategory = imageResource.getImageCategory();
        }
        if (imageCategory == IMAGE_CATEGORY.UNLISTED) {
            unlistedButton.setSelected(true);
        } else if (imageCategory == IMAGE_CATEGORY.FLOORPLAN) {
            floorplanButton.setSelected(true);
        } else if (imageCategory == IMAGE_CATEGORY.PRODUCTS) {
            productsButton.setSelected(true);
        } else if (imageCategory == IMAGE_CATEGORY.PEOPLE) {
            peopleButton.setSelected(true);
        } else {
            productsButton.setSelected(true);
        }
        if (imageResource == null) {
            return;
        }
        ImageIcon icon = imageResource.getImageIcon();
        if (icon == null) {
            return;
        }
        imagePreview.setText(""); //$NON-NLS-1$
        imagePreview.setIcon(icon);
        if (imagePreview.getParent() == null)
            imagePanel.add(imagePreview);
        if (imageResource.getDescription() != null) {
            descriptionField.setText(imageResource.getDescription());
        }
    }

    /**
     * Returns the resource after a single-mode save, the last resource created after a bulk save,
     * or the constructor's value when nothing was saved.
     */
    public ImageResource getSelectedImageResourse() {
        return imageResource;
    }

    @Override
    public void open() {
        showImages();
        super.open();
    }

    @Override
    public void dispose() {
        // Set before closing so the loading thread stops at its next check instead of adding more
        // labels.
        stopped = true;
        super.dispose();
    }

    /**
     * Only hides the widgets; saveImageResource still copies the field's text into the resource.
     */
    public void setDescriptionVisible(boolean visible) {
        descriptionLabel.setVisible(visible);
        descriptionField.setVisible(visible);
    }
}
