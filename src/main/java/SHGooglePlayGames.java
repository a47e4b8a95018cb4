/*
 * Wraps a Google Play Games API client for native code. GPGInitialize registers this object with
 * the activity, so permission and activity results reach OnPermissionRequest and OnActivityResult;
 * it then connects, and ConnectionListener reports the outcome through native_INITIALIZATION.
 * GPGGetAccessToken is spread over callbacks: it may ask for the GET_ACCOUNTS permission or a
 * consent screen, and each of those comes back through a handler that calls it again. Achievement
 * and leaderboard calls do nothing until the client exists.
 */
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;

import org.cocos2dx.cpp.AppActivity;

class SHGooglePlayGames  implements AppActivity.ExtendActivity
{ 
    /**
     * Each constructor call overwrites this, so it refers to the most recently created instance.
     */
    public static SHGooglePlayGames s_Instance = null;
    private static final String TAG = "SHGooglePlayGames";
	/**
	 * Request codes are matched by exact value in the two handlers below, so each must differ from
	 * any other code the activity uses. All are offsets from one base: permission is base+1,
	 * reauth is base+2, and the three UI screens are base+16 to base+18.
	 */
	public static final int R_RESOLUTION 			= 43777;
	public static final int R_PERMISSION_ACCOUNTS    = R_RESOLUTION+1;
	public static final int R_REAUTH 				= R_RESOLUTION+2;
	public static final int R_ACHIEVEMENTS 			= R_RESOLUTION+16;
	public static final int R_ALLLEADERBOARDS 		= R_RESOLUTION+17;
	public static final int R_LEADERBOARD 			= R_RESOLUTION+18;
	
	/**
	 * This is null before GPGInitialize and again after GPGDeInitialize, and every public call
	 * checks it before use.
	 */
	private GoogleApiClient m_ApiClient = null;
 
    public SHGooglePlayGames()
    {
    	s_Instance = this;
    }
    
    /**
     * Returns true only for R_PERMISSION_ACCOUNTS, so other permission results stay unhandled
     * here. A grant retries the token request, and a refusal reports a null token.
     */
    @Override
	public boolean OnPermissionRequest(int _RequestCode, boolean _Granted)
	{
    	boolean handled = false;
    	if(_RequestCode == R_PERMISSION_ACCOUNTS)
    	{
    		handled = true;
    		if(_Granted)
    		{
    			Log.v("SHGooglePlayGames", "Account permission OK");
    			GPGGetAccessToken();
    		}
    		else
    		{
    			Log.v("SHGooglePlayGames", "Account permission FAILED");
    			native_ACCESSTOKEN(null);
    		}
    	}
    	return handled;
	}

    @Override
    public boolean OnActivityResult(int _RequestCode, int _ResultCode, Intent _Intent)
    {
        // Only unknown request codes reset this to false, so results from the achievement and
        // leaderboard screens are reported as unhandled.
        boolean handled = true;
        // After the user accepts the consent screen the token is requested again; a refusal
        // reports a null token.
        if (_RequestCode == R_REAUTH)
        {
            if (_ResultCode == Activity.RESULT_OK)
            {
                GPGGetAccessToken();
            }
            else
            {
                native_ACCESSTOKEN(null);
            }
        }
        else if (_RequestCode == R_RESOLUTION)
        {
            // The resolution screen started by onConnectionFailed returns here. Success reconnects
            // through GPGInitialize, which reuses the existing client.
            if (_ResultCode == Activity.RESULT_OK)
        	{
        		GPGInitialize();
        	}
        	else if(_ResultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)// retry initialization on this result as well
        	{
        		GPGInitialize();
        	}
        	else
        	{
        		// Any other result, such as a cancel, ends initialization as SERVICE_FAILED.
        		native_INITIALIZATION(GPGInitializationResultEnum.SERVICE_FAILED.ordinal(), null);
        	}
        }
        else
        {
            handled = false;
        }
        return handled;
    }
	
	/**
	 * The first receives a GPGInitializationResultEnum ordinal; the second receives a token, or
	 * null on any failure.
	 */
	private static native void native_INITIALIZATION(int code, String _Message);
	private static native void native_ACCESSTOKEN(String _Token);
	
	
	public void GPGInitialize()
    {
    	Log.v("SHGooglePlayGames", "GPGInitialize");
    	// Registration comes before connect so that the resolution and permission results the
    	// connection may trigger are routed to this object.
    	AppActivity.getInstance().RegisterExtension(this);
    	
    	// The client is built once and reused on retries. One listener object serves both the
    	// connection and the failure callbacks.
    	if(m_ApiClient == null)
    	{
    		m_ApiClient = new GoogleApiClient.Builder(AppActivity.getInstance())
    		.addApi(Games.API).addApi(Plus.API)
    		.addScope(Games.SCOPE_GAMES)
    		.addScope(Plus.SCOPE_PLUS_PROFILE)
    		.addScope(new Scope("https://www.googleapis.com/auth/userinfo.email"))
    		.addConnectionCallbacks(m_ConnectionListener)
			.addOnConnectionFailedListener(m_ConnectionListener)
			.setViewForPopups(AppActivity.getInstance().getWindow().getDecorView())
			.build();
    	}
    	// Connecting is asynchronous, and the outcome arrives on m_ConnectionListener.
    	m_ApiClient.connect();
    }
    
    public void GPGDeInitialize()
    {
    	AppActivity.getInstance().UnregisterExtension(this);
    	
    	if(m_ApiClient != null)
		{
			// The listeners are removed before disconnect so this client sends them nothing more.
			// Clearing the field makes the next GPGInitialize build a new client.
			m_ApiClient.unregisterConnectionCallbacks(m_ConnectionListener);
			m_ApiClient.unregisterConnectionFailedListener(m_ConnectionListener);
			m_ApiClient.disconnect();
			m_ApiClient = null;
		}
    }

    public void GPGUnlockAchievement(String _Id)
    {
        Log.v("SHGooglePlayGames", "GPGUnlockAchievement called on " + _Id);
        if (m_ApiClient != null)
        {
            // The pending result is not awaited, so native code is never told whether the unlock
            // succeeded.
            Games.Achievements.unlockImmediate(m_ApiClient, _Id);
        }
    }
    
    public void GPGUnlockIncrementalAchievement(String _Id, int _Steps)
    {
        Log.v("SHGooglePlayGames", "GPGUnlockIncrementalAchievement called on " + _Id);
        if (m_ApiClient != null)
        {
        	// This sets the step count to at least _Steps rather than adding to it, so callers
        	// pass the total reached.
        	Games.Achievements.setStepsImmediate(m_ApiClient, _Id, _Steps);
        }
    }
    
    public void GPGShowAchievementsUI()
    {
        Log.v("SHGooglePlayGames", "GPGShowAchievementsUI called");
        if (m_ApiClient != null)
        {
        	AppActivity.getInstance().startActivityForResult(Games.Achievements.getAchievementsIntent(m_ApiClient), R_ACHIEVEMENTS);
        }
    }
    
    public void GPGShowAllLeaderBoardsUI()
    {
    	Log.v("SHGooglePlayGames", "GPGShowAllLeaderBoardsUI called");
        if (m_ApiClient != null)
	    {
        	AppActivity.getInstance().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(m_ApiClient), R_ALLLEADERBOARDS);
	    }
    }

    public void GPGSubmitLeaderboardScore(String _LeaderboardID, int _Score)
    {
    	Log.v("SHGooglePlayGames", "GPGSubmitLeaderboardScore called");
        if (m_ApiClient != null)
        {
        	Games.Leaderboards.submitScoreImmediate(m_ApiClient, _LeaderboardID, _Score);
        }
    }

    public void GPGShowLeaderboardUI(String _LeaderboardID)
    {
    	Log.v("SHGooglePlayGames", "GPGShowLeaderboardUI called");
        if (m_ApiClient != null)
        {
        	AppActivity.getInstance().startActivityForResult(Games.Leaderboards.getLeaderboardIntent(m_ApiClient, _LeaderboardID), R_LEADERBOARD);
        }
    }

    public boolean GPGIsSignedIn()
    {
    	if(m_ApiClient == null)
    		return false;
    	
    	// Signed in here means the client exists and is connected right now.
    	return m_ApiClient.isConnected();
    }

    public String GPGGetDisplayName()
    {
    	return "";
    }
    
    /**
     * Every path ends in one native_ACCESSTOKEN call except two hand-offs: the permission request,
     * resumed by OnPermissionRequest, and the consent screen, resumed by OnActivityResult with
     * R_REAUTH. Example: the first call without permission requests it; after a grant this method
     * runs again and fetches the token in the background.
     */
    public void GPGGetAccessToken()
    {
    	if(m_ApiClient == null)
    	{
    		native_ACCESSTOKEN(null);
    		return;
    	}
    	
    	if(!m_ApiClient.isConnected())
    	{
    		native_ACCESSTOKEN(null);
    		return;
    	}
    	   
    	// Without the permission the method returns at once, and the answer comes later through
    	// OnPermissionRequest.
    	if (ContextCompat.checkSelfPermission(AppActivity.getInstance(), android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
    	{
    		Log.v("SHGooglePlayGames", "Requesting account permission");
    		ActivityCompat.requestPermissions(AppActivity.getInstance(), new String[]{android.Manifest.permission.GET_ACCOUNTS }, R_PERMISSION_ACCOUNTS);    		
    	}
    	else
    	{
    		Log.v("SHGooglePlayGames", "Account permission OK");
	    	try
	    	{
	    		// getToken blocks on the network and must not run on the UI thread. As a result,
	    		// native_ACCESSTOKEN is called from the background thread.
	    		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
	            {
	                protected Void doInBackground(Void ... params)
	                {
		    	    	String GPG_SCOPE_USER_EMAIL = "https://www.googleapis.com/auth/userinfo.email";
		    	    	String GPG_SCOPE_GAMES = "https://www.googleapis.com/auth/games";
		    	    	String GPG_SCOPE_OAUTH2 = "oauth2:";
		    	    	// Builds "oauth2:" followed by the games and email scope URLs joined by
		    	    	// one space, the form getToken accepts for several scopes.
		    	    	String GPG_ACCESS_TOKEN_TYPE = GPG_SCOPE_OAUTH2 + GPG_SCOPE_GAMES + " " + GPG_SCOPE_USER_EMAIL;
		    	    	
		    	    	String token = null;
		    	    	try
		                {
		    	    		token = GoogleAuthUtil.getToken(AppActivity.getInstance(), Plus.AccountApi.getAccountName(m_ApiClient), GPG_ACCESS_TOKEN_TYPE);
		                }
		    	    	catch (UserRecoverableAuthException e)
		                {
		    	    		// Ask the user for consent; the token is requested again on R_REAUTH
		                    AppActivity.getInstance().startActivityForResult(e.getIntent(), R_REAUTH);
		                    return null;
		                }
		                catch (Exception e)
		                {
		                    // Other failures fall through with token still null, so native code
		                    // receives null.
		                    Log.v("GPGGetAccessToken", e.toString());
		                }
		    	    	native_ACCESSTOKEN(token);
		                
	    	            return null;
	                }
	            };
	            task.execute((Void) null);
	    	}
	    	catch(Exception e)
	    	{
	    		// This runs only if the task cannot be created or started, and native code still
	    		// receives an answer.
	    		native_ACCESSTOKEN(null);
	    	}
    	}
    }
    
    public void GPGInvalidateAccessToken(String _Token)
    {
    }


    /**
     * Native code receives these values by ordinal (0 to 3), so their order is part of the
     * contract.
     */
    private enum GPGInitializationResultEnum
    {
        INITIALIZING,
        SERVICE_CONNECTED,
        SERVICE_FAILED,
        SERVICE_YARRRR
    }
    
    public class ConnectionListener implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener
	{
		@Override
		public void onConnected(Bundle connectionHint)
		{
			Log.v("SHGooglePlayGames", "onConnected");
			Games.setViewForPopups(m_ApiClient, AppActivity.getInstance().getWindow().getDecorView());
			native_INITIALIZATION(GPGInitializationResultEnum.SERVICE_CONNECTED.ordinal(), null);
		}

		@Override
		public void onConnectionSuspended(int cause)
		{
			// Suspension is only logged, and native code is not notified.
			Log.v("SHGooglePlayGames", "onConnectionSuspended: " + cause);
		}

		@Override
		public void onConnectionFailed(ConnectionResult result)
		{
			Log.v("SHGooglePlayGames", "onConnectionFailed: " + result.toString());
			// A resolvable failure opens a system screen, and its result returns through
			// OnActivityResult with R_RESOLUTION.
			if (result.hasResolution())
			{
				try
				{
					result.startResolutionForResult(AppActivity.getInstance(), R_RESOLUTION);
				}
				catch(Exception e)
				{
					// If the resolution screen cannot be started, the failure is reported as
					// SERVICE_FAILED.
					native_INITIALIZATION(GPGInitializationResultEnum.SERVICE_FAILED.ordinal(), null);
				}
			}
			else
			{
				native_INITIALIZATION(GPGInitializationResultEnum.SERVICE_FAILED.ordinal(), null);
			}
		}
	}
	
	/**
	 * The field initializer runs with the instance, before any GPGInitialize call, so the builder
	 * never receives a null listener.
	 */
	ConnectionListener m_ConnectionListener = new ConnectionListener();
}
