/*
 * Device and OS helpers called from native code cover account, package and version queries, screen
 * density, memory, locale and lock state. They also fire intents for sharing, store pages and
 * arbitrary actions. Dialog work is posted with runOnUiThread, and the progress and alert fields
 * hold the last dialog so later calls can reuse or query it. Several queries catch exceptions and
 * return null, -1 or false instead of throwing.
 */
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.Locale;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

class s3eOsTools
{
	static final String	TAG    = "s3eOsTools";
	
	ProgressDialog      progress;
	AlertDialog         alert;
	
	private boolean 		m_IgnoreFocusLoss;		

	public String s3eOsToolsGetUserFirstEmail()
	{
		Account[] accounts = AccountManager.get(AppActivity.getContext()).getAccountsByType("com.google");
		// Only Google-type accounts are read. The first name is returned, or null when there are
		// none.
		return accounts.length > 0 ? accounts[0].name : null;
	}	

	/**
	 * Returns null if the package info lookup throws.
	 */
	public String s3eOsToolsGetAppVersionString() 
	{
		try 
		{
			PackageManager manager = AppActivity.getContext().getPackageManager();

			PackageInfo info = manager.getPackageInfo(AppActivity.getContext().getPackageName(), 0);

			Log.i(TAG, "APP_VERSION = " + info.versionName);	

			return info.versionName;
		} 
		catch (Exception e) 
		{
		}

		return null;
	}

	public String s3eOsToolsGetPackageName()
	{
		Log.i(TAG, "PACKAGE_NAME = " + AppActivity.getContext().getPackageName());
		return AppActivity.getContext().getPackageName();
	}

	public void s3eOsToolsDisplayIndeterminateLoading(final String _Message)
	{
		Cocos2dxActivity a = (Cocos2dxActivity)AppActivity.getContext();

		a.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try 
				{
					// The dialog is created once and reused, so a call while it is showing only
					// replaces the message. The user cannot cancel it; only
					// s3eOsToolsHideIndeterminateLoading closes it.
					if(progress == null)
					{
						progress = new ProgressDialog(AppActivity.getContext());
						progress.setIndeterminate(true);
						progress.setCancelable(false);
					}

					progress.setMessage(_Message);
					progress.show();

				}
				catch(Exception _e)
				{
					Log.i(TAG, "s3eOsToolsDisplayIndeterminateLoading " + _e.getMessage());
				}
			}
		});
	}

	public void s3eOsToolsHideIndeterminateLoading()
	{
		Cocos2dxActivity a = (Cocos2dxActivity)AppActivity.getContext();

		a.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				if(progress != null)
				{
					try
					{
						// dismiss keeps the object in progress, so the next display call reuses
						// it.
						progress.dismiss();
					}
					catch(Exception _e)
					{
					}
				}
			}
		});
	}

	public boolean s3eOsToolsIsIndeterminateLoadingVisible()
	{
		boolean ret = false;

		if(progress != null)
		{
			try
			{
				// This is read on the calling thread, not the UI thread. Right after
				// s3eOsToolsDisplayIndeterminateLoading it can return false while the show is
				// still queued.
				ret =  progress.isShowing();
			}
			catch(Exception _e)
			{
			}
		}

		return ret;
	}

	public void s3eOsToolsShowOKPopup(final String _Title,final String _Text)
	{
		Cocos2dxActivity a = (Cocos2dxActivity)AppActivity.getContext();

		a.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.getContext());
				builder.setTitle(_Title);
				builder.setMessage(_Text);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int _Which) 
					{
						dialog.dismiss();
					}
				});

				// Each call builds a new dialog and overwrites alert, so only the latest one is
				// kept.
				alert = builder.create();
				alert.setOnDismissListener(new DialogInterface.OnDismissListener() 
				{
					public void onDismiss(DialogInterface _Dialog) 
					{
					}
				});

				alert.show();	
			}
		});	
	}

	public int s3eOsToolsGetDPI()
	{
		int ret = -1;
		try
		{
			DisplayMetrics metrics = new DisplayMetrics ();
			WindowManager wMan = (WindowManager)AppActivity.getContext().getSystemService(Context.WINDOW_SERVICE);
			wMan.getDefaultDisplay().getMetrics (metrics);
			// This is the density bucket, for example 320 on an xhdpi screen. The method returns
			// -1 if the lookup throws.
			ret = metrics.densityDpi;			
		}
		catch(Exception _e)
		{
		}
		return ret;
	}	


	public int s3eOsToolsGetXDPI()
	{
		int ret = -1;
		try
		{
			DisplayMetrics metrics = new DisplayMetrics ();
			WindowManager wMan = (WindowManager)AppActivity.getContext().getSystemService(Context.WINDOW_SERVICE);
			wMan.getDefaultDisplay().getMetrics (metrics);
			// Scaling by 1000 keeps three decimals in an int, and the cast truncates: 403.4117 dpi
			// becomes 403411.
			ret = (int)(metrics.xdpi*1000.0f);			
		}
		catch(Exception _e)
		{
		}
		return ret;
	}

	public int s3eOsToolsGetYDPI()
	{
		int ret = -1;
		try
		{
			DisplayMetrics metrics = new DisplayMetrics ();
			WindowManager wMan = (WindowManager)AppActivity.getContext().getSystemService(Context.WINDOW_SERVICE);
			wMan.getDefaultDisplay().getMetrics (metrics);
			ret = (int)(metrics.ydpi*1000.0f);			
		}
		catch(Exception _e)
		{
		}
		return ret;
	}


	public boolean s3eOsToolsStartActivity(String _IntentAction, Map<String, String> _IntentExtras)
	{
		boolean success = false;

		try
		{
			// success is set first, so any exception, including one from a null extras map, turns
			// it back to false. Only a startActivity that returns normally gives true.
			success = true;

			Intent intent = new Intent();
			intent.setAction(_IntentAction);

			for (Map.Entry<String, String> entry : _IntentExtras.entrySet())
			{
				// Every value is added as a String extra.
				intent.putExtra(entry.getKey(), entry.getValue());
			}

			AppActivity.getContext().startActivity(intent);
		}
		catch (Exception _e)
		{
			success = false;
		}

		return success;
	}

	public boolean s3eOsToolsIsScreenLocked()
	{
		KeyguardManager kgMgr = (KeyguardManager)AppActivity.getContext().getSystemService(Context.KEYGUARD_SERVICE);
		return kgMgr.inKeyguardRestrictedInputMode();  
	}

	public void s3eOsToolsShare(String _Title, String _Subject, String _Body)
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, _Subject);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, _Body);
		// _Title heads the chooser. Nothing is caught here, so a failure propagates to the caller.
		AppActivity.getContext().startActivity(Intent.createChooser(sharingIntent,_Title));
	}

	public void s3eOsToolsOpenRater(String _AppId)
	{
		// _AppId must be "package|market". For example, "com.example.game|GooglePlay" selects
		// package com.example.game, and the lowercase substring test matches Google Play. Input
		// without '|' or with an unknown market does nothing.
		String[] params = _AppId.split("\\|");

		if (params.length >= 2)
		{
			String packageName = params[0];
			String marketName = params[1];
			String url = "";
			String urlOpen = "";

			if (marketName.toLowerCase().contains("googleplay"))
			{
				url = "market://details?id=" + packageName;
				urlOpen = "https://play.google.com/store/apps/details?id=" + packageName;

				try
				{
					AppActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				catch (ActivityNotFoundException e)
				{
					// If no app handles the store scheme, the web page for the same package opens
					// instead. Other exceptions propagate.
					AppActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlOpen)));
				}
			}
			else if (marketName.toLowerCase().contains("amazon"))
			{
				url = "amzn://apps/android?p=" + packageName;
				urlOpen = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;

				try
				{
					AppActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				catch (ActivityNotFoundException e)
				{
					AppActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlOpen)));
				}
			}
		}
	}

	public int s3eOsToolsGetTotalMem()
	{
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

		ActivityManager activityManager = (ActivityManager) AppActivity.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);

		// MemoryInfo reports bytes, and dividing by 1024 gives KiB: 3 GiB (3221225472 bytes)
		// returns 3145728.
		return (int)(mi.totalMem/1024);
	}

	public int s3eOsToolsGetAvailableMem()
	{
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

		ActivityManager activityManager = (ActivityManager) AppActivity.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);

		return (int)(mi.availMem/1024);
	}

	public int s3eOsToolsGetFreeMem()
	{
		return 0;
	}

	public String s3eOsToolsGetLanguageCode()
	{
		// Returns Locale.toString form, such as "en_US" with language and country joined by an
		// underscore, not a bare language code.
		return Locale.getDefault().toString();
	}	
}
