/*
 * An enemy that stays still until its first collision, then flies off and fades away.
 * HandleCollision sets the bounced flag, gives it a random vertical speed and a fixed forward
 * speed, drops a star, and plays a sweep sound. Animate reads the same flag to spin and fade the
 * enemy until it is marked for deletion.
 */
package com.welsaria.game.prot;

import java.util.ArrayList;

public class GameEnt_SimpleLightEnemy extends GameEnt_SimpleEnemy {

	private boolean mBounced=false;
	
	
	public GameEnt_SimpleLightEnemy(ArrayList<GameGraph.BitmapTexInfo> tex) {
		super(tex);
		SetCenterXY(100, 100);
		mvY =0;
		mvX=0;
		mVisible=true;
	}


	@Override
	public void HandleCollision(GameEntity ent) {
		super.HandleCollision(ent);
		if (!mBounced) {
			mBounced=true;
			mIgnoreCollisions=true;
			// The vertical speed is uniform in [-max/2, max/2); with mCurrentMaxSpeed 100 it falls
			// in [-50, 50) and mvX becomes 50.
			mvY=(float)( Math.random() * GameStatus.globalGameStatus.mCurrentMaxSpeed - GameStatus.globalGameStatus.mCurrentMaxSpeed/2);
			mvX=GameStatus.globalGameStatus.mCurrentMaxSpeed/2;
			
			{ // Create a star
				GameEntity b = GameGraph.globalGameGraph.getNewStellina();
				// SetCenterXY sets the top-left, so the star's corner lands on the colliding
				// entity's centre point.
				b.SetCenterXY(ent.mX+ent.mWidth2,ent.mY+ent.mHeight2);
				b.mvX= ent.mvX;
				b.mvY=0;
				GameGraph.globalGameGraph.GameEnts2.add(b);
			}
			GameSounds.globalGameSounds.Sweep();
		}
	}

	
	@Override
	public void Animate(long timenow, float elapsed,float Xmax,float Ymax) {
		super.Animate(timenow, elapsed,Xmax,Ymax);
		if (mBounced) { // if bounced spin and fade out
			mHeading+=360.0f*elapsed;
			mCurrAlpha -= elapsed;
			// Alpha drops by one per second of elapsed time, so starting from 1 it is hidden and
			// deleted after about 0.9 seconds.
			if (mCurrAlpha < 0.1) {
				mVisible=false;
				mDeleteMe=true;
			}
		}
	}
}
