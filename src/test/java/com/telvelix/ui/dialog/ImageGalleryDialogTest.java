/*
 * Drives the image gallery and uploader dialogs end to end, then checks the stored ImageResource
 * rows. Each test first records the ids already present, so it inspects only the rows it created,
 * whatever earlier tests left in the shared database. Modal dialogs are answered by handlers
 * passed to DialogDriver.run. Work that must follow a dialog's own setup is queued with
 * invokeLater or run from a helper thread.
 */
package com.telvelix.ui.dialog;

import static com.telvelix.DialogDriver.all;
import static com.telvelix.DialogDriver.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telvelix.DialogDriver;
import com.telvelix.Messages;
import com.telvelix.TestSupport;
import com.telvelix.model.ImageResource;
import com.telvelix.model.ImageResource.IMAGE_CATEGORY;
import com.telvelix.model.dao.ImageResourceDAO;
import com.telvelix.swing.POSTextField;
import com.telvelix.swing.POSToggleButton;

/** Image upload: bulk from the gallery (image files only, any case, dots in the name; thumbnails added on the event thread; chosen category; picking one) and single with preview. */
class ImageGalleryDialogTest {

	@BeforeAll
	static void start() throws Exception {
		TestSupport.start();
	}

	private static void image(File dir, String name, String format) throws Exception {
		// Writes a blank 40 by 30 picture in the given format; the width checks below expect 40
		// from these files.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), format, new File(dir, name));
	}

	@Test
	void bulkUploadThenSelect() throws Exception {
		// Copy-on-write because the listener adds entries on whichever thread adds a thumbnail,
		// while the helper thread reads the size.
		List<Boolean> thumbnailsOnEventThread = new CopyOnWriteArrayList<>();
		File dir = Files.createTempDirectory("images").toFile();
		// An upper-case extension and a name with extra dots must both count as images, and
		// notes.txt must be skipped, so exactly 3 new rows are expected.
		image(dir, "a.png", "png");
		image(dir, "b.JPG", "jpg");
		image(dir, "holiday.2024.png", "png");
		Files.writeString(new File(dir, "notes.txt").toPath(), "not an image");
		// Any id not in this set counts as added by this test.
		Set<String> before = ids();
		ImageGalleryDialog gallery = ImageGalleryDialog.getInstance();
		gallery.setSelectBtnVisible(true);

		// The gallery may have been shown before, so it is pressed directly once its modal loop runs.
		new DialogDriver().run(() -> {
			// Queued before openFullScreen blocks in its modal loop, so the press runs once that
			// loop dispatches events.
			SwingUtilities.invokeLater(() -> press(gallery, Messages.getString("ImageGalleryDialog.2")));
			gallery.openFullScreen();
		},
				chooser -> {
					JFileChooser fileChooser = all(chooser, JFileChooser.class).get(0);
					// The whole directory is selected rather than single files.
					fileChooser.setSelectedFiles(new File[] { dir });
					fileChooser.approveSelection();
				},
				uploader -> {
					press(uploader, Messages.getString("ImageUploaderDialog.5"));
					((JPanel) all(uploader, JScrollPane.class).get(0).getViewport().getView()).addContainerListener(new ContainerAdapter() {
						public void componentAdded(ContainerEvent e) {
							thumbnailsOnEventThread.add(SwingUtilities.isEventDispatchThread());
						}
					});
					new Thread(() -> { // OK once the later thumbnails are shown
						// Polls every 50 ms, at most 100 times (5 s), until two thumbnails have
						// arrived; being off the event thread, it lets the uploader keep
						// dispatching meanwhile.
						for (int i = 0; i < 100 && thumbnailsOnEventThread.size() < 2; i++) {
							LockSupport.parkNanos(50_000_000);
						}
						// These two tasks run in queue order: first the uploader's save press,
						// then the check on the gallery's buttons.
						SwingUtilities.invokeLater(() -> press(uploader, Messages.getString("ImageUploaderDialog.15")));
						SwingUtilities.invokeLater(() -> {
							List<POSToggleButton> buttons = all(gallery, POSToggleButton.class);
							// The gallery holds its earlier buttons plus 3 new ones.
							assertEquals(before.size() + 3, buttons.size());
							buttons.get(0).doClick();
							press(gallery, Messages.getString("ImageGalleryDialog.3"));
						});
					}).start();
				});
		// Collapsing to a set fails if any thumbnail came from another thread, and also if none
		// was recorded, since an empty set is not Set.of(true).
		assertEquals(Set.of(true), new HashSet<>(thumbnailsOnEventThread));

		List<ImageResource> added = ImageResourceDAO.getInstance().findAll().stream().filter(r -> !before.contains(r.getId()))
				.collect(Collectors.toList());
		assertEquals(3, added.size());
		for (ImageResource resource : added) {
			// Every new row takes the category chosen in the uploader and has its big button image
			// made.
			assertEquals(IMAGE_CATEGORY.PEOPLE, resource.getImageCategory());
			assertNotNull(resource.getButtonBigImage());
		}
		// Because the first button was selected before the press, the gallery is not canceled and
		// holds an image.
		assertFalse(gallery.isCanceled());
		assertNotNull(gallery.getImageResource());
	}

	@Test
	void singleUploadShowsPreviewAndSaves() throws Exception {
		File file = new File(Files.createTempDirectory("image").toFile(), "photo.png");
		image(file.getParentFile(), file.getName(), "png");
		Set<String> before = ids();
		// A one-element array lets the lambda store the dialog it creates.
		ImageUploaderDialog[] uploader = new ImageUploaderDialog[1];
		new DialogDriver().run(() -> {
			uploader[0] = new ImageUploaderDialog(null, IMAGE_CATEGORY.FLOORPLAN);
			// Queued before open(), as in the bulk test, so the press runs once the modal loop is
			// dispatching.
			SwingUtilities.invokeLater(() -> press(uploader[0], Messages.getString("ImageUploaderDialog.11")));
			uploader[0].open();
		}, shown -> {}, chooser -> {
			JFileChooser fileChooser = all(chooser, JFileChooser.class).get(0);
			fileChooser.setSelectedFile(file);
			fileChooser.approveSelection();
			// The nested invokeLater puts the check behind the events the approval queues and
			// behind those they queue in turn.
			SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(() -> {
				// The first label with an icon is taken as the preview; its width must equal the
				// 40-pixel picture.
				assertEquals(40, all(uploader[0], JLabel.class).stream().filter(l -> l.getIcon() != null).findFirst().get().getWidth());
				all(uploader[0], POSTextField.class).get(0).setText("Front room");
				press(uploader[0], Messages.getString("ImageUploaderDialog.15"));
			}));
		});
		// Only one file was uploaded, so the first row not among the earlier ids is the saved one.
		ImageResource saved = ImageResourceDAO.getInstance().findAll().stream().filter(r -> !before.contains(r.getId())).findFirst().get();
		assertEquals(IMAGE_CATEGORY.FLOORPLAN, saved.getImageCategory());
		assertEquals("Front room", saved.getDescription());
		assertEquals(40, saved.getImageIcon().getIconWidth());
	}

	private static Set<String> ids() {
		return ImageResourceDAO.getInstance().findAll().stream().map(ImageResource::getId).collect(Collectors.toSet());
	}
}
