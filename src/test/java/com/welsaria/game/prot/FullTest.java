/*
 * Tests level download in the full build against a local HTTP server started from LevelServer.
 * Before each test the process state is reset, the packaged assets are copied to a temporary
 * folder with an empty level list and a fourth easy level, the server starts on that folder, and
 * the JVM's HTTP proxy properties point at it. Each test opens level selection and polls until the
 * screen's worker threads end and its progress dialogs close. Then it checks the level counts, the
 * files in the download folder and the dialogs that were shown.
 */
package com.welsaria.game.prot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.LevelServer;

/** Jobs 9 and 10 in the full build, against the level server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FullTest {
	/**
	 * Temporary folder that the server serves; tests edit its files to change what the game sees.
	 */
	File served;
	HttpServer server;
	/**
	 * Folder where the game keeps downloaded levels.
	 */
	File sdcard = new File(LevelInfo.GEN_PFX_SDCARD);

	@Before
	public void startTheLevelServer() throws Exception {
		new ScreensFreeTest().freshProcess();
		served = Files.createTempDirectory("levels").toFile();
		for (File asset : new File("src/main/assets").listFiles()) {
			Files.copy(asset.toPath(), new File(served, asset.getName()).toPath());
		}
		// The level music is served from the raw resources under the name levelmusic.ogg.
		Files.copy(new File("src/main/res/raw/levelmusic.ogg").toPath(), new File(served, "levelmusic.ogg").toPath());
		Files.write(new File(served, "levellist.xml").toPath(), "<Levels/>".getBytes());
		serveEasyLevels(4);
		// Port 0 lets the system pick any free port, which reachThrough then reads back.
		server = LevelServer.start(served, 0);
		reachThrough(server);
	}

	/** Points the game's fixed level URLs at the stand-in, through the JVM's proxy settings. */
	static void reachThrough(HttpServer server) {
		// Java's URL connections send every plain HTTP request through these properties, so any
		// host in a level URL reaches the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	@After
	public void stopTheLevelServer() {
		// Zero means the server stops without waiting for open exchanges.
		server.stop(0);
	}

	/** Adds easy levels up to n (a Pollo and the toilet each) and says so in levelquantity.xml. */
	void serveEasyLevels(int n) throws Exception {
		String quantity = new String(Files.readAllBytes(new File(served, "levelquantity.xml").toPath()));
		// Only the first nlevels attribute in the file is rewritten, so the count for the easy
		// group has to come first there.
		Files.write(new File(served, "levelquantity.xml").toPath(), quantity.replaceFirst("nlevels=\"\\d+\"", "nlevels=\"" + n + "\"").getBytes());
		String level = new String(Files.readAllBytes(new File(served, "fartforyourlife_easy1.xml").toPath()));
		// Without DOTALL the pattern stops at the end of a line, so each Melanzana or Fragola
		// entity line goes; the toilet moves from x 1200 to 900 and a Pollo entity goes in before
		// the background.
		level = level.replaceAll("\\s*<Entity classname=\"(Melanzana|Fragola)\".*", "").replace("Cesso\" x=\"1200", "Cesso\" x=\"900")
				.replace("<Background lvl=\"1\"", "<Entity classname=\"Pollo\" x=\"400\" y=\"0\" vx=\"0\" vy=\"0\" heading=\"0\"/>\n    <Background lvl=\"1\"");
		// Starts at 4 because levels 1 to 3 come from the assets; n = 4 writes only easy4, and n =
		// 5 writes easy4 and easy5.
		for (int i = 4; i <= n; i++) {
			Files.write(new File(served, "fartforyourlife_easy" + i + ".xml").toPath(), level.getBytes());
		}
	}

	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, about 10 seconds, idling the main looper each round so that
		// UI work posted by background threads runs.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more so the result reflects the state after the last wait.
		return done.getAsBoolean();
	}

	static int easyLevels() {
		return GameStatus.globalGameStatus.mLvlInfo.getAvailableLevels("easy");
	}

	/** True once level selection's check and download threads are over and their dialogs closed. */
	static boolean downloadsOver() {
		// Matches threads whose class is nested in Act_SchemaselScreen, which is how level
		// selection's check and download threads are recognised.
		boolean threadsOver = Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getEnclosingClass() == Act_SchemaselScreen.class);
		// Idled before looking at dialogs so that dismissals posted by threads that just ended
		// have taken effect.
		shadowOf(Looper.getMainLooper()).idle();
		return threadsOver && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	static boolean failureShown() {
		// String.valueOf turns a null title into "null", so a dialog without a title never
		// matches.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& "Download failure".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())));
	}

	/** Opens level selection and waits until its check and download are over. */
	ActivityController<Act_SchemaselScreen> openLevelSelection() throws InterruptedException {
		// Forgets dialogs from earlier openings so they don't count as still showing.
		ShadowDialog.reset();
		ActivityController<Act_SchemaselScreen> screen = ScreensFreeTest.levelSelection();
		assertTrue(waitFor(FullTest::downloadsOver));
		return screen;
	}

	@Test
	public void theFirstOpeningDownloadsAtOnce() throws Exception {
		Act_SchemaselScreen screen = openLevelSelection().get();
		assertEquals(4, easyLevels());
		assertTrue(new File(sdcard, "fartforyourlife_easy4.xml").exists());
		assertTrue(new File(sdcard, "sky_0.png").exists());
		assertTrue(new File(sdcard, "levellist.xml").exists());
		assertEquals(3, GameStatus.globalGameStatus.mLvlInfo.getAvailableLevels("hard"));
		assertEquals(4, ((GridView) screen.findViewById(R.id.GridView01)).getAdapter().getCount());
		// No ad view exists in the full build's level selection.
		assertEquals(null, screen.findViewById(R.id.adView));
	}

	@Test
	public void withLevelsItAsksAndYesDownloadsWhileNoKeepsThem() throws Exception {
		openLevelSelection().pause().stop().destroy();
		assertEquals(4, easyLevels());
		// The local list is backdated by 7 hours and the served quantity file dated a minute
		// ahead; with those dates the next opening asks before downloading, as the assertions
		// below require.
		new File(sdcard, "levellist.xml").setLastModified(System.currentTimeMillis() - 7 * 3600 * 1000L);
		serveEasyLevels(5);
		new File(served, "levelquantity.xml").setLastModified(System.currentTimeMillis() + 60000);

		openLevelSelection();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("Updated levels are available!"));
		// No keeps the four easy levels already downloaded and fetches nothing.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(4, easyLevels());
		assertFalse(new File(sdcard, "fartforyourlife_easy5.xml").exists());

		// Cleared so getLatestAlertDialog returns the question from the next opening.
		ShadowAlertDialog.reset();
		openLevelSelection();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Yes shows a progress dialog at once, before the download ends.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(waitFor(FullTest::downloadsOver));
		assertEquals(5, easyLevels());
		assertTrue(new File(sdcard, "fartforyourlife_easy5.xml").exists());
	}

	@Test
	public void manualSyncClearsTheFolderAndDownloadsAgain() throws Exception {
		Act_SchemaselScreen screen = openLevelSelection().get();
		File stale = new File(sdcard, "stale.xml");
		stale.createNewFile();

		shadowOf(screen).clickMenuItem(ScreensFreeTest.MENU_REFRESH);
		assertTrue(waitFor(FullTest::downloadsOver));
		// A manual sync empties the download folder first, so a file the server doesn't list is
		// gone afterwards.
		assertFalse(stale.exists());
		assertEquals(4, easyLevels());
		assertTrue(new File(sdcard, "fartforyourlife_easy4.xml").exists());
	}

	@Test
	public void turningTheScreenDuringManualSyncStillClosesItsProgress() throws Exception {
		ActivityController<Act_SchemaselScreen> screen = openLevelSelection();
		// Every request under the level path waits on this latch, so the sync is still running
		// when the screen turns.
		CountDownLatch held = new CountDownLatch(1);
		server.createContext("/fartforyourlife/xmllevels_final/", exchange -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			// Each held request then gets 404 with no body, so the sync fails and the easy count
			// ends at 3.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		shadowOf(screen.get()).clickMenuItem(ScreensFreeTest.MENU_REFRESH);
		Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Rebuilds the activity while the sync runs; the new instance must still see the progress
		// dialog closed.
		screen.configurationChange(turned);
		held.countDown();
		assertTrue(waitFor(FullTest::downloadsOver));
		assertEquals(3, easyLevels());
	}

	@Test
	public void withTheServerDownManualSyncTakesThePackagedLevels() throws Exception {
		// With the server down, the first opening finds no easy levels, and a manual sync then
		// takes the packaged ones without a failure dialog.
		server.stop(0);
		Act_SchemaselScreen screen = openLevelSelection().get();
		assertEquals(0, easyLevels());

		shadowOf(screen).clickMenuItem(ScreensFreeTest.MENU_REFRESH);
		assertTrue(waitFor(FullTest::downloadsOver));
		assertEquals(3, easyLevels());
		assertEquals(3, GameStatus.globalGameStatus.mLvlInfo.getAvailableLevels("medium"));
		assertFalse(failureShown());
	}

	@Test
	public void fewerLevelsThanTheServerListsShowTheDownloadFailure() throws Exception {
		String quantity = new String(Files.readAllBytes(new File(served, "levelquantity.xml").toPath()));
		// The server claims 5 medium levels but serves only 3 files, so the failure dialog shows
		// and the count stays at 3.
		Files.write(new File(served, "levelquantity.xml").toPath(), quantity.replace("\"medium\" nlevels=\"3\"", "\"medium\" nlevels=\"5\"").getBytes());
		openLevelSelection();
		assertTrue(failureShown());
		assertEquals(3, GameStatus.globalGameStatus.mLvlInfo.getAvailableLevels("medium"));
	}

	@Test
	public void aDownloadedLevelThatThePackageLacksPlays() throws Exception {
		openLevelSelection().pause().stop().destroy();
		assertEquals(4, easyLevels());
		new GameTest().startGame("easy", 4);
		// The served easy4 holds just the added Pollo and the toilet, and the Pollo comes first.
		assertEquals(2, GameGraph.globalGameGraph.GameEnts.size());
		assertTrue(GameGraph.globalGameGraph.GameEnts.get(0).mSpriteImages == GameGraph.globalGameGraph.mPolloTex);
		assertTrue(ScreensFreeTest.musicPlaying(GameTest.LEVEL_MUSIC));
	}

	@Test
	public void downloadFileKeepsAnUpToDateFileAndLeavesNoFileOnFailure() throws Exception {
		// DownloadFile returns the remote length on success and -1 when the file is missing.
		String url = LevelInfo.XML_PFX_URL;
		File local = new File(sdcard, "levellist.xml");
		File remote = new File(served, "levellist.xml");
		remote.setLastModified(System.currentTimeMillis() - 60000);
		assertEquals(remote.length(), LevelInfo.DownloadFile("levellist.xml", url, LevelInfo.GEN_PFX_SDCARD, null));
		byte[] first = Files.readAllBytes(local.toPath());

		// New content with an old date: the local copy counts as up to date and its bytes stay the
		// same.
		Files.write(remote.toPath(), "<Level2/>".getBytes());
		remote.setLastModified(System.currentTimeMillis() - 60000);
		assertEquals(remote.length(), LevelInfo.DownloadFile("levellist.xml", url, LevelInfo.GEN_PFX_SDCARD, null));
		assertArrayEquals(first, Files.readAllBytes(local.toPath()));

		remote.setLastModified(System.currentTimeMillis() + 60000);
		LevelInfo.DownloadFile("levellist.xml", url, LevelInfo.GEN_PFX_SDCARD, null);
		assertEquals("<Level2/>", new String(Files.readAllBytes(local.toPath())));

		server.createContext("/chunked/", exchange -> {
			// A length of 0 means chunked transfer with no Content-Length, which DownloadFile must
			// still save in full.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("<Level3/>".getBytes());
			exchange.close();
		});
		LevelInfo.DownloadFile("levellist.xml", "http://www.levels.example/chunked/", LevelInfo.GEN_PFX_SDCARD, null);
		assertEquals("<Level3/>", new String(Files.readAllBytes(local.toPath())));

		assertEquals(-1, LevelInfo.DownloadFile("missing.xml", url, LevelInfo.GEN_PFX_SDCARD, null));
		assertFalse(new File(sdcard, "missing.xml").exists());
		// A failed download leaves neither the target nor the temporary tmp.dat file.
		assertFalse(new File(sdcard, "tmp.dat").exists());
	}
}
