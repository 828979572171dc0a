/*
 * A decorative star that ignores collisions and is drawn at four times scale. On each tick of the
 * animation step it fades by 0.1 and turns one degree, then flags itself for deletion. Dispose
 * hands it back to the global graph.
 */
package com.welsaria.game.prot;

public class GameEnt_Stelline extends GameEntity {

	public GameEnt_Stelline() {
		super(GameGraph.globalGameGraph.mStellineTex);
		
		SetCenterXY(100,100);
		mvY =0;
		mvX=0;
		mZ=0;
		mVisible=true;
		mIgnoreCollisions=true;
		
		mScale=4;
	}
	
	
	@Override
	public void Animate(long timenow, float elapsed,float Xmax,float Ymax) {
		super.Animate(timenow, elapsed,Xmax,Ymax);
		// Starting from alpha 1, about ten steps pass before the deletion flag is set.
		if (timenow-mCurrentBitmapTime>=50000000 /* 50ms? */) {
			mCurrentBitmapTime=timenow;
			if (mCurrAlpha < 0.1)
				mDeleteMe=true;
			else
				mCurrAlpha -= 0.1f;
			mHeading += 1;
		}
		
	}

	@Override
	public void Dispose() {
		GameGraph.globalGameGraph.disposeStellina(this);
	}
}
