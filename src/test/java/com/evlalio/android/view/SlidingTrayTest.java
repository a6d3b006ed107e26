/*
 * Tests SlidingTray's behaviour on the tray built by SlidingTrayExampleTest.showTray, reusing its
 * drag and settle. Before each test, the handle's top when open (tray height minus handle height)
 * is stored, so drags can start on the handle wherever it sits.
 */
package com.evlalio.android.view;

import static com.evlalio.android.view.SlidingTrayExampleTest.HANDLE_HEIGHT;
import static com.evlalio.android.view.SlidingTrayExampleTest.drag;
import static com.evlalio.android.view.SlidingTrayExampleTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingTrayTest {
	private SlidingTray tray;
	private int openTop;

	@Before
	public void showTray() {
		tray = SlidingTrayExampleTest.showTray();
		openTop = tray.getHeight() - HANDLE_HEIGHT;
	}

	@Test
	public void flingClosesTrayThatAShortDragWouldLeaveOpen() {
		tray.openTray();
		// The tray starts open; an 80-pixel upward move in 40 ms is short but fast, and the tray
		// closes anyway.
		drag(tray, openTop + 30, openTop - 50, 40);
		settle();
		assertFalse(tray.isTrayOpen());
		assertEquals(0, tray.getHandle().getTop());
	}

	@Test
	public void lockedTrayIgnoresDragUntilUnlocked() {
		// After cancelTray, a full drag does not move the handle; after hideTray, the same drag
		// opens the tray.
		tray.cancelTray();
		drag(tray, 30, openTop, 1000);
		settle();
		assertFalse(tray.isTrayOpen());
		assertEquals(0, tray.getHandle().getTop());

		tray.hideTray();
		drag(tray, 30, openTop, 1000);
		settle();
		assertTrue(tray.isTrayOpen());
	}

	@Test
	public void listenersCalledOncePerOpenCloseAndDragStart() {
		final int[] calls = new int[3];
		tray.setOnDrawerOpenListener(new OnTrayOpenListener() {
			public void onOpen() {calls[0]++;}
		});
		tray.setOnHandleClosedListener(new OnTrayCloseListener() {
			public void onClose() {calls[1]++;}
		});
		tray.setOnHandleDraggedListener(new OnTrayDragListener() {
			public void onDrag() {calls[2]++;}
		});
		drag(tray, 30, openTop, 1000);
		settle();
		// A drag that opens the tray counts one open and one drag start; animateClose then adds
		// one close and no drag.
		assertArrayEquals(new int[] {1, 0, 1}, calls);
		tray.animateClose();
		settle();
		assertArrayEquals(new int[] {1, 1, 1}, calls);
	}

	@Test
	public void tapTogglesTrayOnlyWhenAllowed() {
		tray.setAllowSingleTap(false);
		// Down and up at the same height, 50 ms apart, make a tap, which toggles the tray only
		// when single taps are allowed.
		drag(tray, 30, 30, 50);
		settle();
		assertFalse(tray.isTrayOpen());

		tray.setAllowSingleTap(true);
		drag(tray, 30, 30, 50);
		settle();
		assertTrue(tray.isTrayOpen());
	}

	@Test
	public void openAndCloseAtOnceWithoutAnimation() {
		// openTray and closeTray move the handle at once, so no settle is needed before checking.
		tray.openTray();
		assertTrue(tray.isTrayOpen());
		assertEquals(openTop, tray.getHandle().getTop());
		tray.closeTray();
		assertFalse(tray.isTrayOpen());
		assertEquals(0, tray.getHandle().getTop());
	}
}
