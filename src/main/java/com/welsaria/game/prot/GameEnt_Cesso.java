/*
 * Once its x is at or left of mEnt_Picchio's x, CollidesWith reports a hit. HandleCollision acts
 * only the first time and sets mEaten. Animate then pulls the sprite toward the player under the
 * player's lock, and deletes it at the player's x with a 500-point popup.
 */
package com.welsaria.game.prot;

/**
 * End-of-level entity. On collision it starts the win music and switches the game to STATE_PREWIN.
 */
public class GameEnt_Cesso extends GameEntity {
	
	
	boolean mEaten;
	public GameEnt_Cesso() 
	{
		super(GameGraph.globalGameGraph.mCessoTex);
		this.SetCenterXY(100, 100);
		mvY = 0;
		mvX = 0;
		mVisible=true;
		this.mEaten=false;
	    mObjCollideInefficiency=0;
		mPoints=500;
	}
	
	public boolean CollidesWith(GameEntity ent)
	{
		// Decided only by positions, so passing the player's x counts as a collision without any
		// overlap, and the argument is ignored.
		if (this.mX<=GameGraph.globalGameGraph.mEnt_Picchio.mX) return true;
		return false;
	}
	
	public void HandleCollision(GameEntity ent)
	{
		super.HandleCollision( ent);
		
		if (this.mEaten==false)
		{
			this.mEaten=true;
			this.mIgnoreCollisions=true;
            
            GameSounds.globalGameSounds.Sweep();
            
            GameSounds.globalGameSounds.StartWinMusic();
            GameStatus.globalGameStatus.setState(GameStatus.STATE_PREWIN, false, 
					"CIOMP CIOMP GNAM GNAM PROT PROT");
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
				
				// Halves the vertical gap to the player's centre each frame.
				float newy=(mY+gg.mEnt_Picchio.mY+gg.mEnt_Picchio.mHeight2)/2;
				SetCenterXY(this.mX, newy);
			
				// From mvX 0 the velocity goes negative at once and is clamped at -1000, so the
				// sprite moves left into the player.
				if (mvX<-1000)
					mvX=-1000;
				else
					mvX-=500*elapsed*10;
				
				mHeading+=360*elapsed;
				// Compared with the player's left x, while the bonus pickups use x plus mWidth2,
				// so this one goes a little further before removal.
				if (this.mX<=gg.mEnt_Picchio.mX)
				{
					this.mVisible=false;
					this.mDeleteMe=true;
					
					GameEnt_Picchio p= gg.mEnt_Picchio;
					
					GameEntity b=
							GameGraph.globalGameGraph.getNewPunti(GameGraph.globalGameGraph.m500Points);
							

					b.SetCenterXY( (p.mX-gg.mCanvasXcoord)*gg.mViewratioX, 
							(p.mY+p.mHeight2)*gg.mViewratioY );
					gg.GameEnts2.add(0,b );
				}
			
			}
			finally{
				gg.mEnt_Picchio.mtx.unlock();
			}
		   
		}
 
	
	}

}
