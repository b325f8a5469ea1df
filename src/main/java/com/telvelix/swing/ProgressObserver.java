/*
 * Callback through which a long task reports its overall and sub-step progress, text labels and
 * messages.
 */
package com.telvelix.swing;

import java.awt.Component;

/** Receives progress of a long task; the methods that throw may cancel it. All but printInfo do nothing unless overridden. */
public interface ProgressObserver {

	default void progress(int progress) {
	}

	default void progress(String label) {
	}

	default void progress(int progress, String label) throws Exception {
	}

	default void subProgress(String label) {
	}

	default void subProgress(int progress, String label) throws Exception {
	}

	default void hideSubProgressView() {
	}

	void printInfo(String message);

	default void printError(String message) {
	}

	/**
	 * Null unless overridden; callers must handle having no component.
	 */
	default Component getParentComponent() {
		return null;
	}
}
