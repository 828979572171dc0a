/*
 * The first HandleCollision sets mEaten, stops further collisions, gives mvX 2000, adds a Stellina
 * at the colliding entity and plays Sweep. Animate carries out the return under mEnt_Picchio.mtx
 * and deletes the pickup once its x is at or left of the player's x plus mWidth2. Frames wrap
 * every 100,000,000 timenow units whether it is eaten or not.
 */
package com.welsaria.game.prot;

/**
 * Bonus worth 200 points. It flies out, swings back to the player, grants bonus fart 1 and shows
 * the m200Points popup.
 */
public class GameEnt_Peperoncino extends GameEntity {
	
	
	/**
	 * Guards the collision branch so the reward and launch happen only once.
	 */
	boolean mEaten;
	public GameEnt_Peperoncino() 
	{
		super(GameGraph.globalGameGraph.mPeperoncinoTex);
		this.SetCenterXY(100, 100);
		mvY = 0;
		mvX = 0;
		mVisible=true;
		this.mEaten=false;
		mPoints=200;
	}
	
	public void HandleCollision(GameEntity ent)
	{
		super.HandleCollision( ent);
		
		if (this.mEaten==false)
		{
			this.mEaten=true;
			this.mIgnoreCollisions=true;
			this.mvY=0;
			this.mvX=2000;
			
			
			GameEntity b= GameGraph.globalGameGraph.getNewStellina();

            b.SetCenterXY(ent.mX+ent.mWidth2, ent.mY+ent.mHeight2);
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
		
		GameGraph gg=GameGraph.globalGameGraph;
		
		if (this.mEaten)
		{
			// The player's fields are read and updated under its lock; the finally block unlocks
			// even if a step throws.
			gg.mEnt_Picchio.mtx.lock();
			try{
				// Averaging with the player's centre line halves the vertical gap each frame, so
				// the pickup closes in on the player's height.
				float newy=(mY+gg.mEnt_Picchio.mY+gg.mEnt_Picchio.mHeight2)/2;
				SetCenterXY(this.mX, newy);
				// mvX falls by 5000 per elapsed unit. From 2000 at elapsed 0.016 it loses 80 a
				// frame, turns around after 25 frames, and is clamped at -1000.
				if (mvX<-1000)
					mvX=-1000;
				else
					mvX-=500*elapsed*10;
				
				mHeading+=360*elapsed;
				if (this.mX<=gg.mEnt_Picchio.mX+gg.mEnt_Picchio.mWidth2)
				{
					this.mVisible=false;
					this.mDeleteMe=true;
					
					GameEnt_Picchio p= gg.mEnt_Picchio;
					p.GulpBonusFart(1);

					
					GameEntity b=
							GameGraph.globalGameGraph.getNewPunti(GameGraph.globalGameGraph.m200Points);

					b.SetCenterXY( (p.mX-gg.mCanvasXcoord)*gg.mViewratioX, 
							(p.mY+p.mHeight2)*gg.mViewratioY );
					gg.GameEnts2.add(0,b );
				}
			}
			finally{
				gg.mEnt_Picchio.mtx.unlock();
			}
		   
		}

		// The modulo wraps the frame index back to 0 after the last frame.
		if (timenow-mCurrentBitmapTime>100000000){
			mCurrentBitmapTime=timenow;
			mCurrentBitmapIndex=(mCurrentBitmapIndex+1)%
			mSpriteImages.size();
			mCurrentBitmap=mSpriteImages.get(mCurrentBitmapIndex);
			this.PrepareCollisionBitmap();

		}
		
		 
	
	}

}
