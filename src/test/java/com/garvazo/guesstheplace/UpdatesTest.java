/*
 * Robolectric tests of the update path. They cover the updates dialog GameActivity shows from
 * saved preferences, GetUpdatesService importing places from JSON, and photos fetched from the
 * game's site. A local HttpServer serves files under stubs/site on the port of the siteUrl string,
 * so downloads go through real HTTP, and offline removes the active network. The service and image
 * downloads run on other threads, so waitFor polls and idles the main looper until a condition
 * holds.
 */
package com.garvazo.guesstheplace;

import static com.garvazo.guesstheplace.GameActivityTest.click;
import static com.garvazo.guesstheplace.GameActivityTest.column;
import static com.garvazo.guesstheplace.GameActivityTest.dao;
import static com.garvazo.guesstheplace.GameActivityTest.dialogText;
import static com.garvazo.guesstheplace.GameActivityTest.getString;
import static com.garvazo.guesstheplace.GameActivityTest.open;
import static com.garvazo.guesstheplace.GameActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
	/**
	 * Two new places, ids 6 and 7, with the second flagged as a country, so a full import ends
	 * with 7 as the last place.
	 */
	static final String JSON = "{\"places\":["
			+ "{\"_plid\":\"6\",\"pl_name\":\"Big Ben\",\"pl_country\":\"United Kingdom\",\"pl_city\":\"London\",\"pl_is_country\":0,\"pl_image\":\"06.jpg\",\"pl_wikipedia\":\"https://en.wikipedia.org/wiki/Big_Ben\"},"
			+ "{\"_plid\":\"7\",\"pl_name\":\"Taj Mahal\",\"pl_country\":\"India\",\"pl_city\":\"Agra\",\"pl_is_country\":1,\"pl_image\":\"07.jpg\",\"pl_wikipedia\":\"https://en.wikipedia.org/wiki/Taj_Mahal\"}]}";

	HttpServer site;

	/** Serves stubs/site, the game's site stand-in, at siteUrl's port on this machine. */
	void serveSite() throws Exception {
		// Binds only to the loopback address, on the port siteUrl names, with the default backlog
		// (0).
		site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), new URL(getString(R.string.siteUrl)).getPort()), 0);
		site.createContext("/", exchange -> {
			// The request path maps straight onto a file under stubs/site, and anything that isn't
			// a file gets a 404.
			File file = new File("stubs/site" + exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// For HttpServer a length of -1 means no body, while 0 would mean a chunked body.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		site.start();
	}

	@After
	public void stopSite() {
		if (site != null) {
			// stop(0) closes at once without waiting for open exchanges, and tests that never
			// served leave site null.
			site.stop(0);
		}
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes ConnectionDetector report no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static GetUpdatesService runService(Intent intent) {
		// Creates the service and delivers one start command with the given intent, flags 0 and
		// start id 1.
		return Robolectric.buildService(GetUpdatesService.class, intent).create().startCommand(0, 1).get();
	}

	static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static boolean successNotified() {
		// Success is exactly one notification, and its text is the updateSuccess string.
		return notifications().size() == 1 && getString(R.string.updateSuccess).equals(
				notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about five seconds, run before the final assertion fails.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void theUpdatesDialogStartsTheImportOfTheNewPlaces() throws Exception {
		// placesNum and placesJSON in preferences make opening a place offer the update, with the
		// count filled into the dialog text.
		prefs().edit().putString("placesNum", "2").putString("placesJSON", JSON).commit();
		open("1");
		assertEquals(String.format(getString(R.string.updatesDlg), "2"), dialogText());
		click(R.id.yesBtn);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(JSON, started.getStringExtra("json"));
		// A second open shows no dialog, so agreeing uses up the offer.
		open("1");
		assertNull(dialogText());

		GetUpdatesService service = runService(started);
		waitFor(UpdatesTest::successNotified);
		assertEquals(R.layout.download_progress, service.mNotification.contentView.getLayoutId());
		// After the import mCount is 2, the last place is 7, place 6 has pl_image_sdcard 1, and
		// place 7 has order 7 and keeps its country flag.
		assertEquals(2, service.mCount);
		assertEquals(7, dao().getLastPlace());
		assertEquals(1, column("6", "pl_image_sdcard"));
		assertEquals(7, column("7", "pl_order"));
		assertEquals(1, column("7", "pl_is_country"));
	}

	@Test
	public void offlineTheServiceTellsSoAndAddsNothing() throws Exception {
		// Offline, the service shows the connection error toast, adds no place (the last stays 5)
		// and posts no notification.
		offline();
		runService(new Intent().putExtra("json", JSON));
		waitFor(() -> getString(R.string.internetErrorDlgMessage).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, dao().getLastPlace());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void anEmptyUpdateStillEndsWithTheSuccessNotice() throws Exception {
		// An empty places array still ends with the success notice.
		runService(new Intent().putExtra("json", "{\"places\":[]}"));
		waitFor(UpdatesTest::successNotified);
	}

	@Test
	public void aNewPlaceShowsItsPhotoFromTheSiteAndKeepsIt() throws Exception {
		// Both added places get their photos from the site, but only place 6 is opened while the
		// site is up.
		dao().addPlace("Big Ben", "United Kingdom", "London", 0, "06.jpg", "https://en.wikipedia.org/wiki/Big_Ben", 6);
		dao().addPlace("Taj Mahal", "India", "Agra", 1, "07.jpg", "https://en.wikipedia.org/wiki/Taj_Mahal", 7);
		serveSite();
		GameActivity game = open("6");
		// The photo is set on the main thread after the download finishes, so the test has to wait
		// for it.
		waitFor(() -> game.plImage.getDrawable() != null);
		stopSite();
		offline();

		// Reopened offline, place 6's photo comes from the cache and no connection dialog appears.
		GameActivity again = open("6");
		assertNotNull(again.plImage.getDrawable());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Place 7 was never fetched, so offline it has no photo and the connect dialog shows.
		GameActivity notFetched = open("7");
		assertNull(notFetched.plImage.getDrawable());
		assertEquals(getString(R.string.connectDlgTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void downloadImageSavesAPngUnderExternalStorage() throws Exception {
		serveSite();
		GetUpdatesService service = Robolectric.buildService(GetUpdatesService.class).create().get();
		// downloadImage returns the saved name with a png extension (06 → 06.png) and writes the
		// file under Guess The Place/<place name>/ on external storage.
		String name = service.downloadImage(getString(R.string.siteUrl) + "global/uploads/places/06.jpg", "06", "Big Ben");
		assertEquals("06.png", name);
		File saved = new File(Environment.getExternalStorageDirectory(), "Guess The Place/Big Ben/06.png");
		byte[] png = Files.readAllBytes(saved.toPath());
		// Bytes 1 to 3 of a PNG file are the ASCII letters PNG, so this shows the saved file holds
		// PNG data.
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
	}
}
