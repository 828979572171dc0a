/*
 * An eatable worth 200 points. GulpMe, given the shared GameGraph, hides and deletes it, grants
 * bonus fart 0 and queues a 200-point popup at the player's screen position.
 */
package com.welsaria.game.prot;

public class GameEnt_Limone extends GameEnt_SimpleEatable {
	boolean mEaten;
	public GameEnt_Limone() 
	{
		super(GameGraph.globalGameGraph.mLimoneTex);
		this.SetCenterXY(100, 100);
		mvY = 0;
		mvX = 0;
		mVisible=true;
		this.mEaten=false;
		this.mPoints=200;
	}
	
	protected void GulpMe(GameGraph gg)
	{
		this.mVisible=false;
		this.mDeleteMe=true;

		GameEnt_Picchio p= gg.mEnt_Picchio;
		p.GulpBonusFart(0);
		
		
		GameEntity b=
				GameGraph.globalGameGraph.getNewPunti(GameGraph.globalGameGraph.m200Points);

		// World x minus the canvas offset, with both axes scaled by the view ratios, gives the
		// popup's screen position.
		b.SetCenterXY( (p.mX-gg.mCanvasXcoord)*gg.mViewratioX, 
				(p.mY+p.mHeight2)*gg.mViewratioY );
		gg.GameEnts2.add(0,b );
	}

}
