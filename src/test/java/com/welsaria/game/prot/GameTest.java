/*
 * Drives the game screen end to end through Act_Game, its GameView and the game's own loop. play
 * resets the process state, points the full build at a level server that serves the assets folder,
 * opens level selection and waits for its downloads, then calls startGame. startGame sets the
 * global GameStatus to the group and level, builds Act_Game, takes the GameView as the first child
 * of the content view and runs it through GLHost at 800 x 480 until the game is ready. The tests
 * then run frames through host.runUntil and check the global GameStatus and GameGraph, the sounds,
 * music and vibration.
 */
package com.welsaria.game.prot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.GLHost;
import standin.LevelServer;
import standin.StandInGL;

/** Jobs 12 to 17: the game screen, through Act_Game, its GameView and the game's own loop. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Indices of the game's music tracks, passed to ScreensFreeTest.musicPlaying.
	 */
	static final int BONUS_MUSIC = 0, LOSE_MUSIC = 1, WIN_MUSIC = 2, LEVEL_MUSIC = 4;

	ActivityController<Act_Game> game;
	GameView view;
	GLHost host;

	/** The full build's levels come from the level server stand-in, here serving the packaged ones. */
	static HttpServer levelServer;

	/** Opens the main screen and level selection, then starts the game at a level as a tile does. */
	void play(String group, int level) throws Exception {
		new ScreensFreeTest().freshProcess();
		if (!ScreensFreeTest.freeBuild()) {
			// Started once and kept in the static field, then reused by every later play, since it
			// serves only the unchanged assets.
			if (levelServer == null) {
				levelServer = LevelServer.start(new File("src/main/assets"), 0);
			}
			FullTest.reachThrough(levelServer);
		}
		ScreensFreeTest.levelSelection();
		assertTrue(FullTest.waitFor(FullTest::downloadsOver));
		startGame(group, level);
	}

	void startGame(String group, int level) throws Exception {
		GameStatus.globalGameStatus.newGame(group, level);
		game = Robolectric.buildActivity(Act_Game.class).setup();
		view = (GameView) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
		host = new GLHost(view, 800, 480);
		ScreensFreeTest.nextStarted();
		// Up to 12 seconds of game frames for the level to load and reach STATE_READY.
		assertTrue(runUntilMode(GameStatus.STATE_READY));
	}

	static GameStatus gs() {
		return GameStatus.globalGameStatus;
	}

	static GameEnt_Picchio hero() {
		return GameGraph.globalGameGraph.mEnt_Picchio;
	}

	boolean runUntilMode(int mode) throws InterruptedException {
		return host.runUntil(() -> gs().mMode == mode, 12000);
	}

	static boolean shown(Class<?> kind) {
		// GameEnts2 holds the overlay entities such as messages and point popups.
		return GameGraph.globalGameGraph.GameEnts2.stream().anyMatch(kind::isInstance);
	}

	static boolean soundPlayed(int resId) {
		// Read by reflection because the game's SoundPool is a private field; the shadow records
		// which resources were played.
		SoundPool pool = ReflectionHelpers.getField(GameSounds.globalGameSounds, "mPool");
		return shadowOf(pool).wasResourcePlayed(resId);
	}

	static MotionEvent touch(int action) {
		// A single pointer at (10, 10) with no meta state.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
	}

	@Test
	public void playLoadsTheLevelGetsReadyThenRunsAndThrusts() throws Exception {
		play("easy", 1);
		long ready = System.currentTimeMillis();
		GameGraph gg = GameGraph.globalGameGraph;
		assertEquals(3, gg.GameEnts.size());
		assertEquals(GameEnt_Cesso.class, gg.GameEnts.get(2).getClass());
		assertEquals(4, gg.mBackgroundImage.size());
		assertEquals(4, gg.mBackgroundImage2.size());
		assertTrue(ScreensFreeTest.musicPlaying(LEVEL_MUSIC));
		assertTrue(shown(GameEnt_Message.class));

		assertTrue(runUntilMode(GameStatus.STATE_RUNNING));
		// The game stays in STATE_READY for about two seconds before running.
		assertTrue(System.currentTimeMillis() - ready >= 1900);
		// Holding a touch thrusts the hero above 100; releasing lets him fall back to 0 with
		// mStartFartTime reset, and the space key thrusts again.
		assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_DOWN)));
		assertTrue(host.runUntil(() -> hero().mY > 100, 1000));
		assertTrue(soundPlayed(R.raw.saltino1) || soundPlayed(R.raw.saltino2));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP));
		assertTrue(host.runUntil(() -> hero().mY == 0 && hero().mStartFartTime == 0, 2000));
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE)));
		assertTrue(host.runUntil(() -> hero().mY > 100, 1000));

		// The status bar: digits cropped to their widths (the score may still be counting up), an
		// empty fuel gauge and a time bar shorter than full.
		assertEquals(gg.mCifreWidths[0], gg.mCifreTex.get(0).mCrop[2]);
		// The texture index of the score's last digit; a score of 1234 gives 4.
		int lastDigit = gs().mScore % 10;
		GL11 standIn = StandInGL.create();
		List<Object> crops = new ArrayList<>();
		// Implements both GL11 and GL11Ext, records the crop array that each glTexParameteriv call
		// passes as its third argument, and forwards every call to StandInGL.
		gg.DrawStatusBar((GL11) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {GL11.class, GL11Ext.class}, (proxy, method, args) -> {
			if (method.getName().equals("glTexParameteriv")) {
				crops.add(args[2]);
			}
			return method.invoke(standIn, args);
		}));
		assertTrue(crops.contains(gg.mCifreTex.get(lastDigit).mCrop));
		// The fuel gauge is drawn with a crop width of 0 when no fuel is left.
		assertEquals(0, gg.mFartometerTex.get(0).mCrop[2]);
		assertTrue(gg.mTimerTex.get(1).mCrop[2] < gg.mTimerTex.get(1).mWidth);
	}

	@Test
	public void foodIsEatenForPointsWithAPopup() throws Exception {
		play("easy", 1);
		assertTrue(host.runUntil(() -> shown(GameEnt_Punti.class), 8000));
		assertTrue(host.runUntil(() -> gs().mScore >= 50, 2000));
		assertTrue(soundPlayed(R.raw.gulp));
	}

	@Test
	public void bonusesChangeTheFartAndLemonStopsIt() throws Exception {
		play("easy", 2);
		// Level easy 2 holds the first bonus: fart kind 1 with full fuel, a 200-point popup and
		// the bonus music until the fuel runs out.
		assertTrue(host.runUntil(() -> hero().mFartKind == 1, 8000));
		assertEquals(1.0f, hero().mFartFuel, 0);
		assertSame(GameGraph.globalGameGraph.m200Points, GameGraph.globalGameGraph.GameEnts2.get(0).mSpriteImages);
		assertTrue(ScreensFreeTest.musicPlaying(BONUS_MUSIC));
		assertTrue(host.runUntil(() -> hero().mFartFuel == 0, 8000));
		assertEquals(0, hero().mFartKind);
		assertTrue(ScreensFreeTest.musicPlaying(LEVEL_MUSIC));

		play("easy", 3);
		assertTrue(host.runUntil(() -> hero().mFartKind == 2, 8000));
		assertEquals(1.0f, hero().mFartFuel, 0);

		play("medium", 1);
		assertTrue(host.runUntil(() -> hero().mFartKind == 3, 8000));
		assertEquals(1.0f, hero().mFartFuel, 0);
	}

	@Test
	public void aWallKnocksTheHeroBack() throws Exception {
		play("medium", 2);
		assertTrue(host.runUntil(() -> hero().mEnemyHitTime != 0, 8000));
		assertTrue(hero().mvX < 0);
		// A hit makes the phone vibrate for 200 ms.
		assertEquals(200, shadowOf(gs().myVib).getMilliseconds());
		assertTrue(soundPlayed(R.raw.sbattecontromuro));
	}

	@Test
	public void aLightEnemyKnocksTheHeroBackAndBouncesAway() throws Exception {
		play("medium", 3);
		GameEntity enemy = GameGraph.globalGameGraph.GameEnts.get(0);
		assertEquals(GameEnt_SimpleLightEnemy.class, enemy.getClass());
		assertTrue(host.runUntil(() -> hero().mEnemyHitTime != 0, 8000));
		assertTrue(hero().mvX < 0);
		assertEquals(200, shadowOf(gs().myVib).getMilliseconds());
		assertTrue(enemy.mvX > 0);
		// The knocked-away enemy leaves GameEnts within two seconds.
		assertTrue(host.runUntil(() -> !GameGraph.globalGameGraph.GameEnts.contains(enemy), 2000));
	}

	@Test
	public void theToiletEndsTheLevelAndTheNextOneStarts() throws Exception {
		play("easy", 3);
		assertTrue(runUntilMode(GameStatus.STATE_PREWIN));
		assertTrue(ScreensFreeTest.musicPlaying(WIN_MUSIC));
		float timeLeft = gs().mTimeLeft;
		assertTrue(timeLeft > 0);
		// Points still pending at the win count toward the expected total.
		int score = gs().mScore + gs().mScoreToGet;
		assertTrue(runUntilMode(GameStatus.STATE_READY));
		// At least 100 points per whole half second left; 3.2 seconds left gives (int) 6.4 = 6, so
		// 600.
		assertTrue(gs().mScore >= score + 100 * (int) (timeLeft / 0.5f));
		// After easy 3 the next level is medium 1, which starts with a Burger.
		assertEquals("medium", gs().mLevelGroup);
		assertEquals(1, gs().mLevel);
		assertEquals(GameEnt_Burger.class, GameGraph.globalGameGraph.GameEnts.get(0).getClass());
	}

	@Test
	public void timeUpShowsTheMessageAndReturnsToTheMainScreen() throws Exception {
		play("medium", 2);
		assertTrue(runUntilMode(GameStatus.STATE_LOSE));
		long lost = System.currentTimeMillis();
		assertTrue(shown(GameEnt_Message.class));
		assertTrue(ScreensFreeTest.musicPlaying(LOSE_MUSIC));
		assertTrue(host.runUntil(() -> game.get().isFinishing(), 10000));
		// The lose message stays about eight seconds before the game returns to the main screen.
		assertTrue(System.currentTimeMillis() - lost >= 7900);
		assertEquals(Act_MainScreen.class.getName(), ScreensFreeTest.nextStarted().getComponent().getClassName());
	}

	@Test
	public void menuKeysAndLeavingPauseAndResume() throws Exception {
		play("easy", 1);
		assertTrue(runUntilMode(GameStatus.STATE_RUNNING));
		// Menu.FIRST pauses and Menu.FIRST + 1 resumes into STATE_READY, from which the game runs
		// again by itself.
		assertTrue(shadowOf(game.get()).clickMenuItem(android.view.Menu.FIRST));
		assertEquals(GameStatus.STATE_PAUSE, gs().mMode);
		assertTrue(shadowOf(game.get()).clickMenuItem(android.view.Menu.FIRST + 1));
		assertEquals(GameStatus.STATE_READY, gs().mMode);
		assertTrue(runUntilMode(GameStatus.STATE_RUNNING));

		// P pauses and A resumes, the same as the two menu items.
		view.onKeyDown(KeyEvent.KEYCODE_P, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P));
		assertEquals(GameStatus.STATE_PAUSE, gs().mMode);
		view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertEquals(GameStatus.STATE_READY, gs().mMode);

		game.pause();
		assertEquals(GameStatus.STATE_PAUSE, gs().mMode);
		game.resume();
		game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Act_MainScreen.class.getName(), ScreensFreeTest.nextStarted().getComponent().getClassName());
		assertTrue(game.get().isFinishing());
		// A second back press on a finishing activity must not fail.
		game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		play("easy", 1);
		// Menu.FIRST + 2 quits to the main screen, and it still reports handled once the activity
		// is finishing.
		assertTrue(shadowOf(game.get()).clickMenuItem(android.view.Menu.FIRST + 2));
		assertEquals(Act_MainScreen.class.getName(), ScreensFreeTest.nextStarted().getComponent().getClassName());
		assertTrue(game.get().isFinishing());
		assertTrue(shadowOf(game.get()).clickMenuItem(android.view.Menu.FIRST + 2));
	}

	@Test
	public void restartOfTheActivityKeepsGroupLevelAndScore() throws Exception {
		play("medium", 2);
		gs().mScore = 1234;
		Bundle saved = new Bundle();
		// The bundle carries group, level and score; medium 2 being reached also sets the group's
		// next and allowed levels to 2.
		game.saveInstanceState(saved);
		LevelInfo.LevelGroupInfo medium = gs().mLvlInfo.lvlGroupHash.get("medium");
		assertEquals(2, medium.mNextLevel);
		assertEquals(2, medium.mAllowedLevels);

		// Overwrites the globals, so the values below can only come from the saved bundle.
		gs().newGame("easy", 1);
		Robolectric.buildActivity(Act_Game.class).setup(saved);
		assertEquals("medium", gs().mLevelGroup);
		assertEquals(2, gs().mLevel);
		assertEquals(1234, gs().mScore);
	}
}
