/*
 * An animated sprite built from a given frame list. It steps one frame per 100,000,000 timenow
 * units and bounces between the first and last frames instead of wrapping.
 */
package com.welsaria.game.prot;

import java.util.ArrayList;

public class GameEnt_Fart extends GameEntity {

	/**
	 * Either +1 or -1; it flips at either end of the frame list.
	 */
	private  int mAnimDir=1;
	
	public GameEnt_Fart(ArrayList<GameGraph.BitmapTexInfo> fartanim) 
	{
		super(fartanim);
		
		this.SetCenterXY(100, 100);
		mvY = 0;
		mvX = 0;
		mVisible=true;

	}

	public void Animate(long timenow, float elapsed, float Xmax, float Ymax)
	{

		super.Animate(timenow, elapsed,Xmax,  Ymax);
		boolean refresh=false;
		if (timenow-mCurrentBitmapTime>100000000){
			mCurrentBitmapTime=timenow;
			// animation runs forwards and backwards (ping-pong)
			mCurrentBitmapIndex+=this.mAnimDir;
				
					// Example with 4 frames: indices run 0,1,2,3,2,1,0,1… as the direction flips
					// at 3 and at 0.
					if (mCurrentBitmapIndex>=this.mSpriteImages.size()-1)
						mAnimDir=-1;
					else
					if (mCurrentBitmapIndex<=0)
						mAnimDir=+1;
			
			refresh=true;

		}
			// Runs on every call, but the collision bitmap is rebuilt only when the frame changed.
			mCurrentBitmap=mSpriteImages.get(mCurrentBitmapIndex);
			
			if (refresh) this.PrepareCollisionBitmap();

	}


}
