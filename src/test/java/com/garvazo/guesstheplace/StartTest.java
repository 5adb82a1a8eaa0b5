/*
 * Robolectric end-to-end check of a first start. The start screen's play button must open
 * GameActivity on place 1. That screen must then show the place number as its title, a zero score,
 * the 25 starting coins, the city label and the photo. It must also show one space per answer
 * letter, sixteen letter tiles and the right-hand helps.
 */
package com.garvazo.guesstheplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void playOpensTheFirstPlace() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.play).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1", started.getStringExtra("PlaceId"));

		// The game screen is built from the intent the start screen sent, so it reads the PlaceId
		// that intent carries.
		GameActivity game = Robolectric.buildActivity(GameActivity.class, started).setup().get();
		// Pending main-looper tasks run before the views are checked.
		ShadowLooper.idleMainLooper();
		assertEquals("1", ((TextView) game.findViewById(R.id.title)).getText().toString());
		assertEquals("0", ((TextView) game.findViewById(R.id.scoreValue)).getText().toString());
		assertEquals("25", ((TextView) game.findViewById(R.id.coinsValue)).getText().toString());
		assertEquals(R.drawable.city_label_game, GameActivityTest.label(game));
		assertNotNull(((ImageView) game.findViewById(R.id.place)).getDrawable());
		// "Paris": five spaces and sixteen tiles, all on screen.
		assertEquals(5, ((LinearLayout) game.findViewById(R.id.spacesGrid1)).getChildCount());
		GridView tiles = (GridView) game.findViewById(R.id.lettersGrid);
		assertEquals(16, tiles.getChildCount());
		// With no help used yet, the right-hand helps are visible.
		assertEquals(View.VISIBLE, game.findViewById(R.id.rightHelps).getVisibility());
	}
}
