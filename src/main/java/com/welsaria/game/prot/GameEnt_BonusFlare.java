/*
 * A short-lived flare sprite that tracks mEnt_Picchio's position, spins, and shrinks by the
 * elapsed time each frame from scale 3 down to a floor of 0.5. Once the scale is 1 or less, each
 * frame change lowers alpha by 0.1 until it falls below 0.1, and then the flare marks itself for
 * deletion.
 */
package com.welsaria.game.prot;

public class GameEnt_BonusFlare extends GameEntity {

	public GameEnt_BonusFlare() 
	{
		super(GameGraph.globalGameGraph.mEnergyTex);
		this.SetCenterXY(
				GameGraph.globalGameGraph.mEnt_Picchio.mX+this.mWidth2/this.mScale,
				GameGraph.globalGameGraph.mEnt_Picchio.mY+this.mHeight2/this.mScale);
		mvY = 0;
		mvX = 0;
		mZ = 0;
		mVisible=true;
		this.mIgnoreCollisions=true;
		this.mScale=3;
		
	}
	@Override
	public void Animate(long timenow, float elapsed, float Xmax, float Ymax) 
	{
        GameEntity p=GameGraph.globalGameGraph.mEnt_Picchio;
		
		this.SetCenterXY(p.mX, p.mY);
		// Frames wrap every 50,000,000 timenow units; the fade step is tied to this frame change,
		// not to every call.
		if (timenow-mCurrentBitmapTime>=50000000){
			mCurrentBitmapTime=timenow;
			mCurrentBitmapIndex=(mCurrentBitmapIndex+1)%
			mSpriteImages.size();
			mCurrentBitmap=mSpriteImages.get(mCurrentBitmapIndex);
			this.PrepareCollisionBitmap();
			
			// once shrunk to normal size, fade out and then remove
			if (this.mScale<=1)
			{
				if (this.mCurrAlpha<0.1f)
					this.mDeleteMe=true;
				else
				this.mCurrAlpha-=0.1f;
			}

		}
		// Example: starting at scale 3 with elapsed 0.016 per frame, it takes about 125 frames to
		// reach 1. The floor at 0.5 keeps the scale positive.
		this.mScale -= elapsed;
		if (this.mScale<0.5f) this.mScale=0.5f;
		// Spins 180 degrees per unit of elapsed, wrapping when above 360.
		this.mHeading+=elapsed*180;
		if (this.mHeading>360)
			this.mHeading-=360;
	

	}

}
