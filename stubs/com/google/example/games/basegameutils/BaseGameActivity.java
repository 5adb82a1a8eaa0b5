// Stand-in for the sign-in helper's base activity (Google Play games services). Sign-in is not
// rebuilt here: this is a plain Activity that never signs in.
package com.google.example.games.basegameutils;

import android.app.Activity;

public abstract class BaseGameActivity extends Activity {
	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
