/*
 * Stand-in for the engine's Play Games extension, with only what MainActivity uses. The real
 * extension signs in to Play Games; this plain stand-in does nothing with the results it is handed.
 */
package com.ideaworks3d.marmalade.s3egoogleplaygames;

import android.content.Intent;

public class s3eGooglePlayGames {
	public static s3eGooglePlayGames s_Instance;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
