package com.welsaria.game.prot;

import android.content.Context;

import javax.microedition.khronos.opengles.GL11;

public class MainLoop {

	public long mLastTime = 0;
	public long mLastTimeCheck = 0;
	float mAvgFrameDur = 0;
	public GameView mGameView;
		
	public void run(Context aContext, GL11 gl) {
		
		// In these modes physics, drawing and collision checks run every frame, and updatePhysics
		// also drives AnimateStatus; other modes only clear the screen and, in STATE_PAUSE, draw.
		if (GameStatus.globalGameStatus.mMode == GameStatus.STATE_RUNNING 
				|| GameStatus.globalGameStatus.mMode == GameStatus.STATE_PREWIN
				|| GameStatus.globalGameStatus.mMode == GameStatus.STATE_LOSE
				|| GameStatus.globalGameStatus.mMode == GameStatus.STATE_READY) {
			GameGraph.globalGameGraph.calcAnimateEntsBounds();
			updatePhysics(aContext, gl);

			try {
				GameGraph.globalGameGraph.doDraw(gl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Kept in its own try block so a failing draw does not skip the collision check.
			try {
				CheckCollisions();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		    
			if (GameStatus.globalGameStatus.mMode == GameStatus.STATE_PAUSE) {
				try {
					GameGraph.globalGameGraph.doDraw(gl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
			long timenow = System.nanoTime();
			float dt = ((timenow - mLastTime) / 1000000000l);
			
			AnimateStatus(timenow, dt, aContext, gl);
		}
		
	}
	
	public void AnimateStatus(long timenow, float dt, Context aContext, GL11 gl) {
		
		if ((timenow - mLastTimeCheck) > 500000000l) {
			mLastTimeCheck = timenow;
			
			GameStatus GS = GameStatus.globalGameStatus;
			
			switch (GS.mMode) {
				case GameStatus.STATE_LOSE:
					if ((System.currentTimeMillis() - GS.mModeLastChange) > 8000) {
						// mGameView is nulled after Term, so later passes must not call it again.
						if (mGameView != null) {
							mGameView.mMainActivity.Term(false);
							mGameView.mMainActivity = null;
							mGameView = null;
						}
					}
					break;
				case GameStatus.STATE_READY:
					if ((System.currentTimeMillis() - GS.mModeLastChange) > 2000) {
						GS.mLastLevelTime = timenow;
						// Zeroing mLastTime makes updatePhysics re-seed the clock, so the first
						// frame of STATE_RUNNING does not get the whole wait as its dt.
						mLastTime = 0;
						GS.setState(GameStatus.STATE_RUNNING);
					}
					break;
				case GameStatus.STATE_RUNNING:
					if (GameGraph.globalGameGraph.mCanvasXcoord >= GS.mSchemaWidth) {
						//The end of the schema has been reached: the level is over
						GS.setState(GameStatus.STATE_PREWIN, false, "CIOMP CIOMP GNAM GNAM PROT PROT");
						break;
					}
					if ((GS.mTimeLeftRatio <= 0.50d) && !GS.mHurryUpShown) {
						GameGraph.globalGameGraph.GameEnts2.add(new GameEnt_Message(GameGraph.globalGameGraph.mMsgHurryUpTex));
						GS.mHurryUpShown = true;
						// Leaving here defers the time-up check to a later pass.
						break;
					}
					if (GS.mTimeLeft <= 0) {
						GameGraph.globalGameGraph.GameEnts2.add(new GameEnt_Message(GameGraph.globalGameGraph.mMsgTimeUpTex));
						GS.setState(GameStatus.STATE_LOSE);
						GameSounds.globalGameSounds.StartLoseMusic();
						break;
					}
					break;
				case GameStatus.STATE_PREWIN:
					if ((System.currentTimeMillis() - GS.mModeLastChange) <= 6000) {
						break;
					}
					if ((GS.mTimeLeft > 0) || (GS.mScoreToGet > 0)) {
						//Wait until the remaining time and points have been counted down
						break;
					}

					GS.setState(GameStatus.STATE_WIN);
					
					break;
				case GameStatus.STATE_WIN:
					// mGameView is nulled after Term, so later passes must not win the set again.
					if (mGameView == null) break;
					if (GS.SchemaWin()) {
						mGameView.mMainActivity.Term(true);
						mGameView.mMainActivity = null;
						mGameView = null;
						break;
					}
					GS.setState(GameStatus.STATE_INIT);
					break;
				case GameStatus.STATE_INIT:
					GS.doStartGame(aContext, gl);
					
					// Resets the running average so frame durations from the previous run do not
					// carry over.
					mAvgFrameDur = 0;
					GameGraph.globalGameGraph.GameEnts2.add(new GameEnt_Message(GameGraph.globalGameGraph.mMsgStartTex));
					GameSounds.globalGameSounds.StartSchemaMusic();
					break;
			}
			
			
		}
		
	}

	private boolean updatePhysics(Context aContext, GL11 gl) {
		long timenow = System.nanoTime();

		if (mLastTime == 0)
			mLastTime = timenow;
		
		float dt = (float)((timenow - mLastTime) / 1000000000.0d);
		
		//Running average of the frame duration (1/10 weight per frame)
		mAvgFrameDur += (dt - mAvgFrameDur) / 10;
		// With an average of 0.016 s, a frame of 0.005 s is animated as 0.016 s.
		if (dt < mAvgFrameDur / 2) {
			//avoid animating with a near-zero dt
			dt = mAvgFrameDur;
		}
		
		mLastTime = timenow;
		
		GameStatus.globalGameStatus.Animate(timenow, dt);
		GameGraph.globalGameGraph.Animate(timenow, dt);
		
		AnimateStatus(timenow, dt, aContext, gl);
		
		return true;
	}
	
	private boolean CheckCollisions() {
		if (GameStatus.globalGameStatus.mMode != GameStatus.STATE_RUNNING) return false;
		return GameGraph.globalGameGraph.ShipCollides();
	}

}
