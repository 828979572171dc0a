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
		// also drives AnimateStatus; other modes only clear the screen and, in mode 2, draw.
		if (GameStatus.globalGameStatus.mMode == 4 
				|| GameStatus.globalGameStatus.mMode == 6
				|| GameStatus.globalGameStatus.mMode == 1
				|| GameStatus.globalGameStatus.mMode == 3) {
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
		    
			if (GameStatus.globalGameStatus.mMode == 2) {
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
				case 1:
					if ((System.currentTimeMillis() - GS.mModeLastChange) > 8000) {
						// mGameView is nulled after Term, so later passes must not call it again.
						if (mGameView != null) {
							mGameView.mMainActivity.Term(false);
							mGameView.mMainActivity = null;
							mGameView = null;
						}
					}
					break;
				case 3:
					if ((System.currentTimeMillis() - GS.mModeLastChange) > 2000) {
						GS.mLastLevelTime = timenow;
						// Zeroing mLastTime makes updatePhysics re-seed the clock, so the first
						// frame of mode 4 does not get the whole wait as its dt.
						mLastTime = 0;
						GS.setState(4);
					}
					break;
				case 4:
					if (GameGraph.globalGameGraph.mCanvasXcoord >= GS.mSchemaWidth) {
						//The end of the schema has been reached: the level is over
						GS.setState(6, false, "CIOMP CIOMP GNAM GNAM PROT PROT");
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
						GS.setState(1);
						GameSounds.globalGameSounds.StartLoseMusic();
						break;
					}
					break;
				case 6:
					if ((System.currentTimeMillis() - GS.mModeLastChange) <= 6000) {
						break;
					}
					if ((GS.mTimeLeft > 0) || (GS.mScoreToGet > 0)) {
						//Wait until the remaining time and points have been counted down
						break;
					}

					GS.setState(5);
					
					break;
				case 5:
					// mGameView is nulled after Term, so later passes must not win the set again.
					if (mGameView == null) break;
					if (GS.SchemaWin()) {
						mGameView.mMainActivity.Term(true);
						mGameView.mMainActivity = null;
						mGameView = null;
						break;
					}
					GS.setState(7);
					break;
				case 7:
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
		if (GameStatus.globalGameStatus.mMode != 4) return false;
		return GameGraph.globalGameGraph.ShipCollides();
	}

}
