package com.welsaria.game.prot;

/**
 * Score popup. It drifts left at 20 and never collides.
 */
public class GameEnt_Punti extends GameEnt_ScreenRelative {
  
  public GameEnt_Punti() {
		super(GameGraph.globalGameGraph.mStellineTex);
		
		// Set initial vars
    	SetCenterXY(100,100);
    	mvX=-20;
    	mvY=0;
		mZ = 0.0F;
		mVisible = true;
		mIgnoreCollisions = true; // does not collide!
  }
  
  // Animate to alter alpha
	public void Animate(long timenow, float elapsed, float Xmax, float Ymax) {
		super.Animate(timenow, elapsed, Xmax, Ymax);
		
		// Alpha drops 0.1 every 50ms, so from 1.0 it is deleted after about half a second.
		if(timenow - mCurrentBitmapTime >= 50000000L){ // 50ms
			mCurrentBitmapTime = timenow;
			if(mCurrAlpha<0.1) mDeleteMe = true;
			else {
				mCurrAlpha-=0.1f;
			}
		}
	}
	
	// Overwrite of "Dispose" (custom back to "pool")
	public void Dispose() { GameGraph.globalGameGraph.disposePunti(this); }
}
