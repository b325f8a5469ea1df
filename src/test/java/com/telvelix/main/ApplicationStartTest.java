/*
 * Checks that one start brings up the sample store and a visible POS window, and that the
 * back-office window builds a menu bar of six menus; it is hidden again afterwards.
 */
package com.telvelix.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

import com.telvelix.TestSupport;
import com.telvelix.model.util.DataProvider;
import com.telvelix.util.POSUtil;

public class ApplicationStartTest {

	@Test
	public void startShowsTheSampleStoreAndOpensTheBackOffice() throws Exception {
		TestSupport.start();
		assertEquals("store-1", DataProvider.get().getStore().getId()); //$NON-NLS-1$
		assertTrue(Application.getPosWindow().isShowing());
		POSUtil.getBackOfficeWindow().setVisible(true);
		JMenuBar menuBar = POSUtil.getBackOfficeWindow().getJMenuBar();
		assertEquals(6, menuBar.getMenuCount());
		POSUtil.getBackOfficeWindow().setVisible(false);
	}
}
