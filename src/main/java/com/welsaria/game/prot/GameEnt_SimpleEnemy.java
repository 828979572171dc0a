/*
 * A basic obstacle that moves through the base animator and loops its sprite frames. Picchio's
 * collision handler checks for this class to trigger its knock-back.
 */
package com.welsaria.game.prot;

import java.util.ArrayList;

public class GameEnt_SimpleEnemy extends GameEntity {
    
	public GameEnt_SimpleEnemy(ArrayList<GameGraph.BitmapTexInfo> tex){
		super(tex);
		
		// Set initial vars
    	SetCenterXY(100,100);
    	mvY=0;  // start immobile
    	mvX=0;
		mVisible = true;
	}
	
	public void Animate(long timenow, float elapsed, float Xmax, float Ymax)
	{
		super.Animate(timenow, elapsed, Xmax, Ymax);  
		
		if(timenow - mCurrentBitmapTime > 100000000L) //100ms
		{
			// Cycle on animation frames
			mCurrentBitmapTime = timenow;
			// The modulo wraps back to frame 0 after the last sprite.
			mCurrentBitmapIndex = (mCurrentBitmapIndex+1) % this.mSpriteImages.size();
			mCurrentBitmap = mSpriteImages.get(mCurrentBitmapIndex);
			PrepareCollisionBitmap();
		}
	}
}
