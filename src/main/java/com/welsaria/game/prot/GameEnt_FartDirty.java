/*
 * Bounces through mFartDirtyTex frames like GameEnt_Fart. On a frame change more than
 * 1,000,000,000 timenow units after the last splash, it spawns a Sgianso at a random canvas point
 * with mvY -10. Because this check sits inside the frame step, splash timing snaps to frame
 * changes.
 */
package com.welsaria.game.prot;

public class GameEnt_FartDirty extends GameEntity {

	private  int mAnimDir=1;
	/**
	 * Starts at 0, so the first frame change also spawns a splash.
	 */
	private  long mLastDirtTime=0;
	
	public GameEnt_FartDirty() 
	{
		super(GameGraph.globalGameGraph.mFartDirtyTex);
		
		this.SetCenterXY(100, 100);
		mvY = 0;
		mvX = 0;
		mVisible=true;

	}

	public void Animate(long timenow, float elapsed, float Xmax, float Ymax)
	{

		super.Animate(timenow, elapsed,Xmax,  Ymax);
		if (timenow-mCurrentBitmapTime>100000000){
			mCurrentBitmapTime=timenow;
			mCurrentBitmapIndex+=this.mAnimDir;
				
					if (mCurrentBitmapIndex>=this.mSpriteImages.size()-1)
						mAnimDir=-1;
					else
					if (mCurrentBitmapIndex<=0)
						mAnimDir=+1;
			
			// spawn a dirt splash at a random screen position at most once per second
			if ((timenow-mLastDirtTime)>(1000000000))
			{
				GameEntity b= GameGraph.globalGameGraph.getNewSgianso();

	            // Math.random returns values in [0,1), so the point falls anywhere within the
	            // canvas width and height.
	            b.SetCenterXY((float)(Math.random()* 
	            		GameGraph.globalGameGraph.mCanvasWidth),(float)(Math.random()*GameGraph.globalGameGraph.mCanvasHeight));
	            b.mvX = 0;
	            b.mvY = -10;
	            GameGraph.globalGameGraph.GameEnts2.add(b);
	            mLastDirtTime=timenow;
           }
			// Unlike GameEnt_Fart, the bitmap and collision bitmap update only inside the frame
			// step.
			mCurrentBitmap=mSpriteImages.get(mCurrentBitmapIndex);
			
			this.PrepareCollisionBitmap();
		}

	}
	

}
