/*
 * Launches the launcher activity through MainActivityTest.launch, gives it focus and prints its
 * class, foreground flag and system-UI flags. It then pauses the activity and starts
 * NotificationService with title and text taken from system properties. Finally it prints the
 * title and text of each notification the shadow manager holds.
 */
package com.brasavio.parktycoon.dog.f2p;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in Robolectric: mvn -B test -Dtest=Start -Dtitle=... -Dtext=...
 * Launches the launcher activity, sends the game to the background, then does the engine's part
 * and starts NotificationService.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		ActivityController<? extends MainActivity> controller = MainActivityTest.launch().windowFocusChanged(true);
		MainActivity activity = controller.get();
		System.out.println("activity: " + activity.getClass().getName());
		System.out.println("foreground: " + MainApplication.isForeground);
		System.out.println("system UI flags: " + activity.getWindow().getDecorView().getSystemUiVisibility());

		// Pausing first is needed because the service posts nothing while the foreground flag is
		// set.
		controller.pause();
		Intent intent = new Intent(activity, NotificationService.class)
				.putExtra("title", System.getProperty("title"))
				.putExtra("text", System.getProperty("text"));
		// Unlike the tests, this goes through the controller's startCommand, which passes the
		// built intent to onStartCommand; a property that is not set gives a null extra.
		Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}
}
