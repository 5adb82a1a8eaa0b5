/*
 * Robolectric tests of the DAO on the shipped database, whose rows give five places, 25 total
 * coins and none used. They check how per-place progress is stored and how the next, last and
 * count queries move as places are completed. They also check that scores and coins add up, that a
 * help row is inserted and then updated, and that resetGame restores all of this. The last test
 * covers how places and places2 take new rows and that closeDatabase really closes.
 */
package com.garvazo.guesstheplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DAOTest {
	DAO db;

	@Before
	public void openShippedDatabase() {
		db = GameActivityTest.dao();
	}

	/**
	 * Reads by column name as a string, relying on DAO getters returning cursors already on their
	 * first row.
	 */
	static String value(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}

	@Test
	public void aPlaceKeepsItsProgress() {
		Cursor place = db.getOnePlace("2");
		assertEquals("Colosseum", value(place, "pl_name"));
		assertEquals("Italy", value(place, "pl_country"));
		assertEquals("0", value(place, "pl_completed"));
		// An unknown id gives an empty cursor, not an error.
		assertEquals(0, db.getOnePlace("99").getCount());

		db.setTries("2", 3);
		db.setPlacePoints("2", 40);
		db.addLetterHelpPos("2", "4");
		// Completing place 3 leaves place 2 uncompleted even though its tries, points and letter
		// have changed.
		db.setPlaceCompleted("3", 60);
		place = db.getOnePlace("2");
		assertEquals("3", value(place, "pl_tries"));
		assertEquals("40", value(place, "pl_points"));
		assertEquals("4", value(place, "pl_letter"));
		assertEquals("0", value(place, "pl_completed"));
		assertEquals("1", value(db.getOnePlace("3"), "pl_completed"));
		assertEquals("60", value(db.getOnePlace("3"), "pl_points"));
		assertEquals("https://en.wikipedia.org/wiki/Colosseum", db.getPlaceWikipedia("2"));
	}

	@Test
	public void nextLastNumberAndOrder() {
		// With nothing completed, the next place is 1 and getPlaceNumber is 1.
		assertEquals(1, db.getNextPlace());
		assertEquals(1, (int) db.getPlaceNumber());
		db.setPlaceCompleted("1", 100);
		db.setPlaceCompleted("3", 100);
		// With 1 and 3 done, the lowest open id is 2, and the form taking the current id "1" also
		// lands on 2.
		assertEquals(2, db.getNextPlace());
		assertEquals(2, (int) db.getNextPlace("1"));
		// getPlaceNumber is completed places plus one: two done give 3, and all five give 6.
		assertEquals(3, (int) db.getPlaceNumber());
		for (String id : new String[] {"2", "4", "5"}) {
			db.setPlaceCompleted(id, 100);
		}
		// With all five completed, both forms return 0, which CustomDialog treats as going back to
		// the start screen.
		assertEquals(0, db.getNextPlace());
		assertEquals(0, (int) db.getNextPlace("5"));
		assertEquals(6, (int) db.getPlaceNumber());
		assertEquals(5, db.getLastPlace());
		assertEquals(5, (int) db.getMaxOrder());
		// A second helper on the same database file empties places, showing that getLastPlace
		// falls back to 0 with no rows.
		new DataBaseHandler(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("places", null, null);
		assertEquals(0, db.getLastPlace());
	}

	@Test
	public void scoreAndCoins() {
		db.setPlaceCompleted("1", 100);
		db.setPlaceCompleted("2", 60);
		// Both score queries sum the stored points: 100 + 60 = 160.
		assertEquals(160, db.getTotalScore().getInt(0));
		assertEquals(160, db.getStatsScore().getInt(0));

		Cursor coins = db.getCoinsCount();
		assertEquals("25", value(coins, "total_coins"));
		assertEquals("0", value(coins, "used_coins"));
		// addTotalCoins takes a signed int, so 25 + 2 − 1 = 26, while addUsedCoins takes a string
		// and adds 10 + 5 = 15.
		db.addTotalCoins(2);
		db.addTotalCoins(-1);
		db.addUsedCoins("10");
		db.addUsedCoins("5");
		coins = db.getCoinsCount();
		assertEquals("26", value(coins, "total_coins"));
		assertEquals("15", value(coins, "used_coins"));
	}

	@Test
	public void helpStateIsAddedThenUpdated() {
		assertEquals(0, db.getHelpState("1").getCount());
		// The first updateHelpState inserts the row with the named column set to 1 and the others
		// 0.
		db.updateHelpState("1", "he_hide");
		Cursor helps = db.getHelpState("1");
		assertEquals(1, helps.getCount());
		assertEquals("1", value(helps, "he_hide"));
		assertEquals("0", value(helps, "he_letter"));

		// A second call updates that row instead of adding one, so the count stays 1 and the
		// earlier flag stays set.
		db.updateHelpState("1", "he_letter");
		helps = db.getHelpState("1");
		assertEquals(1, helps.getCount());
		assertEquals("1", value(helps, "he_hide"));
		assertEquals("1", value(helps, "he_letter"));
		assertEquals(0, db.getHelpState("2").getCount());
	}

	@Test
	public void resetGameRestoresPlacesCoinsAndHelps() {
		db.setPlaceCompleted("1", 80);
		db.setTries("1", 1);
		db.addLetterHelpPos("1", "2");
		db.addTotalCoins(1);
		db.addUsedCoins("5");
		db.updateHelpState("1", "he_letter");

		db.resetGame();
		Cursor place = db.getOnePlace("1");
		assertEquals("0", value(place, "pl_completed"));
		assertEquals("0", value(place, "pl_tries"));
		assertEquals("0", value(place, "pl_points"));
		// A reset letter column holds an empty string, not null.
		assertEquals("", value(place, "pl_letter"));
		Cursor coins = db.getCoinsCount();
		assertEquals("25", value(coins, "total_coins"));
		assertEquals("0", value(coins, "used_coins"));
		assertEquals(0, db.getHelpState("1").getCount());
		assertEquals(1, db.getNextPlace());
	}

	@Test
	public void placesAreAddedToPlacesAndPlaces2() {
		// addPlace appends a sixth row using the last argument as both web id and order, and sets
		// pl_image_sdcard to 1.
		db.addPlace("Big Ben", "United Kingdom", "London", 0, "06.jpg", "https://en.wikipedia.org/wiki/Big_Ben", 6);
		Cursor places = db.getPlaces();
		assertEquals(6, places.getCount());
		places.moveToLast();
		assertEquals("Big Ben", value(places, "pl_name"));
		assertEquals("6", value(places, "pl_web_id"));
		assertEquals("6", value(places, "pl_order"));
		assertEquals("1", value(places, "pl_image_sdcard"));
		assertEquals(6, db.getLastPlace());

		// The fifth argument becomes the image name with a leading 0 (12 → 012.jpg), and the last
		// is the web id; here only the row with a non-empty country gets pl_is_country 1.
		db.addPlaces2("Colosseum", "Italy", "Rome", "https://en.wikipedia.org/wiki/Colosseum", 12, 2);
		db.addPlaces2("Eiffel Tower", "", "Paris", "https://en.wikipedia.org/wiki/Eiffel_Tower", 7, 1);
		db.addPlaces2("Big Ben", null, "London", "https://en.wikipedia.org/wiki/Big_Ben", 8, 6);
		// Once the DAO is closed, getMaxOrder must throw IllegalStateException until open is
		// called again.
		db.closeDatabase();
		Cursor added = new DataBaseHandler(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT pl_image, pl_is_country, pl_status, pl_image_sdcard, pl_country FROM places2 ORDER BY pl_web_id DESC", null);
		assertEquals(3, added.getCount());
		added.moveToFirst();
		assertEquals("08.jpg|0|1|0", row(added));
		assertNull(value(added, "pl_country"));
		added.moveToNext();
		assertEquals("012.jpg|1|1|0", row(added));
		added.moveToNext();
		assertEquals("07.jpg|0|1|0", row(added));
		try {
			db.getMaxOrder();
			fail("closeDatabase left the database open");
		} catch (IllegalStateException closed) {
		}
		db.open();
		// The highest order is 6, from the place added by addPlace.
		assertEquals(6, (int) db.getMaxOrder());
	}

	/**
	 * Joins the first four columns with | so that one assertion checks a whole row.
	 */
	static String row(Cursor c) {
		return c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3);
	}
}
