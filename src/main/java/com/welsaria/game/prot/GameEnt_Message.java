/*
 * A screen-relative message sprite driven by a three-state machine. State 0 eases toward the
 * centre point, state 1 waits and then spins, and state 2 slides left and deletes itself. Frames
 * advance up to the last one and stop there, so the animation plays once.
 */
package com.welsaria.game.prot;

import java.util.ArrayList;

public class GameEnt_Message extends GameEnt_ScreenRelative {
	
	/**
	 * 0 fly in, 1 hold and spin, 2 fly out.
	 */
	private int mState;
	private long mLastStateTime;
	
	/**
	 * Target point: the screen centre less half the sprite for states 0 and 1; state 2 replaces
	 * the x with an off-screen value.
	 */
	private int mCenterX;
	private int mCenterY;

	public GameEnt_Message(ArrayList<GameGraph.BitmapTexInfo> sprites) 
	{
		super(sprites);
		// Starts above the top edge, one scaled half-height up.
		this.SetCenterXY(GameGraph.globalGameGraph.mCanvasWidth/2-this.mWidth2*this.mScale,
				-this.mHeight2*this.mScale);
		mvY = 0;
		mvX = 0;
		mZ = 0;
		this.mState=0; //fly in to the middle of the screen
		this.mLastStateTime=0;
		mVisible=true;
		this.mIgnoreCollisions=true;
		this.mScale=GameGraph.globalGameGraph.mViewratioX;
		this.mCurrAlpha=1;
		mCenterX=GameGraph.globalGameGraph.mCanvasWidth/2-this.mWidth2;
	    mCenterY=GameGraph.globalGameGraph.mCanvasHeight/2-this.mHeight2;
		
	}
	@Override
	public void Animate(long timenow, float elapsed, float Xmax, float Ymax) 
	{

		super.Animate(timenow, elapsed, Xmax, Ymax);
		
		if (timenow-mCurrentBitmapTime>=100000000){
			mCurrentBitmapTime=timenow;
			if (mCurrentBitmapIndex<mSpriteImages.size()-1)
			{
			mCurrentBitmapIndex++;
			
			mCurrentBitmap=mSpriteImages.get(mCurrentBitmapIndex);
			this.PrepareCollisionBitmap();
			}

		}

		float newx;
		float newy;


		// Starts the state clock on the first Animate call, since the constructor has no timenow.
		if (mLastStateTime==0)
			mLastStateTime=timenow;
		
		switch (mState)
		{
		// Each frame covers min(0.5, 16*elapsed) of the remaining distance; e.g. elapsed 0.02
		// gives 0.32, so x 0 heading to 400 moves to 128.
		case 0:
			
			//go to the middle of the screen
					newx=(float) (this.mX+(mCenterX-this.mX)*Math.min(0.5,16*elapsed) );
			newy=(float) (this.mY+(mCenterY-this.mY)*Math.min(0.5,16*elapsed) );
			// Tests the position from before this frame's step. Within 2 pixels on both axes it
			// switches to state 1 and restarts the state clock.
			if (Math.abs(mY-mCenterY)<2 && Math.abs(mX-mCenterX)<2)
			{
				mState=1;
				mLastStateTime=timenow;
			}
			this.SetCenterXY(newx, newy);
			break;
		case 1:
			//keep rotating until it is time to go out
			if (timenow-mLastStateTime>=500000000)
			{
				// For the first 500,000,000 units the message sits still. It then spins 720
				// degrees per elapsed unit until 1,000,000,000 units, when state 2 begins.
				if (timenow-mLastStateTime>=1000000000)
				{
					mState=2;
					mLastStateTime=timenow;
					// The new target x is a full scaled width left of x 0, so the sprite is past
					// the left edge before deletion.
					mCenterX=   (int) (-this.mWidth*this.mScale);
				}
				else
				{
					this.mHeading+=720*elapsed;
				}
			}
			break;
		case 2: // out
			
			// Moves 600 px per time unit. Deletion happens once x has reached or passed the target x.
			newx=this.mX-600*elapsed  ;
			newy=this.mY ;
			this.mHeading+=720*elapsed;
			if (Math.abs(mY-mCenterY)<2 && mX<=mCenterX)
			{
				this.mDeleteMe=true;
			}
			
			this.SetCenterXY(newx, newy);
			break;
		
		}
		 
	
	}

}
