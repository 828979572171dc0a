/*
 * Robolectric tests that drive the free build's screens as a user would, by clicking buttons, grid
 * tiles, banners and menu items, then checking the next started intent, the shared globals and the
 * drawables. Before each test, freshProcess clears the GameStatus, GameSounds and GameGraph
 * singletons and the generated level folder, so the first activity that is set up rebuilds them as
 * a new process would. The helpers chain: levelSelection sets up the main screen first, which
 * creates those globals, and drains its pending intent before building the level selection screen.
 */
package com.welsaria.game.prot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.GLHost;

/** Jobs 1 to 9 and 11, and the end of the whole set, in the free build, as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensFreeTest {
	/**
	 * Index into the private mMusics array that musicPlaying reads for the main screen's music.
	 */
	static final int INTRO_MUSIC = 3;
	/**
	 * Item id passed to clickMenuItem; the sync test needs the level selection screen's menu to
	 * accept it.
	 */
	static final int MENU_REFRESH = android.view.Menu.FIRST;

	@Before
	public void freshProcess() {
		// Without a media info provider, MediaPlayer.create yields null under Robolectric, and no
		// music slot could ever report playing.
		GLHost.allowMedia();
		GameStatus.globalGameStatus = null;
		GameSounds.globalGameSounds = null;
		GameGraph.globalGameGraph = null;
		// Removes any level files that an earlier test wrote, including those left by the sync
		// test.
		LevelInfo.deleteDirectory(LevelInfo.GEN_PFX_SDCARD);
	}

	static boolean freeBuild() {
		return RuntimeEnvironment.getApplication().getString(R.string.app_name).contains("FREE");
	}

	/**
	 * Reads the private array by reflection; an empty slot counts as not playing rather than
	 * failing.
	 */
	static boolean musicPlaying(int slot) {
		MediaPlayer[] musics = ReflectionHelpers.getField(GameSounds.globalGameSounds, "mMusics");
		return musics[slot] != null && musics[slot].isPlaying();
	}

	/**
	 * Gives the resource id that the shadow recorded when the background was inflated, so states
	 * are compared by drawable id.
	 */
	static int backgroundOf(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * Each call takes one intent off the application's queue and returns null once it is empty, so
	 * calls also serve to discard intents.
	 */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Act_MainScreen mainScreen() {
		return Robolectric.buildActivity(Act_MainScreen.class).setup().get();
	}

	static ActivityController<Act_SchemaselScreen> levelSelection() {
		mainScreen();
		// Drops whatever the main screen queued, so later calls see only what the level selection
		// screen starts.
		nextStarted();
		return Robolectric.buildActivity(Act_SchemaselScreen.class).setup();
	}

	/**
	 * Builds a fresh tile view from the adapter with no view to recycle, so it shows the adapter's
	 * current state, not the one on screen.
	 */
	static View tile(Act_SchemaselScreen screen, int position) {
		GridView grid = screen.findViewById(R.id.GridView01);
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void mainScreenStarts() {
		// The lifecycle is split so the score can be set after resume; the final assertion shows
		// the reset to 0 happens when the window becomes visible and focused.
		ActivityController<Act_MainScreen> controller = Robolectric.buildActivity(Act_MainScreen.class).create().start().resume();
		Act_MainScreen main = controller.get();
		GameStatus.globalGameStatus.mScore = 120;
		controller.visible().windowFocusChanged(true);

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("Ad banner", ((AdView) main.findViewById(R.id.adView)).getText().toString());
		for (int id : new int[] {R.id.ImgBut_Start, R.id.ImgBut_Scores, R.id.ImgBut_Sound, R.id.ImgBut_fromWelsaria}) {
			assertSame(main.myFont, ((Button) main.findViewById(id)).getTypeface());
		}
		for (int id : new int[] {R.id.ImgBut_Start, R.id.ImgBut_Scores, R.id.ImgBut_fromWelsaria}) {
			StateListDrawable background = (StateListDrawable) main.findViewById(id).getBackground();
			assertTrue(((AnimationDrawable) background.getCurrent()).isRunning());
		}
		assertTrue(musicPlaying(INTRO_MUSIC));
		assertEquals(0, GameStatus.globalGameStatus.mScore);
	}

	@Test
	public void soundButtonSwitchesMusicAndEffectsTogether() {
		Act_MainScreen main = mainScreen();
		Button sound = main.findViewById(R.id.ImgBut_Sound);

		// The first click turns both music and effects off, and the button then shows the soundon
		// image that offers to turn them back on.
		sound.performClick();
		assertFalse(GameSounds.globalGameSounds.mPlayMusic);
		assertFalse(GameSounds.globalGameSounds.mPlayFX);
		assertFalse(musicPlaying(INTRO_MUSIC));
		assertEquals(R.drawable.soundon, backgroundOf(sound));

		sound.performClick();
		assertTrue(GameSounds.globalGameSounds.mPlayMusic);
		assertTrue(GameSounds.globalGameSounds.mPlayFX);
		assertTrue(musicPlaying(INTRO_MUSIC));
		assertEquals(R.drawable.soundoff, backgroundOf(sound));
	}

	@Test
	public void startOpensLevelSelectionAndKeepsTheMusic() {
		ActivityController<Act_MainScreen> controller = Robolectric.buildActivity(Act_MainScreen.class).setup();
		controller.get().findViewById(R.id.ImgBut_Start).performClick();
		// Pausing the main screen must not stop the intro music, which carries on into level
		// selection.
		controller.pause();

		assertEquals(Act_SchemaselScreen.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
		assertTrue(musicPlaying(INTRO_MUSIC));
	}

	@Test
	public void fromButtonOpensTheBannerScreenAndBackReturns() {
		Act_MainScreen main = mainScreen();
		main.findViewById(R.id.ImgBut_fromWelsaria).performClick();
		assertEquals(Act_from_Welsaria.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(main.isFinishing());

		Act_from_Welsaria banners = Robolectric.buildActivity(Act_from_Welsaria.class).setup().get();
		// onKeyDown is called directly rather than dispatched through the window.
		banners.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Act_MainScreen.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(banners.isFinishing());
	}

	@Test
	public void eachBannerPlaysASoundAndOpensItsStorePage() {
		mainScreen();
		// The pool comes from the global sounds object, which persists across every screen built
		// in the loop below.
		SoundPool pool = ReflectionHelpers.getField(GameSounds.globalGameSounds, "mPool");
		int[] banners = {R.id.gf_banner, R.id.ffyl_banner, R.id.dlpbanner, R.id.sf_banner};
		String[] ids = {"gravityfights", "protfull", "jjjfree", "santafartsfull"};
		for (int i = 0; i < banners.length; i++) {
			// Discards the intent from the previous round, or from the main screen in the first
			// round.
			nextStarted();
			shadowOf(pool).clearPlayed();
			Act_from_Welsaria screen = Robolectric.buildActivity(Act_from_Welsaria.class).setup().get();
			screen.findViewById(banners[i]).performClick();

			Intent store = nextStarted();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://details?id=com.example.game." + ids[i], store.getDataString());
			assertTrue(screen.isFinishing());
			// Either of two jump sounds is accepted for each banner click.
			assertTrue(GameTest.soundPlayed(R.raw.saltino1) || GameTest.soundPlayed(R.raw.saltino2));
		}
	}

	@Test
	public void levelSelectionShowsTheGroupsAndTheirTiles() {
		Act_SchemaselScreen screen = levelSelection().get();
		Spinner groups = screen.findViewById(R.id.SpinnerLvlGroups);
		GridView grid = screen.findViewById(R.id.GridView01);

		assertEquals("Ad banner", ((AdView) screen.findViewById(R.id.adView)).getText().toString());
		assertEquals(3, groups.getCount());
		assertEquals("Hard", groups.getItemAtPosition(2));
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("1", ((TextView) tile(screen, 0)).getText().toString());
		assertEquals(R.drawable.level_easy, backgroundOf(tile(screen, 0)));
		assertEquals(R.drawable.level_easy_denied, backgroundOf(tile(screen, 1)));

		// Changing the group is delivered through the main looper, so it must be idled before the
		// vibration and the new tiles can be checked.
		groups.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, shadowOf(GameStatus.globalGameStatus.myVib).getMilliseconds());
		assertEquals(R.drawable.level_medium, backgroundOf(tile(screen, 0)));
		assertEquals(R.drawable.level_medium_denied, backgroundOf(tile(screen, 2)));
	}

	@Test
	public void anAllowedTileStartsTheGameAndALockedOneDoesNothing() {
		Act_SchemaselScreen screen = levelSelection().get();
		GridView grid = screen.findViewById(R.id.GridView01);

		// Tile 1 shows the denied background, so clicking it must start nothing and keep the
		// screen open.
		grid.performItemClick(tile(screen, 1), 1, 0);
		assertNull(nextStarted());
		assertFalse(screen.isFinishing());

		grid.performItemClick(tile(screen, 0), 0, 0);
		assertEquals(Act_Game.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertEquals("easy", GameStatus.globalGameStatus.mLevelGroup);
		assertEquals(1, GameStatus.globalGameStatus.mLevel);
	}

	@Test
	public void progressIsSavedOnPauseAndBackAfterANewProcess() {
		ActivityController<Act_SchemaselScreen> controller = levelSelection();
		// Unlocks a second medium level in memory only; the pause that follows must persist it.
		GameStatus.globalGameStatus.mLvlInfo.lvlGroupHash.get("medium").mAllowedLevels = 2;
		controller.pause().stop().destroy();

		// Simulates a new process: the globals are cleared, yet the saved progress is expected to
		// survive the folder deletion.
		freshProcess();
		Act_SchemaselScreen screen = levelSelection().get();
		assertEquals(2, GameStatus.globalGameStatus.mLvlInfo.getAllowedLevels("medium"));
		assertEquals(3, GameStatus.globalGameStatus.mLvlInfo.getAvailableLevels("medium"));
		((Spinner) screen.findViewById(R.id.SpinnerLvlGroups)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// With two medium levels allowed, tile 1 now has the plain medium background instead of
		// the denied one.
		assertEquals(R.drawable.level_medium, backgroundOf(tile(screen, 1)));
	}

	@Test
	public void manualSyncClearsTheFolderAndReloadsTheLevels() throws Exception {
		Act_SchemaselScreen screen = levelSelection().get();
		File folder = new File(LevelInfo.GEN_PFX_SDCARD);
		folder.mkdirs();
		new File(folder, "stale.xml").createNewFile();
		// Lowers the count so that reading 3 afterwards proves the levels were reloaded.
		GameStatus.globalGameStatus.mLvlInfo.lvlGroupHash.get("easy").mAvailableLevels = 1;

		assertTrue(shadowOf(screen).clickMenuItem(MENU_REFRESH));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Waits for the sync to close its progress dialog before checking the folder and counts.
		assertTrue(FullTest.waitFor(() -> !progress.isShowing()));
		assertFalse(folder.exists());
		assertEquals(3, GameStatus.globalGameStatus.mLvlInfo.getAvailableLevels("easy"));
		assertEquals(3, GameStatus.globalGameStatus.mLvlInfo.getAvailableLevels("hard"));
	}

	@Test
	public void finishingTheWholeSetOpensTheBannerScreenAndClosesTheGame() throws Exception {
		GameTest game = new GameTest();
		game.play("hard", 3);
		assertTrue(game.host.runUntil(() -> game.game.get().isFinishing(), 15000));
		// The condition never holds, so this keeps drawing frames for 600 ms and always returns
		// false, checking that nothing more happens after finishing.
		assertFalse(game.host.runUntil(() -> false, 600));
		game.game.pause();
		assertEquals(Act_from_Welsaria.class.getName(), nextStarted().getComponent().getClassName());
		// After the whole set the status goes back to easy level 1, with only one easy level
		// allowed.
		assertEquals("easy", GameStatus.globalGameStatus.mLevelGroup);
		assertEquals(1, GameStatus.globalGameStatus.mLevel);
		assertEquals(1, GameStatus.globalGameStatus.mLvlInfo.getAllowedLevels("easy"));
	}

	@Test
	public void backReturnsToTheMainScreen() {
		Activity screen = levelSelection().get();
		// Back on level selection opens the main screen and closes itself.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Act_MainScreen.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
