package com.telvelix.swing;

import java.awt.Component;

/** Receives progress of a long task; the methods that throw may cancel it. */
public interface ProgressObserver {

	void progress(int progress);

	void progress(String label);

	void progress(int progress, String label) throws Exception;

	void subProgress(String label);

	void subProgress(int progress, String label) throws Exception;

	void hideSubProgressView();

	void printInfo(String message);

	void printError(String message);

	Component getParentComponent();
}
