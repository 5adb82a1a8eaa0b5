/*
 * Robolectric tests that drive GameActivity as a player would. They open a place by id, tap letter
 * tiles and answer spaces, and confirm help dialogs, then check the database, the coin and score
 * views and the started intents. The static helpers are shared with the other test classes: open
 * sets up an activity and runs its pending main-looper tasks, dao gives an opened DAO on the app
 * database, and dialogText reads the newest showing dialog. ShadowLooper advances time so that
 * delayed prompts and dialogs can be observed.
 */
package com.garvazo.guesstheplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	static GameActivity open(String placeId) {
		return open(GameActivity.class, placeId);
	}

	static GameActivity open(Class<? extends GameActivity> activity, String placeId) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("PlaceId", placeId);
		GameActivity game = Robolectric.buildActivity(activity, in).setup().get();
		// Runs the tasks posted during setup so that the screen is complete before any assertion.
		ShadowLooper.idleMainLooper();
		return game;
	}

	static DAO dao() {
		// Each call makes a new, already opened DAO, and callers leave it open.
		DAO db = new DAO(RuntimeEnvironment.getApplication());
		db.open();
		return db;
	}

	/**
	 * Reads one integer column through a new DAO, so it sees what the activity wrote.
	 */
	static int column(String placeId, String name) {
		Cursor place = dao().getOnePlace(placeId);
		return place.getInt(place.getColumnIndex(name));
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	/** Taps, for each letter of word, the first visible tile that shows it. */
	static void spell(GameActivity game, String word) {
		GridView tiles = game.lettersGrid;
		for (char letter : word.toCharArray()) {
			for (int i = 0; i < tiles.getChildCount(); i++) {
				TextView tile = (TextView) tiles.getChildAt(i);
				// Only visible tiles count because a used tile turns invisible, so a repeated
				// letter takes the next matching visible tile.
				if (tile.getVisibility() == View.VISIBLE && tile.getText().toString().equals(String.valueOf(letter))) {
					// The position is passed as both position and id.
					tiles.performItemClick(tile, i, i);
					break;
				}
			}
		}
	}

	static String spaces(GameActivity game) {
		StringBuilder text = new StringBuilder();
		for (TextView space : game.spaceViews) {
			// Empty spaces read as _, so five empty spaces read _____, while the word gap in a
			// two-word answer shows its own blank text.
			text.append(space.getText().length() == 0 ? "_" : space.getText());
		}
		return text.toString();
	}

	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog was shown or the latest one was dismissed, which lets tests assert
		// that nothing popped up.
		return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.dialogText)).getText().toString() : null;
	}

	static void click(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		// Idling after the click lets anything the button posted, such as a follow-up dialog, run.
		ShadowLooper.idleMainLooper();
	}

	/** Help taps within a second of the last one are ignored, so a second passes first. */
	static void tapHelp(GameActivity game, int helpId) {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		game.findViewById(helpId).performClick();
	}

	static int label(GameActivity game) {
		// The resource id the label drawable came from tells the city label from the country
		// label.
		return shadowOf(((ImageView) game.findViewById(R.id.plLabel)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void opensCountryAndCompletedPlaces() {
		// Place 2 is a country place, with one space per letter of Italy.
		GameActivity country = open("2");
		assertEquals(R.drawable.country_label_game, label(country));
		assertEquals("_____", spaces(country));

		dao().setPlaceCompleted("3", 100);
		// A completed place opens with its photo but with no spaces, no tiles and the left helps
		// gone.
		GameActivity done = open("3");
		assertNotNull(((ImageView) done.findViewById(R.id.place)).getDrawable());
		assertNull(done.spaceViews);
		assertEquals(0, done.lettersGrid.getChildCount());
		assertEquals(View.GONE, done.findViewById(R.id.leftHelps).getVisibility());
	}

	@Test
	public void tilesFillSpacesPassingBlanksAndSpacesGiveThemBack() {
		GameActivity game = open("3");
		assertEquals(R.drawable.city_label_game, label(game));
		// Index 3 is the gap between NEW and YORK: it is invisible and is skipped when letters are
		// placed.
		assertEquals(View.INVISIBLE, game.spaceViews[3].getVisibility());
		spell(game, "NEWY");
		// The four letters fill indices 0, 1, 2 and 4.
		assertEquals("NEW Y___", spaces(game));
		// positionsArray keeps which tile filled each space, here the tile behind space 0, which
		// is now invisible.
		int tile = Integer.parseInt(game.positionsArray.get(0).get(GameActivity.KEY_LETTER_POSITION));
		assertEquals(View.INVISIBLE, game.lettersGrid.getChildAt(tile).getVisibility());

		// Tapping a filled space empties it and shows its tile again.
		game.spaceViews[0].performClick();
		assertEquals("_EW Y___", spaces(game));
		assertEquals(View.VISIBLE, game.lettersGrid.getChildAt(tile).getVisibility());
	}

	@Test
	public void rightAnswerScoresCompletesAndNextOpensTheNextPlace() {
		GameActivity game = open("1");
		spell(game, "PARIS");
		// The right answer at once shows the correct dialog, adds 100 points and 2 coins (25 →
		// 27), and completes the place, so the next place becomes 2.
		assertEquals(getString(R.string.correctDlg), dialogText());
		assertEquals("100", dao().getTotalScore().getString(0));
		assertEquals("27", ((TextView) game.findViewById(R.id.coinsValue)).getText().toString());
		assertEquals(2, dao().getNextPlace());

		// Next finishes this screen and starts GameActivity on place 2.
		click(R.id.okBtn);
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("PlaceId"));
		assertTrue(game.isFinishing());
	}

	@Test
	public void wrongTriesAreStoredAndLowerTheReward() {
		GameActivity game = open("1");
		spell(game, "ARISP");
		assertEquals(getString(R.string.wrongDlg), dialogText());
		assertEquals(1, column("1", "pl_tries"));
		// A wrong full answer stores one try and vibrates for 500 ms.
		assertEquals(500, shadowOf(game.getSystemService(Vibrator.class)).getMilliseconds());
		click(R.id.okBtn);

		for (TextView space : game.spaceViews) {
			space.performClick();
		}
		assertEquals("_____", spaces(game));
		spell(game, "PARIS");
		// After one wrong try the reward is 80 points and 1 coin (25 → 26), against 100 and 2 with
		// no wrong try.
		assertEquals(80, column("1", "pl_points"));
		assertEquals("26", ((TextView) game.findViewById(R.id.coinsValue)).getText().toString());
	}

	@Test
	public void theLastPlaceSolvedLeadsBackToTheStart() {
		DAO db = dao();
		// With every other place done, solving place 3 leaves none, so Next leads back to the
		// start screen.
		for (String id : new String[] {"1", "2", "4", "5"}) {
			db.setPlaceCompleted(id, 100);
		}
		GameActivity game = open("3");
		spell(game, "NEWYORK");
		click(R.id.okBtn);
		assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void aHelpIsConfirmedAndPaidOnceThenRunsFree() {
		GameActivity game = open("1");
		// The first use of a help asks for confirmation, charges 5 coins (25 → 20) and opens the
		// share page for place 1.
		tapHelp(game, R.id.facebook);
		assertEquals(getString(R.string.facebookHelpDlg), dialogText());
		click(R.id.yesBtn);
		assertEquals("20", game.coinsValue.getText().toString());
		String sharer = "https://www.facebook.com/sharer/sharer.php?u=" + getString(R.string.siteUrl) + "site/show_level/1";
		assertEquals(sharer, shadowOf(game).getNextStartedActivity().getData().toString());

		// A paid help runs again at once, with no dialog and no further charge.
		tapHelp(game, R.id.facebook);
		assertEquals(sharer, shadowOf(game).getNextStartedActivity().getData().toString());
		assertEquals("20", game.coinsValue.getText().toString());
		assertNull(dialogText());

		tapHelp(game, R.id.twitter);
		click(R.id.yesBtn);
		assertEquals("https://twitter.com/intent/tweet?text=Can+you+guess+this+place%3F+http%3A%2F%2Flocalhost%3A8765%2Fsite%2Fshow_place%2F1",
				shadowOf(game).getNextStartedActivity().getData().toString());

		// The solution help costs 10 coins (15 → 5) and then shows the answer, Paris, in a dialog.
		tapHelp(game, R.id.solution);
		assertEquals(getString(R.string.solutionHelpDlg), dialogText());
		click(R.id.yesBtn);
		assertEquals("Paris", dialogText());
		assertEquals("5", game.coinsValue.getText().toString());
	}

	@Test
	public void withTooFewCoinsNothingIsPaid() {
		// Using 21 of the 25 coins leaves 4, below the 5 a help costs, so the no-coins dialog
		// shows and nothing is charged or recorded.
		dao().addUsedCoins("21");
		GameActivity game = open("1");
		tapHelp(game, R.id.hide);
		assertEquals(getString(R.string.noCoinsDlg), dialogText());
		click(R.id.okBtn);
		assertEquals("4", game.coinsValue.getText().toString());
		assertEquals(0, dao().getHelpState("1").getCount());
		assertTrue(game.hide.isEnabled());
	}

	@Test
	public void hideAndLetterHelpsWorkAndComeBackOnReopen() {
		GameActivity game = open("1");
		// Finds the first tile whose is_real isn't 1 and places it, so that hide has a placed
		// wrong letter to take back.
		int decoy = 0;
		while (game.lettersArray.get(decoy).get("is_real").equals("1")) {
			decoy++;
		}
		game.lettersGrid.performItemClick(game.lettersGrid.getChildAt(decoy), decoy, decoy);
		tapHelp(game, R.id.hide);
		click(R.id.yesBtn);
		// Hide clears the placed wrong letter from the spaces and makes every tile whose is_real
		// isn't 1 invisible, while the real tiles stay visible.
		assertEquals("_____", spaces(game));
		for (int i = 0; i < game.lettersArray.size(); i++) {
			boolean real = game.lettersArray.get(i).get("is_real").equals("1");
			assertEquals(real ? View.VISIBLE : View.INVISIBLE, game.lettersGrid.getChildAt(i).getVisibility());
		}
		// A used help stays selected and disabled.
		assertTrue(game.hide.isSelected());
		assertFalse(game.hide.isEnabled());

		spell(game, "P");
		tapHelp(game, R.id.letter);
		click(R.id.yesBtn);
		// The letter help shows ? in the empty spaces until one is picked, and the placed P stays.
		assertEquals("P????", spaces(game));
		game.spaceViews[2].performClick();
		// Tapping space 2 reveals its right letter, R, in yellow, and the coins drop by 5 (20 →
		// 15).
		assertEquals("P_R__", spaces(game));
		assertEquals(Color.YELLOW, game.spaceViews[2].getCurrentTextColor());
		assertEquals("15", game.coinsValue.getText().toString());
		// A revealed letter can't be taken back by tapping it.
		game.spaceViews[2].performClick();
		assertEquals("P_R__", spaces(game));
		assertFalse(game.letter.isEnabled());

		GameActivity again = open("1");
		// Reopening restores the revealed R, the hidden tiles and both used helps, but not the
		// typed P.
		assertEquals("__R__", spaces(again));
		assertEquals(Color.YELLOW, again.spaceViews[2].getCurrentTextColor());
		for (int i = 0; i < again.lettersArray.size(); i++) {
			boolean real = again.lettersArray.get(i).get("is_real").equals("1");
			assertEquals(real, again.lettersGrid.getChildAt(i).getVisibility() != View.INVISIBLE);
		}
		assertTrue(again.hide.isSelected() && again.letter.isSelected());
		assertFalse(again.hide.isEnabled() || again.letter.isEnabled());
		// Spelling the four missing letters around the kept R completes the answer.
		spell(again, "PAIS");
		assertEquals(getString(R.string.correctDlg), dialogText());
	}

	/** The game as a right-to-left language runs it, with langDirection "rtl". */
	public static class RtlGameActivity extends GameActivity {
		/**
		 * Created on the first call and reused after that.
		 */
		Resources rtl;

		@Override
		public Resources getResources() {
			if (rtl == null) {
				Resources base = super.getResources();
				rtl = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public String getString(int id) {
						// Only langDirection is replaced, and every other string comes from the
						// real resources.
						return id == R.string.langDirection ? "rtl" : super.getString(id);
					}
				};
			}
			return rtl;
		}
	}

	@Test
	public void rightToLeftSpacesActOnTheSpaceShownInTheirOwnRow() {
		// Copenhagen has ten letters, so its spaces run over two rows.
		dao().addPlace("Tivoli", "Denmark", "Copenhagen", 0, "06.jpg", "", 6);
		GameActivity game = open(RtlGameActivity.class, "6");
		spell(game, "COPENHAG");
		// In rtl, each row is mirrored as the results show: in the row of eight, the view at index
		// 7 clears letter 0.
		game.spaceViews[7].performClick();
		assertEquals("_OPENHAG__", spaces(game));

		tapHelp(game, R.id.letter);
		click(R.id.yesBtn);
		// In the row of two, index 8 reveals the letter at index 9, N.
		game.spaceViews[8].performClick();
		assertEquals("_OPENHAG_N", spaces(game));
	}

	@Test
	public void photoZoomsAndBackButtonsClose() {
		GameActivity game = open("1");
		View large = game.findViewById(R.id.plLargeImageLayout);
		// Tapping the photo shows the large view, and tapping the large view hides it.
		game.plImage.performClick();
		assertEquals(View.VISIBLE, large.getVisibility());
		large.performClick();
		assertEquals(View.GONE, large.getVisibility());

		// The on-screen back button only finishes the screen, while system back from place 2
		// starts MainActivity.
		game.findViewById(R.id.back).performClick();
		assertTrue(game.isFinishing());

		GameActivity other = open("2");
		other.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theEighthOpenAsksForARatingOnce() {
		// With usingNum at 7 this is the eighth open, and the rate dialog appears only after three
		// seconds of looper time.
		prefs().edit().putInt("usingNum", 7).commit();
		GameActivity game = open("1");
		assertNull(dialogText());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(getString(R.string.rateDlg), dialogText());
		click(R.id.yesBtn);
		assertEquals("https://play.google.com/store/apps/details?id=com.garvazo.guesstheplace",
				shadowOf(game).getNextStartedActivity().getData().toString());
		// Agreeing stores 100 and opens the store page, so the next open asks nothing.
		assertEquals(100, prefs().getInt("usingNum", 0));

		open("1");
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(dialogText());
	}

	@Test
	public void theFifthCheckedAnswerAsksForTheInterstitial() {
		// With playingNum at 4 this is the fifth checked answer, and the counter is reset to 0
		// before the wrong-answer dialog shows after the delay.
		prefs().edit().putInt("playingNum", 4).commit();
		GameActivity game = open("1");
		spell(game, "ARISP");
		assertEquals(0, prefs().getInt("playingNum", -1));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(getString(R.string.wrongDlg), dialogText());
	}
}
