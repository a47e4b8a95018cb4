/*
 * Robolectric tests of NotificationService that call onStartCommand directly on an already created
 * service, so each test controls the intent, and then check the shadow notification manager. The
 * title, text, ticker, icon, vibrate and warnonce extras are expected to become the notification's
 * fields. The service should post nothing while MainApplication.isForeground is true, fall back to
 * the drawable named icon for an unknown name, post each start as a separate notification, and
 * return START_STICKY when given no intent. The before-hook clears the static foreground flag so a
 * value left by another test cannot suppress posting.
 */
package com.brasavio.parktycoon.dog.f2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Fields are initialised for each test instance, so every test gets a fresh service and counts
	 * only the notifications it posts itself.
	 */
	private final ShadowNotificationManager posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	private final ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();

	private void start(String icon, boolean vibrate) {
		Intent intent = new Intent(app, NotificationService.class).putExtra("title", "Park").putExtra("text", "Dogs are hungry")
				.putExtra("ticker", "Feed").putExtra("icon", icon).putExtra("vibrate", vibrate).putExtra("warnonce", true);
		// Flags 0 and start id 1 are the same on every call, so eachStartPostsUnderNextId shows
		// that the service chooses a different notification id for each post itself.
		service.get().onStartCommand(intent, 0, 1);
	}

	private int iconId() {
		// Resource id of the app's drawable named icon, which both an explicit icon and the
		// fallback must produce; getIdentifier gives 0 if no such drawable exists.
		return app.getResources().getIdentifier("icon", "drawable", app.getPackageName());
	}

	@Before
	public void background() {
		MainApplication.isForeground = false;
	}

	@Test
	public void postsNotificationFromExtras() {
		start("icon", true);
		Notification n = posted.getNotification(0);
		assertEquals(iconId(), n.icon);
		assertEquals("Park", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Dogs are hungry", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Feed", n.tickerText.toString());
		// The ticker text is expected in the sub-text slot as well as in tickerText.
		assertEquals("Feed", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
		assertArrayEquals(new long[] {0, 100, 0, 100}, n.vibrate);
		assertTrue((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		// The content intent must open Main, so tapping the notification returns to the game.
		assertEquals(Main.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void foregroundPostsNothing() {
		MainApplication.isForeground = true;
		start("icon", false);
		assertEquals(0, posted.size());
	}

	@Test
	public void unknownIconFallsBackAndNoVibrateGivesNoPattern() {
		// An icon name with no matching drawable must resolve to the same id as icon rather than
		// to 0.
		start("no_such_icon", false);
		Notification n = posted.getNotification(0);
		assertEquals(iconId(), n.icon);
		assertNull(n.vibrate);
	}

	@Test
	public void eachStartPostsUnderNextId() {
		start("icon", false);
		start("icon", false);
		assertEquals(2, posted.size());
	}

	@Test
	public void stickyRestartPostsNothing() {
		// A null intent, which Android passes on a sticky restart, must be handled without posting
		// anything.
		assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
		assertEquals(0, posted.size());
	}

	@Test
	public void bindingGivesTheService() {
		NotificationService.LocalBinder binder = (NotificationService.LocalBinder) service.get().onBind(new Intent());
		assertSame(service.get(), binder.getService());
	}
}
