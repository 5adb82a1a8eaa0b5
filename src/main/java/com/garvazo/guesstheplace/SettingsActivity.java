package com.garvazo.guesstheplace;

import android.app.Activity;

/**
 * The settings screen, opened from GetUpdatesService's progress notification.
 */
public class SettingsActivity extends Activity {
}
