package com.garvazo.guesstheplace;

import android.app.Activity;

/**
 * The settings screen. GetUpdatesService only names it in an Intent.
 */
public class SettingsActivity extends Activity {
}
