package com.welsaria.game.prot;

/**
 * Screen message. It steps one frame every 500ms and stops on the last frame.
 */
public class GameEnt_Sgianso extends GameEnt_ScreenRelative {
	private long mCurrentAlphaTime=0;

public GameEnt_Sgianso() {
		super(GameGraph.globalGameGraph.mSgiansoTex);
		
		// Set initial vars
    	SetCenterXY(100,100);
    	mvY=0;  // start immobile
    	mvX=0;
		mZ = 0.0F;
		mVisible = true;
		mIgnoreCollisions = true; // does not collide!
		mScale = GameGraph.globalGameGraph.mViewratioX;
		mCurrAlpha = 1;
  }
  
  // Animate to alter alpha
	public void Animate(long timenow, float elapsed, float Xmax, float Ymax) {
		super.Animate(timenow, elapsed, Xmax, Ymax);
		
		// Alpha change at quick speed, once the last frame is reached
		if(timenow - mCurrentAlphaTime >= 100000000L){ // 100ms
			mCurrentAlphaTime = timenow;
			
			// Fading starts only on the last frame: 0.05 alpha every 100ms, so about 2s before
			// deletion.
			if(mCurrentBitmapIndex>=this.mSpriteImages.size()-1) {
				if(mCurrAlpha<0.1) mDeleteMe = true;
				else
					mCurrAlpha-=0.05f;
			}
		}
		
		// Advance frames at slower speed 
		if(timenow - mCurrentBitmapTime >= 500000000L){ // 500ms
			mCurrentBitmapTime = timenow;
			
			// Frames never wrap, so the last one stays up while it fades.
			if(mCurrentBitmapIndex < this.mSpriteImages.size()-1){
				++mCurrentBitmapIndex;
				mCurrentBitmap = mSpriteImages.get(mCurrentBitmapIndex);
				PrepareCollisionBitmap();
			}
		}
	}
	
	// Overwrite of "Dispose" (custom back to "pool")
	public void Dispose() { GameGraph.globalGameGraph.disposeSgianso(this); }
}
