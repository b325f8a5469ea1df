/*
 * Lets a test drive real modal dialogs without a user. run starts the action on the Swing event
 * thread while a second thread polls the open windows every 50 ms and hands each newly shown
 * JDialog to the next step. Windows open before the call are ignored, so only the action's dialogs
 * are answered. The static helpers search a container's component tree depth-first to find, press
 * and select components, and message uses them to record and close a message box.
 */
package com.telvelix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the real dialogs in tests: each step answers, in order, the next dialog that shows. */
public class DialogDriver {
	public final List<String> messages = new ArrayList<>();

	/** Runs the action on the event thread and answers the dialogs it opens; fails after 20 s. */
	@SafeVarargs
	public final void run(Runnable action, Consumer<JDialog>... steps) throws Exception {
		Set<Window> seen = new HashSet<>(Arrays.asList(Window.getWindows()));
		new Thread(() -> {
			int step = 0;
			// Polls up to 400 times at 50 ms, about 20 s to match the wait below, and stops once
			// every step is handed out.
			for (int i = 0; i < 400 && step < steps.length; i++, LockSupport.parkNanos(50_000_000)) {
				for (Window window : Window.getWindows()) {
					// seen.add is false for a window already known, so each dialog gets exactly
					// one step.
					if (step < steps.length && window instanceof JDialog && window.isShowing() && seen.add(window)) {
						Consumer<JDialog> answer = steps[step++];
						// The answer runs on the event thread because Swing components belong
						// there; the modal dialog's own event loop keeps that thread serving it.
						SwingUtilities.invokeLater(() -> answer.accept((JDialog) window));
					}
				}
			}
		}).start();
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			action.run();
			done.countDown();
		});
		// Fails when the action has not returned within 20 s, for example when fewer steps than
		// dialogs were given and one stays open.
		if (!done.await(20, TimeUnit.SECONDS)) {
			throw new AssertionError("dialogs not answered; messages: " + messages);
		}
	}

	/** A step that records the message box's text and presses OK. */
	public Consumer<JDialog> message() {
		return dialog -> {
			messages.add(String.valueOf(all(dialog, JOptionPane.class).get(0).getMessage()));
			press(dialog, "OK");
		};
	}

	public static void press(Container container, String text) {
		// Clicks the first button whose text matches exactly; when none matches, get throws
		// NoSuchElementException.
		all(container, AbstractButton.class).stream().filter(button -> text.equals(button.getText())).findFirst().get().doClick();
	}

	/** Selects the entry shown as the text in the n-th combo box. */
	public static void select(Container container, int n, String text) {
		JComboBox<?> box = all(container, JComboBox.class).get(n);
		for (int i = 0; i < box.getItemCount(); i++) {
			// Every matching entry is selected in turn, so the last entry with that text wins.
			if (text.equals(String.valueOf(box.getItemAt(i)))) {
				box.setSelectedIndex(i);
			}
		}
	}

	public static <T> T find(Container container, Class<T> type, Predicate<T> test) {
		return all(container, type).stream().filter(test).findFirst().get();
	}

	public static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth-first: each child is listed before its own descendants.
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}
}
