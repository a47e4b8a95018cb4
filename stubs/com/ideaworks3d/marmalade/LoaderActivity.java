/*
 * Stand-in for the engine's loader activity, which starts the native game. The engine is not
 * served by any registry, so this plain Activity lets the app's own code run; it starts nothing.
 */
package com.ideaworks3d.marmalade;

import android.app.Activity;

public class LoaderActivity extends Activity {
}
