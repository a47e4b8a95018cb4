/*
 * Game activity built on the Marmalade loader: it publishes itself in a static singleton, keeps
 * the screen in sticky immersive mode on KitKat and later, and mirrors its resumed state into
 * MainApplication.isForeground for NotificationService to read. It also forwards activity results
 * to the Google Play Games extension before the loader handles them.
 */
package com.brasavio.parktycoon.dog.f2p;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.ideaworks3d.marmalade.s3egoogleplaygames.s3eGooglePlayGames;

public class MainActivity extends LoaderActivity {
	public static MainActivity singleton;
	private final String TAG = "com.brasavio.parktycoon.dog.f2p.MainActivity";
	private static final int IMMERSIVE_UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate called");
		// Assigned before super.onCreate so the instance is already reachable while the loader
		// starts up.
		singleton = this;
		super.onCreate(savedInstanceState);
		
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			    // re-enter immersive mode whenever the system bars come back
			    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {   
			        @Override
			        public void onSystemUiVisibilityChange(int visibility) {
			        	// Reapply the flags only when the FULLSCREEN bit has been cleared, meaning
			        	// the system bars became visible.
			        	if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
			            getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_UI_FLAGS);
			        }
			    });
			}
	    } catch (Exception e) {}
	}
	
	@Override
	protected void onResume() {
		// Read by NotificationService, which posts nothing while this is true.
		MainApplication.isForeground = true;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MainApplication.isForeground = false;
		super.onPause();
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult called: " + requestCode + " " + resultCode);
		
		// The extension instance may not exist yet, so results reach it only when it does.
		if (s3eGooglePlayGames.s_Instance != null) {
			s3eGooglePlayGames.s_Instance.onActivityResult(requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	@Override 
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			// Immersive flags are reapplied each time the window regains focus.
			if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			   getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_UI_FLAGS);
			} 
	    } catch (Exception e) {}
		
		super.onWindowFocusChanged(hasFocus);
	}
	
}
