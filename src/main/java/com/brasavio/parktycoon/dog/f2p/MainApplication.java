/*
 * Holds a process-wide flag, set by MainActivity and read by NotificationService.
 */
package com.brasavio.parktycoon.dog.f2p;

import android.app.Application;

public class MainApplication extends Application {
	public static boolean isForeground = false;
}
