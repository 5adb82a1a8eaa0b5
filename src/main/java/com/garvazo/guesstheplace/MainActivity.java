/*
 * Start screen whose play button opens GameActivity on the next uncompleted place, passing the id
 * as the PlaceId string extra.
 */
package com.garvazo.guesstheplace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The start screen: its play button opens the next place not yet completed.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The DAO is opened for this one lookup and closed before starting the game; on a
				// fresh database the id is 1.
				DAO db = new DAO(MainActivity.this);
				db.open();
				Intent in = new Intent(MainActivity.this, GameActivity.class);
				in.putExtra("PlaceId", String.valueOf(db.getNextPlace()));
				db.closeDatabase();
				startActivity(in);
			}
		});
	}
}
