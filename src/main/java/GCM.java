/*
 * Bridges Google Cloud Messaging registration to native code. GCMStart either hands an already
 * stored registration id to OnRegisteredCallback or starts a new registration, and it passes any
 * exception to OnErrorCallback. GCMStop releases the registrar for the activity context.
 */
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.brasavio.BrasavioApplication;

import org.cocos2dx.cpp.AppActivity;

public class GCM 
{
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";   
	
    public native void  OnRegisteredCallback(String _RegistrationId);
    public native void  OnUnregisteredCallback(String _RegistrationId);
    public native void  OnErrorCallback(String _Message);
    public native void  OnRecoverableErrorCallback(String _Message);
	
	public void GCMStart(String _ServerApiKey)
	{
		try
		{
			final String regID = GCMRegistrar.getRegistrationId(AppActivity.getContext());
			Log.v("s3eGCM", "s3eGCM GCMRegistrar.getRegistrationId done! " + regID);
            // An empty id means no registration is stored yet. Registration then runs
            // asynchronously, so this method fires no callback in that branch.
            if (regID.equals(""))
            {
                // Register with GCM  
                GCMRegistrar.register(AppActivity.getContext(), BrasavioApplication.getStringByName("app_id"));
                Log.v("s3eGCM", "s3eGCM GCMRegistrar.register done!");
            }
            else
            {
                OnRegisteredCallback(regID);
                Log.v("s3eGCM", "s3eGCM Already registered");
            }
		}
		catch(Exception e)
		{
            e.printStackTrace();
            OnErrorCallback(e.toString());
		}
	}
	
	public void GCMStop()
	{
		try
		{
			// Any exception from onDestroy is swallowed, so stopping never throws to the caller.
			GCMRegistrar.onDestroy(AppActivity.getContext());
		}
		catch(Exception e)
		{}
	}
}
