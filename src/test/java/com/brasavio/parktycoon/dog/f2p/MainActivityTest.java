/*
 * Robolectric tests that start the launcher activity the way Android does and check what it sets
 * up: the application class, the Main subclass and the static singleton, the system-UI flags on
 * focus and after a system-bar change, the foreground flag across resume and pause, and the
 * forwarding of activity results to the static Play Games instance. Start reuses the shared launch
 * helper. The after-hook resets that static instance so one a test installs cannot leak into the
 * next test.
 */
package com.brasavio.parktycoon.dog.f2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.ideaworks3d.marmalade.s3egoogleplaygames.s3eGooglePlayGames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Builds the activity that the manifest's launcher intent names, as Android starts it. */
	static ActivityController<? extends MainActivity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Taking the class from the intent's component, rather than naming Main, makes the test
		// follow whatever the manifest declares; asSubclass throws ClassCastException if that
		// class is not a MainActivity.
		Class<? extends MainActivity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
		return Robolectric.buildActivity(cls, intent).setup();
	}

	@After
	public void clear() {
		s3eGooglePlayGames.s_Instance = null;
	}

	@Test
	public void launcherIntentStartsMainInMainApplication() throws Exception {
		MainActivity activity = launch().get();
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		assertEquals(Main.class, activity.getClass());
		assertSame(activity, MainActivity.singleton);
	}

	@Test
	public void focusAndSystemBarsKeepImmersiveFlags() throws Exception {
		ActivityController<? extends MainActivity> controller = launch();
		View decor = controller.get().getWindow().getDecorView();
		controller.windowFocusChanged(true);
		// 5894 is the exact value the activity is expected to set once it gains focus.
		assertEquals(5894, decor.getSystemUiVisibility());

		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		// Losing focus must leave the flags alone, so the fullscreen-only value set just before
		// survives.
		controller.windowFocusChanged(false);
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());

		// A system-bar change reported with visibility 0 must make the activity put the full value
		// back.
		decor.dispatchSystemUiVisibilityChanged(0);
		assertEquals(5894, decor.getSystemUiVisibility());
	}

	@Test
	public void resumeAndPauseSetForeground() throws Exception {
		ActivityController<? extends MainActivity> controller = launch();
		assertTrue(MainApplication.isForeground);
		controller.pause();
		assertFalse(MainApplication.isForeground);
	}

	@Test
	public void activityResultReachesPlayGamesWhenLoaded() throws Exception {
		MainActivity activity = launch().get();
		Intent data = new Intent("result");
		// s_Instance is still null here, since the after-hook cleared it, so this call must return
		// without throwing; only the second call, once an instance is installed, is expected to
		// forward.
		activity.onActivityResult(7, 1, data);

		// Array slots let the anonymous subclass record what it receives, since locals it captures
		// must be effectively final.
		final Object[] seen = new Object[3];
		s3eGooglePlayGames.s_Instance = new s3eGooglePlayGames() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent intent) {
				seen[0] = requestCode;
				seen[1] = resultCode;
				seen[2] = intent;
			}
		};
		activity.onActivityResult(7, 1, data);
		assertEquals(7, seen[0]);
		assertEquals(1, seen[1]);
		assertSame(data, seen[2]);
	}
}
