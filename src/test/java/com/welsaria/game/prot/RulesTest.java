/*
 * Checks the rules under the game on fresh objects: level progress in LevelInfo, scoring in
 * GameStatus, the end-of-level check in MainLoop, pixel collisions, removal of deleted entities,
 * the message banner and sprite drawing. Before each test a new GameStatus and GameGraph become
 * the globals, and easy, medium and hard each get three available levels, so progress moves
 * through a known count.
 */
package com.welsaria.game.prot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on: level progress, scoring, collisions and drawing. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	GameStatus gs = new GameStatus();

	@Before
	public void threeLevelsAGroup() {
		GameStatus.globalGameStatus = gs;
		GameGraph.globalGameGraph = new GameGraph(RuntimeEnvironment.getApplication());
		for (String group : new String[] {"easy", "medium", "hard"}) {
			LevelInfo.LevelGroupInfo lgi = new LevelInfo.LevelGroupInfo();
			lgi.mAvailableLevels = 3;
			gs.mLvlInfo.lvlGroupHash.put(group, lgi);
		}
	}

	@Test
	public void newLevelReachedUnlocksTheNextLevelThenGroupThenWrapsAround() {
		gs.newGame("easy", 1);
		assertFalse(gs.mLvlInfo.newLevelReached(gs));
		assertEquals(2, gs.mLevel);
		assertEquals(2, gs.mLvlInfo.getAllowedLevels("easy"));

		gs.newGame("easy", 3);
		assertFalse(gs.mLvlInfo.newLevelReached(gs));
		assertEquals("medium", gs.mLevelGroup);
		assertEquals(1, gs.mLevel);

		gs.newGame("hard", 3);
		assertTrue(gs.mLvlInfo.newLevelReached(gs));
		assertEquals("easy", gs.mLevelGroup);
		assertEquals(1, gs.mLevel);
	}

	@Test
	public void loadTakesTheSavedProgressButKeepsTheCountsFound() {
		LevelInfo li = gs.mLvlInfo;
		li.load(RuntimeEnvironment.getApplication());
		assertEquals(3, li.getAvailableLevels("easy"));

		// Saved with 3 allowed and 9 available; a load keeps any available count already found (2
		// here) and takes the saved one only when the group is unknown.
		li.lvlGroupHash.get("easy").mAllowedLevels = 3;
		li.lvlGroupHash.get("easy").mAvailableLevels = 9;
		li.save(RuntimeEnvironment.getApplication());
		LevelInfo counted = new LevelInfo();
		LevelInfo.LevelGroupInfo easy = new LevelInfo.LevelGroupInfo();
		easy.mAvailableLevels = 2;
		counted.lvlGroupHash.put("easy", easy);
		counted.load(RuntimeEnvironment.getApplication());
		assertEquals(3, counted.getAllowedLevels("easy"));
		assertEquals(2, counted.getAvailableLevels("easy"));

		LevelInfo empty = new LevelInfo();
		empty.load(RuntimeEnvironment.getApplication());
		assertEquals(9, empty.getAvailableLevels("easy"));
	}

	@Test
	public void pendingPointsArePaidInStepsAndTimeLeftTurnsIntoPoints() {
		long t = 1000000000L;
		// The first call sets the reference time, so only the later 0.2 s steps pay.
		gs.Animate(t, 0);
		gs.mScoreToGet = 100;
		int[] paid = new int[3];
		for (int i = 0; i < 3; i++) {
			int before = gs.mScore;
			gs.Animate(t += 200000000L, 0.2f);
			paid[i] = gs.mScore - before;
		}
		// 100 pending points are paid over three steps as 37, 37 and the remaining 26.
		assertArrayEquals(new int[] {37, 37, 26}, paid);

		gs.mMode = GameStatus.STATE_PREWIN;
		gs.mTimeLeft = 0.8f;
		gs.Animate(t += 200000000L, 0.2f);
		// Each step turns at most 0.5 s of time left into points: 0.8 becomes 0.3, then 0.
		assertEquals(0.3f, gs.mTimeLeft, 0.0001f);
		gs.Animate(t += 200000000L, 0.2f);
		assertEquals(0, gs.mTimeLeft, 0);
		for (int i = 0; i < 10; i++) {
			gs.Animate(t += 200000000L, 0.2f);
		}
		// 100 pending points, 100 for the first half second and 60 for the last 0.3 s, which is
		// 200 points per second of time left.
		assertEquals(100 + 100 + 60, gs.mScore);
	}

	@Test
	public void aLevelEndsWhenTheCanvasReachesTheSchemaWidthCheckedEveryHalfSecond() {
		gs.newGame("easy", 1);
		gs.mSchemaWidth = 800;
		gs.mTimeLeft = 10;
		gs.mTimeLeftRatio = 1;
		GameGraph.globalGameGraph.mCanvasXcoord = 800;
		MainLoop loop = new MainLoop();
		// At 1.0 s and 1.6 s the level ends, but 1.8 s is only 0.2 s after the last check, so the
		// game keeps running.
		long[] times = {1000000000L, 1600000000L, 1800000000L};
		int[] modes = {GameStatus.STATE_PREWIN, GameStatus.STATE_PREWIN, GameStatus.STATE_RUNNING};
		for (int i = 0; i < times.length; i++) {
			// Reset each round so every check starts from a running game.
			gs.mMode = GameStatus.STATE_RUNNING;
			loop.AnimateStatus(times[i], 0, null, null);
			assertEquals(modes[i], gs.mMode);
		}
	}

	@Test
	public void pauseOnlyStopsARunningGame() {
		gs.setState(GameStatus.STATE_READY);
		gs.pause();
		assertEquals(GameStatus.STATE_READY, gs.mMode);
		gs.setState(GameStatus.STATE_RUNNING);
		gs.pause();
		assertEquals(GameStatus.STATE_PAUSE, gs.mMode);
	}

	/**
	 * A 20 x 20 sprite filled with one colour and centred at (x, 0); a transparent fill gives it
	 * no solid pixels.
	 */
	static GameEntity sprite(int color, float x) {
		GameGraph.BitmapTexInfo tex = GameGraph.globalGameGraph.new BitmapTexInfo();
		tex.mWidth = 20;
		tex.mHeight = 20;
		tex.mBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		tex.mBitmap.eraseColor(color);
		GameEntity e = new GameEntity(new ArrayList<>(Arrays.asList(tex)));
		e.SetCenterXY(x, 0);
		return e;
	}

	@Test
	public void spritesCollideOnlyWhereBothAreSolid() {
		GameEntity solid = sprite(Color.RED, 0);
		// Centres 10 apart overlap by 10 pixels; centres 30 apart leave a 10-pixel gap between the
		// 20-pixel sprites.
		assertTrue(solid.CollidesWith(sprite(Color.BLUE, 10)));
		assertFalse(solid.CollidesWith(sprite(Color.TRANSPARENT, 10)));
		assertFalse(solid.CollidesWith(sprite(Color.BLUE, 30)));
	}

	@Test
	public void aRemovedEntityLeavesItsNeighboursInTheList() {
		GameGraph gg = GameGraph.globalGameGraph;
		GameEntity a = sprite(Color.RED, 0), deleted = sprite(Color.RED, 100), c = sprite(Color.RED, 50), d = sprite(Color.RED, 200);
		deleted.mDeleteMe = true;
		// The hero's textures all take a's images so a GameEnt_Picchio can be built without
		// loading any from resources.
		gg.mPicchioTex = gg.mFartNormTex = gg.mFartBurnTex = gg.mFartDirtyTex = gg.mFartRadioTex = a.mSpriteImages;
		gg.mEnt_Picchio = new GameEnt_Picchio();
		gg.GameEnts.addAll(Arrays.asList(a, deleted, c, d));
		gg.calcAnimateEntsBounds();
		gg.Animate(1000000000L, 0);
		// The deleted entity goes and the others keep their order.
		assertEquals(Arrays.asList(a, c, d), gg.GameEnts);
	}

	@Test
	public void aBannerFliesInWaitsThenFliesOutAndIsDeleted() {
		GameGraph.globalGameGraph.mCanvasWidth = 800;
		GameGraph.globalGameGraph.mCanvasHeight = 480;
		GameGraph.globalGameGraph.mViewratioX = 1;
		GameEnt_Message banner = new GameEnt_Message(sprite(Color.RED, 0).mSpriteImages);
		// Frames 50 ms apart for at most four seconds, stopping once the banner marks itself
		// deleted.
		for (long t = 1000000000L; t < 5000000000L && !banner.mDeleteMe; t += 50000000L) {
			banner.Animate(t, 0.05f, 800, 480);
		}
		assertTrue(banner.mDeleteMe);
	}

	@Test
	public void aSpriteHandsItsQuadToGL() {
		List<Object[]> calls = new ArrayList<>();
		// Records the arguments of glVertexPointer and glDrawElements and does nothing for the
		// other calls.
		GL11 gl = (GL11) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {GL11.class}, (proxy, method, args) -> {
			if (method.getName().equals("glVertexPointer") || method.getName().equals("glDrawElements")) {
				calls.add(args);
			}
			return null;
		});
		sprite(Color.RED, 0).Draw(gl);

		FloatBuffer vertices = (FloatBuffer) calls.get(0)[3];
		float[] xyz = new float[12];
		vertices.get(xyz);
		// The quad's four corners span the 20 x 20 texture from (0, 0), with z = 0.
		assertArrayEquals(new float[] {0, 0, 0, 20, 0, 0, 0, 20, 0, 20, 20, 0}, xyz, 0);
		assertEquals(GL10.GL_TRIANGLES, calls.get(1)[0]);
		// Six indices, two triangles for the quad.
		assertEquals(6, calls.get(1)[1]);
	}
}
