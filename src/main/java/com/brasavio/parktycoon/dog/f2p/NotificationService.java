/*
 * Posts a status-bar notification for each start request, built from the Intent's title, text,
 * ticker, icon, vibrate and warnonce extras, but only while MainApplication.isForeground is false.
 * Tapping the notification opens the app's launch activity. A counter gives each notification its
 * own id, so a later one appears alongside earlier ones rather than replacing them.
 */
package com.brasavio.parktycoon.dog.f2p;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class NotificationService extends Service {

	/**
	 * Lets clients binding in the same process get the service object directly.
	 */
	public class LocalBinder extends Binder {
		NotificationService getService() {
		   return NotificationService.this;
	   }
	}
	
	private NotificationManager m_NMan;
    /**
     * Incremented after every post and back to 0 whenever the service instance is recreated.
     */
    private int NOTIFICATION_ID = 0;
	private final IBinder m_Binder = new LocalBinder();
	
	@Override 
	public void onCreate() {
		m_NMan = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);	
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null Intent, which is skipped.
		if (intent != null) {
			showNotification(intent);
		}
	    // Ask the system to recreate the service if it is killed.
	    return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
	    	
    }
	
	@Override
    public IBinder onBind(Intent intent) {
	    return m_Binder; 
	} 
	
	private void showNotification(Intent intent)
	{
		if (!MainApplication.isForeground) {
		
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext());
			
			// getIdentifier returns 0 for an unknown name, such as a missing or misspelled icon
			// extra, so the code falls back to drawable/icon.
			int smallIconID = getResources().getIdentifier(getPackageName() + ":drawable/" + intent.getStringExtra("icon"), null, null);
			if (smallIconID == 0) {
				smallIconID = getResources().getIdentifier(getPackageName() + ":drawable/icon" , null, null);
			}
			
			builder.setSmallIcon(smallIconID);
			builder.setAutoCancel(true);
			builder.setContentTitle(intent.getStringExtra("title"));  
        
			builder.setContentText(intent.getStringExtra("text"));
			builder.setTicker(intent.getStringExtra("ticker"));
			
			if (intent.getBooleanExtra("vibrate", false)) {
				// The pattern alternates wait and vibrate times in ms: wait 0, vibrate 100, wait
				// 0, vibrate 100.
				builder.setVibrate(new long[] {0, 100, 0, 100});
			}
			
			builder.setOnlyAlertOnce(intent.getBooleanExtra("warnonce", false));
			
			builder.setSubText(intent.getStringExtra("ticker")); 
        
			Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT); 
        
			builder.setContentIntent(contentIntent);
        
			Notification n = builder.build();        
        
			// Set after build so the default sound is added to whatever the builder produced.
			n.defaults |= Notification.DEFAULT_SOUND;
        
			m_NMan.notify(NOTIFICATION_ID, n); 
        
			NOTIFICATION_ID++;
		}
	}
    
}
