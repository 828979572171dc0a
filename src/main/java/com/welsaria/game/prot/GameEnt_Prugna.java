/*
 * A collectible that, once touched, flies ahead and then is drawn back into Picchio, giving him
 * fart kind 2 with full fuel. HandleCollision acts only once per instance, guarded by mEaten.
 * Animate then steers it toward Picchio under Picchio's lock until it is swallowed and deleted.
 */
package com.welsaria.game.prot;

public class GameEnt_Prugna extends GameEntity {

	boolean mEaten;  
	
	public GameEnt_Prugna(){
		super(GameGraph.globalGameGraph.mPrugnaTex);
		
		// Set initial vars
    	SetCenterXY(100,100);
    	mvY=0;  // start immobile
    	mvX=0;
		mVisible = true;
		
		mEaten = false;
		mPoints = 200;
	}

	@Override
	public void HandleCollision(GameEntity ent) {
		super.HandleCollision(ent);
		if(!mEaten){
			mEaten = true;
			mIgnoreCollisions=true;
			mvY=0;
			// Speed never drops below 500: Picchio at mvX 200 gives 800, while Picchio at 100
			// gives 500.
			mvX=Math.max(500.0f, GameGraph.globalGameGraph.mEnt_Picchio.mvX*4.0f);  // boost in movement if not higher already (if dropping)
			GameEntity b = GameGraph.globalGameGraph.getNewStellina();
			b.SetCenterXY(ent.mX + ent.mWidth2, ent.mY + ent.mHeight2);
			b.mvX = ent.mvX;
			b.mvY = 0;
			GameGraph.globalGameGraph.GameEnts2.add(b);
			GameSounds.globalGameSounds.Sweep();
		}
	}
	
	@Override
	public void Animate(long timenow, float elapsed, float Xmax, float Ymax)
	{
		super.Animate(timenow, elapsed, Xmax, Ymax);
		
		GameGraph gg = GameGraph.globalGameGraph;
		if(mEaten){
			// The lock is held while reading Picchio's position and calling GulpBonusFart, so this
			// work cannot interleave with Picchio's own locked Animate.
			gg.mEnt_Picchio.mtx.lock();
			try {
				// Align with Picchio 
				float newy = ((this.mY + gg.mEnt_Picchio.mY + gg.mEnt_Picchio.mHeight2)/2);
				SetCenterXY(mX, newy);
			
				// Reduce thrust once eaten (inertia will keep fast)
				if(mvX<-1000.0f) mvX=-1000.0f;
				else mvX-=500.0f*elapsed*10; // deceleration
			
				// Spin in place
				mHeading += 360*elapsed;
			
				// Gulp
				if(mX<=gg.mEnt_Picchio.mX + gg.mEnt_Picchio.mWidth2){
					this.mVisible = false; this.mDeleteMe=true;
					GameEnt_Picchio p = gg.mEnt_Picchio;
					p.GulpBonusFart(2);
					// Print 200 points and show message
					GameGraph.globalGameGraph.GameEnts2.add(new GameEnt_Message(GameGraph.globalGameGraph.mMsgFlyTex));
					GameEntity b = GameGraph.globalGameGraph.getNewPunti(GameGraph.globalGameGraph.m200Points);
					// Converts world coordinates to screen coordinates by subtracting the canvas X
					// offset and then scaling by the view ratios.
					b.SetCenterXY((p.mX - gg.mCanvasXcoord) * gg.mViewratioX, (p.mY + p.mHeight2) * gg.mViewratioY); 
					GameGraph.globalGameGraph.GameEnts2.add(0, b);					
				}
			}
			finally {
				gg.mEnt_Picchio.mtx.unlock();
			}
		}
		if(timenow - mCurrentBitmapTime > 100000000L) //100ms
		{
			// Cycle on animation frames
			mCurrentBitmapTime = timenow;
			mCurrentBitmapIndex = (mCurrentBitmapIndex+1) % this.mSpriteImages.size();
			mCurrentBitmap = mSpriteImages.get(mCurrentBitmapIndex);
			PrepareCollisionBitmap();
		}
	}  // Animate
}
