package com.welsaria.game.prot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

/**
 * Sprite with position, velocity, a bounding box kept in step with position, textured-quad drawing
 * and sampled pixel collision.
 */
public class  GameEntity {
	// Coords and movement
	public float mX,mY,mZ, mHeading;	// Current position (top-left coords), 3D, and rotation
	
	//Vel in units per second
	public float mvX,mvY;
	

	public int mCollisionX, mCollisionY; // Collision coords
	public long mCurrentBitmapTime=0; // Current time for the animation cycle
	public float mScale=1; // Object scale
	protected Grid mGLGrid=new Grid(2,2, true);
	public float mCurrAlpha=1; // Current alpha. For fades, etc (>0 and <=1).

	// Object life cycle and type stuff
	public int mCurrentBitmapIndex; 				// Index in the list mSpriteImages of the current bitmap
	protected GameGraph.BitmapTexInfo mCurrentBitmap;	// Shortcut for mSpriteImages.get(mCurrentBitmapIndex % size)
	public boolean mKillable=false;			// If it can be killed
	public boolean mDeleteMe=false;			// If it should be deleted by the main loop
	public boolean mIgnoreCollisions=false;	// If to ignore any collisions
	public boolean mVisible=true;
	ArrayList<GameGraph.BitmapTexInfo> mSpriteImages; 				// List of sprites used to animate the entity

	// Collision detection stuff 
	protected int mObjCollideInefficiency; //  pixel count of the sprite (width*height)
	protected Rect mCollisionRect1=new Rect();
	protected Rect mCollisionRect2=new Rect();

	// Other stuff
	public long mCreationTime;
	public int mPoints;	// Points to be awarded on collision (0 if none)

	public int mWidth,mHeight,  mWidth2,mHeight2; // sizes and cached half sizes
	protected Rect mBbox; // Holds the bounding box

	protected Matrix mCurrentDrawMatrix = new Matrix(); 
	protected Bitmap mCollisionBitmap; // holds a bitmap against which collision detection takes place
	protected Canvas mCollisionCanvas; // currently unused
	
	
	
	/**
	 * sprites must be non-null and non-empty. With null, mBbox stays null, and SetCenterXY,
	 * Animate and CollidesWith would throw.
	 */
	public GameEntity(ArrayList<GameGraph.BitmapTexInfo> sprites) {
		mCreationTime=System.currentTimeMillis();
		mHeight2=0;
		mWidth2=0;
		mHeight=0;
		mWidth=0;

		if (sprites!=null) {
			mCurrentBitmapIndex=0;
			mCurrentBitmap=sprites.get(0);
			mSpriteImages=sprites;
			// Only the first frame sets the size; all frames are assumed to match it.
			mWidth=mCurrentBitmap.mWidth;mHeight=mCurrentBitmap.mHeight;
			// Integer halves: a width of 33 gives mWidth2 16.
			mWidth2=mWidth/2;mHeight2=mHeight/2;
			mObjCollideInefficiency=mWidth*mHeight; 
			mBbox=new Rect();
			// Set the bounding box to be as big as the boxes, and to be relative, hence starting at origin 
			mBbox.left=0;mBbox.right=mWidth;
			mBbox.bottom=mHeight;mBbox.top=0;
			
			// Needs mBbox and the size set first. Despite its name, it sets the top-left corner.
			SetCenterXY(50,50);
			mCollisionBitmap=null;
			mCollisionCanvas=null;
			
			// Must follow the mCurrentBitmap assignment, since it reads that bitmap.
			PrepareCollisionBitmap();
			
			mGLGrid.set(0, 0, 0, 0, 0, 0, 1, null);
			mGLGrid.set(1, 0, mWidth, 0, 0, 1, 1, null);
			mGLGrid.set(0, 1, 0, mHeight, 0, 0, 0, null);
			mGLGrid.set(1, 1, mWidth, mHeight, 0, 1, 0, null);
		}
	}

	// Animate the object and move it
	public void Animate(long timenow, float elapsed,float Xmax, float Ymax) {
		// Moves by velocity times elapsed. For example, mvX 120 and elapsed 0.016 move 1.92 units.
		DisplaceXY(mvX*elapsed,mvY*elapsed);
		
		if (mCurrentBitmapTime == 0 ) mCurrentBitmapTime=timenow;
		
		// Only the vertical axis bounces. Using abs rather than negation keeps an entity still
		// past the edge from flipping back and forth each frame.
		if (mBbox.bottom >= Ymax) mvY=-Math.abs(mvY);
		if (mBbox.top<0) mvY=Math.abs(mvY);
	}
	
	public void HandleCollision(GameEntity ent) {
		// Adds this entity's own points, not those of ent.
		GameStatus.globalGameStatus.mScoreToGet+=mPoints;
	}
	
	
	// Draw the object with OpenGL
	public void Draw(GL11 gl) {
		if (mVisible) 
		{
			gl.glPushMatrix();

			gl.glTranslatef(mX, mY, mZ);
			
			// Rotation and scale pivot on the sprite centre: move to centre, rotate, scale, then
			// move back.
			if (mHeading!=0 || mScale!=1) {
				gl.glTranslatef(mWidth2, mHeight2, 0);
				if (mHeading!=0) gl.glRotatef(mHeading,0,0,-1);
				if (mScale!=1) gl.glScalef(mScale, mScale, 1);
				gl.glTranslatef(-mWidth2, -mHeight2, 0);
			}
			
			// White tint, so only the alpha changes the texture's look.
			gl.glColor4f(1, 1, 1, mCurrAlpha);
			gl.glBindTexture(GL11.GL_TEXTURE_2D, mCurrentBitmap.mGLTextureId );

			mGLGrid.draw(gl, true, false);
			
			gl.glPopMatrix();
		}
	}

	// Set the top-left coordinates of the object to ex,ey, updating the bbox
	public void SetCenterXY(float ex, float ey) {
		mX=ex; mY=ey;
		mBbox.bottom=(int)(ey+mHeight);mBbox.top=(int)ey;
		mBbox.left=(int)(ex);mBbox.right=(int)(ex+mWidth);
	}

	// Change the coordinates of the object displacing them by ex,ey, updating the bbox
	public void DisplaceXY(float ex, float ey) {
		mX+=ex; mY+=ey;
		// Truncates mY before adding mHeight, while SetCenterXY adds first. For example, mY -0.5
		// and mHeight 10 give 10 here but 9 there.
		mBbox.bottom=(int)mY+mHeight;mBbox.top=(int)mY;
		mBbox.left=(int)mX;mBbox.right=(int)mX+mWidth;
	}


	
	//	Calculate if CollidesWith with another animated object. Currently uses pixel perfect collision detection
	//   using the transparency information of the sprite image, checking sampled pixels in the rect of collision
	//   to see if they 'collide'
	// TODO: use 16bit of alpha only for performance
	public boolean CollidesWith(GameEntity ent) {
		// intersect overwrites mCollisionRect1 with the overlap, or returns false when there is
		// none, so mBbox itself is left untouched.
		mCollisionRect1.set(mBbox);
		if (mCollisionRect1.intersect(ent.mBbox) ) {
			mCollisionRect2.set(mCollisionRect1);
			// Convert the coords of the collision rect from chunk to bitmap coordinates
			// TODO: Handle scaled sprites
			{
				// Rect1 now holds the overlap in this sprite's bitmap coords and rect2 in ent's.
				// ox and oy map one to the other: own left 100, ent left 130 gives 30 and 0, so ox
				// is -30.
				mCollisionRect1.offset(-mBbox.left, -mBbox.top);
				mCollisionRect2.offset(-ent.mBbox.left, -ent.mBbox.top);
				
				// TODO: Add scaling to the weight j and i depending on current scaled size
				int ox=mCollisionRect2.left-mCollisionRect1.left;
				int oy=mCollisionRect2.top-mCollisionRect1.top;
				int mw2=mWidth2;
				int mh2=mHeight2;
				int xx,yy;

				// TODO: get the minimum of the sizes, and then adapt an efficiency... (inefficient, as of now)
				
				yy = Math.min(mh2,mCollisionRect1.bottom-1);
				for (int otherij = yy; otherij>mCollisionRect1.top; otherij-=2 ) {
					int otheri = otherij+oy;
					for (int j = Math.max(mw2,mCollisionRect1.left)+otherij%2; j<mCollisionRect1.right; j+=2) {
						if ( (Color.alpha(mCollisionBitmap.getPixel(j,otherij )) > 128 ) &&
								(Color.alpha(ent.mCollisionBitmap.getPixel(j+ox,otheri)) > 128 ) )
						{
							return true;
						}  
					}
					for (int j = Math.min(mw2-1,mCollisionRect1.right-1)-otherij%2; j>mCollisionRect1.left; j-=2) {
						if ( (Color.alpha(mCollisionBitmap.getPixel(j,otherij )) > 128 ) &&
								(Color.alpha(ent.mCollisionBitmap.getPixel(j+ox,otheri)) > 128 ) )
						{
							return true;
						} 
					}
				} 
				yy = Math.max(mh2+1,mCollisionRect1.top);
				for (int otherij = yy;otherij<mCollisionRect1.bottom; otherij+=2) {
					int otheri = otherij+oy;
					for (int j = Math.max(mw2,mCollisionRect1.left)+otherij%2; j<mCollisionRect1.right; j+=2) {
						if ( (Color.alpha(mCollisionBitmap.getPixel(j,otherij )) > 128 ) &&
								(Color.alpha(ent.mCollisionBitmap.getPixel(j+ox,otheri)) > 128 ) )
						{
							return true;
						} 
					}
					for (int j = Math.min(mw2-1,mCollisionRect1.right-1)-otherij%2; j>mCollisionRect1.left; j-=2) {
						if ( (Color.alpha(mCollisionBitmap.getPixel(j,otherij )) > 128 ) &&
								(Color.alpha(ent.mCollisionBitmap.getPixel(j+ox,otheri)) > 128 ) )
						{
							return true;
						}  
					}
				}
			}
		} 

		// Reached only when no sampled pixel pair is solid in both sprites.
		return false;
	}

	/**
	 * CollidesWithBackground
	 * 
	 * Returns if the entity is found colliding with the background image.
	 */
	public boolean CollidesWithBackground(Bitmap bgalpha) {

		return mVisible;
	}

	// Generate mCollisionBitmap if it is not generated yet 
	public void PrepareCollisionBitmap() {
		// Currently simple assignment
		mCollisionBitmap =mCurrentBitmap.mBitmap;
	}


	public void Dispose() {
	}

}
