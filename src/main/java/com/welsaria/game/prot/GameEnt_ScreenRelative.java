package com.welsaria.game.prot;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

/**
 * Drawn in screen pixels, not world coordinates. It never collides and is scaled by the horizontal
 * view ratio.
 */
public class GameEnt_ScreenRelative extends GameEntity {

public GameEnt_ScreenRelative(ArrayList<GameGraph.BitmapTexInfo> tex)
  {
	super(tex);
  	
    this.SetCenterXY(100,100);
    mvY=0;  // start immobile
    mvX=0;
    mZ=0;
	this.mVisible = true;
	this.mIgnoreCollisions = true;
	mScale=GameGraph.globalGameGraph.mViewratioX; 
	mCurrAlpha=1;
  }
 
  public void Draw(GL11 gl)
  {
    if(mVisible) {
	gl.glPushMatrix();

	{
		// The old projection is saved and replaced by a pixel orthographic view of the canvas
		// size. Modelview is reset so the world camera has no effect.
		gl.glMatrixMode(GL11.GL_PROJECTION);  // For screen-relative coordinates
		gl.glPushMatrix();
		gl.glLoadIdentity();
        gl.glOrthof(0.0f, GameGraph.globalGameGraph.mCanvasWidth, 
             0.0f, GameGraph.globalGameGraph.mCanvasHeight, 0, 10);
		gl.glMatrixMode(GL11.GL_MODELVIEW);  // For world-relative coordinates (restore for next loop-cycle to sky-position)
		gl.glLoadIdentity();
	}

	// Apply current static rotation and scale.
	gl.glTranslatef(mX, mY, mZ);
	// Rotation and scale happen about the sprite centre: move to (mWidth2, mHeight2), transform,
	// then move back.
	if(mHeading != 0 || mScale != 1){
		gl.glTranslatef(mWidth2, mHeight2, 0);
		if(mHeading != 0) gl.glRotatef(mHeading,0,0,-1);
		if(mScale != 1) gl.glScalef(mScale, mScale, 1);
		gl.glTranslatef(-mWidth2, -mHeight2, 0);
	}
	
	// Change alpha value for transparency effect
	gl.glColor4f(1, 1, 1, mCurrAlpha);
	gl.glBindTexture(GL11.GL_TEXTURE_2D, mCurrentBitmap.mGLTextureId);

	// Draw actual tile to screen.
	mGLGrid.draw(gl, true, false);
	
	// Turn out projection matrix and model view matrix. 
    gl.glMatrixMode(GL11.GL_PROJECTION);
    // The pops mirror the pushes, projection first and then the modelview pushed at the start.
    gl.glPopMatrix();

    gl.glMatrixMode(GL11.GL_MODELVIEW);
	gl.glPopMatrix();

	}
  }
}
