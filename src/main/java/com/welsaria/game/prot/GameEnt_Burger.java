/*
 * A bonus pickup worth 634 points. The first collision sets mEaten, makes it ignore further
 * collisions, launches it with mvX 2000, adds a Stellina at the colliding entity and plays Sweep.
 * Animate then lets the velocity swing back toward mEnt_Picchio while pulling y toward it, all
 * under the player's lock. When it reaches the player it grants bonus fart 3, queues a fly message
 * and a 634-point popup, and deletes itself.
 */
package com.welsaria.game.prot;

public class GameEnt_Burger extends GameEntity {
	
	
	/**
	 * Set on the first collision only, so later contacts give no second reward.
	 */
	boolean mEaten;
	public GameEnt_Burger() 
	{
		super(GameGraph.globalGameGraph.mPaninoTex);
		this.SetCenterXY(100, 100);
		mvY = 0;
		mvX = 0;
		mVisible=true;
		this.mEaten=false;
		mPoints=634;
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
			gg.mEnt_Picchio.mtx.lock();
			try{
				
				// Averages its y with the player's centre line, halving the gap each frame; e.g. y
				// 100 toward a centre at 300 goes to 200, then 250.
				float newy=(mY+gg.mEnt_Picchio.mY+gg.mEnt_Picchio.mHeight2)/2;
				SetCenterXY(this.mX, newy);
			
				// Velocity drops by 5000 per unit of elapsed until it is below -1000, then is held
				// at -1000, so the sprite first moves right and then comes back left.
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
					p.GulpBonusFart(3);

					gg.GameEnts2.add( new GameEnt_Message( gg.mMsgFlyTex));
					
					GameEntity b=
							GameGraph.globalGameGraph.getNewPunti(GameGraph.globalGameGraph.m634Points);

					// The popup uses screen coordinates: world x minus the canvas offset, then
					// both axes scaled by the view ratios.
					b.SetCenterXY( (p.mX-gg.mCanvasXcoord)*gg.mViewratioX, 
							(p.mY+p.mHeight2)*gg.mViewratioY );
					gg.GameEnts2.add(0,b );
				}
			
			}
			finally{
				gg.mEnt_Picchio.mtx.unlock();
			}
		   
		}

		if (timenow-mCurrentBitmapTime>100000000){
			mCurrentBitmapTime=timenow;
			mCurrentBitmapIndex=(mCurrentBitmapIndex+1)%
			mSpriteImages.size();
			mCurrentBitmap=mSpriteImages.get(mCurrentBitmapIndex);
			this.PrepareCollisionBitmap();

		}
		
		 
	
	}

}
