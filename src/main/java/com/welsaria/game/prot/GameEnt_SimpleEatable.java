package com.welsaria.game.prot;

import java.util.ArrayList;

/**
 * Generic food. Its first collision launches it toward Picchio, who gulps it for 50 points.
 */
public class GameEnt_SimpleEatable extends GameEntity {
	
	boolean mEaten;  // prevents repeated eat-effect...
	
	public GameEnt_SimpleEatable(ArrayList<GameGraph.BitmapTexInfo> tex){
		super(tex);
		
		// Set initial vars
    	SetCenterXY(100,100);
    	mvY=0;  // start immobile
    	mvX=0;
		mVisible = true;
		
		mEaten = false;
		mPoints = 50;
	}

	@Override
	public void HandleCollision(GameEntity ent) {
		super.HandleCollision(ent);
		
		// mEaten makes this run once. The speed is at least 500, or four times Picchio's speed if
		// that is higher.
		if(!mEaten){
			mEaten = true;
			mIgnoreCollisions=true;
			mvY=0;
			mvX=Math.max(500.0f, GameGraph.globalGameGraph.mEnt_Picchio.mvX*4.0f);  // boost in movement if not higher already (if dropping)
			
			GameSounds.globalGameSounds.Sweep();
		}
	}
	
	/**
	 * Ends Picchio's eating with stage 3. The 50 points appear in screen coordinates, world x
	 * minus the canvas offset, times the view ratio.
	 */
	protected void GulpMe(GameGraph gg){
		mVisible = false; 
		mDeleteMe=true;
		GameEnt_Picchio p = gg.mEnt_Picchio;
		p.mEating=3;
		// Show here 50 points
		GameEntity b = GameGraph.globalGameGraph.getNewPunti(GameGraph.globalGameGraph.m50Points);
		b.SetCenterXY((p.mX - gg.mCanvasXcoord) * gg.mViewratioX, (p.mY + p.mHeight2) * gg.mViewratioY); 
		GameGraph.globalGameGraph.GameEnts2.add(0, b);
		GameSounds.globalGameSounds.Gulp();
	}
	
	public void Animate(long timenow, float elapsed, float Xmax, float Ymax)
	{
		super.Animate(timenow, elapsed, Xmax, Ymax);  
		
		GameGraph gg = GameGraph.globalGameGraph;
		if(mEaten) {
			// Align with Picchio 
			float newy = ((this.mY + gg.mEnt_Picchio.mY + gg.mEnt_Picchio.mHeight2)/2);
			// Each frame y moves halfway toward Picchio's vertical centre. Leftward speed grows by
			// 5000/s², clamped at -1000.
			SetCenterXY(mX, newy);
			
			// Reduce thrust once eaten (inertia will keep fast)
			if(mvX<-1000.0f) mvX=-1000.0f;
			else mvX-=500.0f*elapsed*10; // deceleration
			
			// Spin in place
			mHeading += 360*elapsed;
			
			// Gulp
			if(mX<=gg.mEnt_Picchio.mX + gg.mEnt_Picchio.mWidth2) GulpMe(gg);
		}
		if(timenow - mCurrentBitmapTime > 100000000L) //100ms
		{
			// Cycle on animation frames
			mCurrentBitmapTime = timenow;
			mCurrentBitmapIndex = (mCurrentBitmapIndex+1) % this.mSpriteImages.size();
			mCurrentBitmap = mSpriteImages.get(mCurrentBitmapIndex);
			PrepareCollisionBitmap();
		}
	}
}
