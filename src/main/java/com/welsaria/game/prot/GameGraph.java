/*
 * Holds all rendering state for a side-scrolling level: the textures, the world entities, the
 * camera position and the status-bar layout, and draws them through OpenGL ES 1.1. Setup runs in
 * order: setSurfaceSize computes the screen metrics, loadTextures uploads the sprite textures, and
 * loadSchemaResources parses a level XML into GameEnts, loads the level backgrounds and sorts the
 * entities by mX. Each frame, calcAnimateEntsBounds binary-searches that sorted list for a window
 * around the camera, Animate moves only the entities in that window and re-centres the camera on
 * Picchio, and doDraw paints the backgrounds, the entities and then the HUD. Small pools of stacks
 * recycle short-lived effect entities, and unloadResources frees every texture list it knows
 * about.
 */
package com.welsaria.game.prot;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;
import android.util.Xml;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.xmlpull.v1.XmlPullParser;

public class GameGraph {
	/**
	 * Shared instance; DrawEntities reads the camera position through this field rather than
	 * through this, so it must point at the drawing instance before the first frame.
	 */
	public static GameGraph globalGameGraph=null;
	
	////////// Grafica delle viste.
	// Zona visibile in coordinate virtuali.
	// In orizzontale la vista è più ampia (coordinata x).
	public static final int VIEWPORT_YSIZE = 500;
	/**
	 * 500 + 500/5 = 600 virtual units wide, so XSIZE2 is 300; all entity positions and the
	 * projection in DrawEntities use these virtual units, not pixels.
	 */
	public static final int VIEWPORT_XSIZE = VIEWPORT_YSIZE+VIEWPORT_YSIZE/5;
	public static final int VIEWPORT_XSIZE2 = VIEWPORT_XSIZE/2;
	public static final int VIEWPORT_MAXJUMP_Y = 250;
	public static final int VIEWPORT_MAXJUMP2_Y = 400;
	////////////////////////
	// Riferimenti al gioco
	public Context mContext;
	
	////////////////////////
	// Viewport param
	public float mCanvasXcoord = 0.0f;
	/**
	 * Camera origin in virtual units; only the X part is updated here, by Animate, and it drives
	 * both the entity projection and the background scroll.
	 */
	public float mCanvasYcoord = 0.0f;
	////////////////////////
	public int mCanvasWidth;
	public int mCanvasHeight;
	
	/**
	 * Pixels per virtual unit, set by setSurfaceSize; for example, a 1200-pixel-wide surface gives
	 * 1200 / 600 = 2.0.
	 */
	public float mViewratioX;
	public float mViewratioY;
	
	/**
	 * Pixel heights of the two background layers, both set to two thirds of the surface height in
	 * setSurfaceSize.
	 */
	public int mBackground1ScreenHeight;
	public int mBackground2ScreenHeight;
	
	//////////////// status bar  param
	private int mStBarHeight;
	/**
	 * All status-bar metrics below are pixel values derived once in setSurfaceSize and read by
	 * DrawStatusBar; they stay stale if the surface changes without that call.
	 */
	private int mStBarHeight2;
	private int mStBarTimeWidth;
	private int mStBarWidth;
	private int mStBarBorder;
	private int mStBarTimeX;
	private int mTimeScoreX;
	private int mStBarMeterX;
	private int mStBarMeterWidth;
	private int mStBarObjHeight;
	public TextView mStatusText;
	private int mStBar1stlineY;
	private int mStBar2ndlineY;
	private int mStBarMeterIconX;
	private int mGasBtnY;
	private int mGasBtnWidth;
	//////////////// spaziale
	public ArrayList<GameEntity> GameEnts;
	// Punti, stelline, heavy duty effects, sgiansi
	public ArrayList<GameEntity> GameEnts2;
	
	// Lower index of the bounding box good for the screen.
	private int idxLeftBound = 0;
	// Lower and Upper Indexes of the GameEntities that are on screen.
	private int idxLeftScreenBound = 0;
	/**
	 * Exclusive upper index into GameEnts of the window that Animate, DrawEntities and
	 * ShipCollides walk.
	 */
	private int idxRightScreenBound = 0;

	////////////////////////
	private Stack<GameEnt_Stelline> StellineRepo;
	/**
	 * Free lists for recycled effect entities: a get* method pops one if the stack has any, or
	 * builds a new one, and a dispose* method pushes one back.
	 */
	private Stack<GameEnt_Sgianso> SgiansiRepo;
	private Stack<GameEnt_Punti> PuntiRepo;
	
	/**
	 * Returns a pooled star effect if the stack has one, resetting its two timers so its animation
	 * restarts; a freshly constructed one keeps whatever its constructor set.
	 */
	public GameEnt_Stelline getNewStellina() {
		GameEnt_Stelline r;
		if(StellineRepo.empty()) {
			r = new GameEnt_Stelline();
		} else {
			r = StellineRepo.pop();
			r.mCreationTime = 0;
			r.mCurrentBitmapTime = 0;
		}
		return r;
	}
	
	/**
	 * Restores visibility and full opacity before pooling, so the next getNewStellina caller
	 * receives a drawable entity without having to reset those fields itself.
	 */
	public void disposeStellina(GameEnt_Stelline e) {
		e.mVisible = true;
		e.mCurrAlpha = 1.0f;
		StellineRepo.push(e);
	}
	
	/**
	 * Same pop-or-create pattern as getNewStellina, for the other effect type.
	 */
	public GameEnt_Sgianso getNewSgianso() {
		GameEnt_Sgianso r;
		if(SgiansiRepo.empty()) {
			r = new GameEnt_Sgianso();
		} else {
			r = SgiansiRepo.pop();
			r.mCreationTime = 0;
			r.mCurrentBitmapTime = 0;
		}
		return r;
	}

	/**
	 * Resets the visibility and alpha fields before pushing, as disposeStellina does.
	 */
	public void disposeSgianso(GameEnt_Sgianso g) {
		g.mVisible = true;
		g.mCurrAlpha = 1.0f;
		SgiansiRepo.push(g);
	}
	
	/**
	 * Unlike the other pools, every returned instance, new or reused, is bound to the given frame
	 * list and starts on its first frame; texanim must therefore hold at least one texture, or
	 * get(0) throws.
	 */
	public GameEnt_Punti getNewPunti(ArrayList<BitmapTexInfo> texanim) {
		GameEnt_Punti r;
		if(PuntiRepo.empty()) {
			r = new GameEnt_Punti();
		} else {
			r = PuntiRepo.pop();
		}
		r.mSpriteImages = texanim;
		r.mCurrentBitmap = texanim.get(0);
		r.mCreationTime = 0;
		r.mCurrentBitmapTime = 0;
		return r;
	}
	
	/**
	 * Resets the visibility and alpha fields before pushing; the frame list is replaced on the
	 * next getNewPunti call anyway.
	 */
	public void disposePunti(GameEnt_Punti g) {
		g.mVisible = true;
		g.mCurrAlpha = 1.0f;
		PuntiRepo.push(g);
	}
	
	////////////////// Status grafico
	// Indice delle textures di Picchio
	public ArrayList<BitmapTexInfo> mPicchioTex;
	public ArrayList<BitmapTexInfo> mEnergyTex;
	
	/**
	 * One-frame texture lists for the floating point labels, each built in loadTextures and handed
	 * to getNewPunti.
	 */
	public ArrayList<BitmapTexInfo> m634Points;
	public ArrayList<BitmapTexInfo> m500Points;
	public ArrayList<BitmapTexInfo> m200Points;
	public ArrayList<BitmapTexInfo> m100Points;
	public ArrayList<BitmapTexInfo> m50Points;

	// Indice delle immagini di sfondo
	public float mBackground1SpeedRatio = 7f;
	public float mBackground2SpeedRatio = 1.5f;
	/**
	 * Repeating tiles for the far and near background layers, filled by LoadBackground with four
	 * tiles each and drawn in a cycle.
	 */
	public ArrayList<BitmapTexInfo> mBackgroundImage;
	public ArrayList<BitmapTexInfo> mBackgroundImage2;
	public ArrayList<BitmapTexInfo> mMelanzanaTex;
	public ArrayList<BitmapTexInfo> mCosticinaTex;
	public ArrayList<BitmapTexInfo> mDentieraTex;
	public ArrayList<BitmapTexInfo> mTeschioTex;
	public ArrayList<BitmapTexInfo> mPeperoncinoTex;
	public ArrayList<BitmapTexInfo> mStellineTex;
	public ArrayList<BitmapTexInfo> mFartNormTex;
	public ArrayList<BitmapTexInfo> mFartBurnTex;
	public ArrayList<BitmapTexInfo> mFartDirtyTex;
	public ArrayList<BitmapTexInfo> mFartRadioTex;
	public ArrayList<BitmapTexInfo> mCosciaTex;
	public ArrayList<BitmapTexInfo> mTortaTex;
	public ArrayList<BitmapTexInfo> mFragolaTex;
	public ArrayList<BitmapTexInfo> mSalameTex;
	public ArrayList<BitmapTexInfo> mCaneTex;
	public ArrayList<BitmapTexInfo> mLimoneTex;
	public ArrayList<BitmapTexInfo> mPaninoTex;
	public ArrayList<BitmapTexInfo> mSpritzTex;
	public ArrayList<BitmapTexInfo> mSgiansoTex;
	public ArrayList<BitmapTexInfo> mPrugnaTex;
	public ArrayList<BitmapTexInfo> mCessoTex;
	public ArrayList<BitmapTexInfo> mMuroTex;
	public ArrayList<BitmapTexInfo> mCifreTex;
	public ArrayList<BitmapTexInfo> mBirraTex;
	public ArrayList<BitmapTexInfo> mPolloTex;
	public ArrayList<BitmapTexInfo> mTimerTex;
	public ArrayList<BitmapTexInfo> mFartometerTex;
	public ArrayList<BitmapTexInfo> mGasBtnTex;
	public BitmapTexInfo mTimeScoreTex;
	public ArrayList<BitmapTexInfo> mMsgStartTex;
	public ArrayList<BitmapTexInfo> mMsgHurryUpTex;
	public ArrayList<BitmapTexInfo> mMsgTimeUpTex;
	public ArrayList<BitmapTexInfo> mMsgCoolTex;
	public ArrayList<BitmapTexInfo> mMsgFlyTex;
	
	/**
	 * GL_MAX_TEXTURE_SIZE as read in loadTextures; it is zero until that method runs.
	 */
	public int maxTexSize = 0;
	
	/**
	 * Per-digit crop widths in texels, indexed by the digit value 0 to 9; DrawStatusBar uses them
	 * to trim each digit texture and to space the score.
	 */
	public int[] mCifreWidths = {48,28,38,40,40,42,43,51,54,45};
	
	///////////////////////// FINE GRAFICA
	public GameEnt_Picchio mEnt_Picchio;

	/**
	 * Creates only the empty entity lists and pools; the textures, surface metrics and Picchio are
	 * all left unset until loadTextures, setSurfaceSize and the caller fill them.
	 */
	public GameGraph(Context context)
	{

		mContext = context;
		
		GameEnts = new ArrayList<GameEntity>(100);
		GameEnts2 = new ArrayList<GameEntity>(10);
		StellineRepo = new Stack<GameEnt_Stelline>();
		SgiansiRepo = new Stack<GameEnt_Sgianso>();
		PuntiRepo = new Stack<GameEnt_Punti>();
	}	
	
	/**
	 * Non-static inner class, so any instance is tied to an enclosing GameGraph.
	 */
	public class MyGLException extends Exception {
		private static final long serialVersionUID = -7336334491863305627L;

	public MyGLException(String message) {
	    super(message);
	  }

	}
	
	/**
	 * Reads and clears one pending GL error flag; it throws with the numeric code, so a caller
	 * that wants to continue must catch it, as AllocTex does.
	 */
	public void checkGL(GL11 gl) throws MyGLException {
		int error = gl.glGetError();
		if (error != GL11.GL_NO_ERROR) {
		    throw new MyGLException("GLError: "+ Integer.toString(error));
		}
	}
	
	/**
	 * Pairs one GL texture name with the source bitmap's size and the crop rectangle used by
	 * glDrawTexfOES. It can optionally keep the decoded bitmap alive until DeallocTex.
	 */
	public class BitmapTexInfo {
		int mWidth;
		int mHeight;
		int[] textures = null;
		int mGLTextureId;
		/**
		 * Crop rectangle as {x, y, width, height} in texels; DrawStatusBar changes the width entry
		 * at draw time to show a part of a texture.
		 */
		public int[] mCrop = new int[] {0,0,0,0};
		Bitmap mBitmap = null;
		
		/**
		 * Uploads bmp into this object's texture name, creating the name only on the first call,
		 * so calling it again replaces the image under the same ID. Uses the given filter for both
		 * minification and magnification, clamps at the edges, and modulates with the current
		 * color, which is why glColor4f alpha can fade sprites.
		 */
		public void AllocTex (GL11 gl, Bitmap bmp, boolean keepBitmap, int filmode) {
			// The texture name array is created once per instance, so a later AllocTex reuses the
			// same GL name instead of leaking a new one.
			if(textures == null) {
				textures = new int[1];
				Log.w("AllocTex",
						"Allocating texture " + Integer.toString(bmp.getWidth()) + "x" + Integer.toString(bmp.getHeight()));
				gl.glGenTextures(1,textures,0);
			}
			mGLTextureId = textures[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mGLTextureId);

			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					filmode);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					filmode);

			// Clamp to edge
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL11.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL11.GL_CLAMP_TO_EDGE);
			// modulate
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			// Loads texture
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
			// A GL error during the upload is only printed; the size and crop fields are still
			// filled in from the bitmap.
			try {
				checkGL(gl);
			} catch (MyGLException e) {
				e.printStackTrace();
			}
			mWidth = bmp.getWidth();
			mHeight = bmp.getHeight();
			// Setting crop rect
			mCrop[0] = 0;
			// Starting at row h with height -h flips the image vertically for glDrawTexfOES; for a
			// 64x32 bitmap the crop becomes {0, 32, 64, -32}.
			mCrop[1] = bmp.getHeight();
			mCrop[2] = bmp.getWidth();
			mCrop[3] = -bmp.getHeight();
			gl.glTexParameteriv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mCrop, 0);
			// When kept, the bitmap is recycled later by DeallocTex, so the caller must not
			// recycle it too.
			if(keepBitmap)
				mBitmap = bmp;
		}

		/**
		 * Frees the kept bitmap, if any, and the GL texture; afterwards mGLTextureId is zero, the
		 * GL default texture name.
		 */
		public void DeallocTex(GL11 gl) {
			if(mBitmap!=null) {
				mBitmap.recycle();
				mBitmap=null;
			}
			// With no GL context it only forgets the ID, leaving deletion to the context being
			// destroyed; the bitmap is still recycled above.
			if(gl==null) {
				mGLTextureId=0;
				return;
			}
			int[] textures = new int[] { mGLTextureId };
			gl.glDeleteTextures(1, textures, 0);
			mGLTextureId=0;
		}

	}
	
	/**
	 * Reusable search key for calcAnimateEntsBounds; its mX is overwritten on every call, so
	 * concurrent calls would interfere.
	 */
	private static GameEntity fakeent = new GameEntity(null);
	/**
	 * Orders by integer-truncated X, so 10.2 and 10.9 compare equal; this must match the ordering
	 * used to sort GameEnts in loadSchemaResources.
	 */
	private static Comparator<GameEntity> fakecomp = new Comparator<GameEntity>() {
		public int compare(GameEntity object1, GameEntity object2) {
			return (int)object1.mX - (int)object2.mX;
		}
	};

	/**
	 * Picks the slice of GameEnts from one viewport width left of the camera to two widths right
	 * of it. With mCanvasXcoord 1000 the keys are 400 and 2200, and every entity whose truncated X
	 * lies in [400, 2200) falls inside the window.
	 */
	public void calcAnimateEntsBounds() {
		// Pos calc must be bounded to screen and initializing entities.
		// Binary search will be used for these calculations to speed up. 
		// GameEnts MUST be sorted somewhere, so every Ent has an increasing X range (not wrapping!!).
		fakeent.mX = mCanvasXcoord - VIEWPORT_XSIZE;
		// Collections.binarySearch returns -(insertion point) - 1 on a miss; for example -4
		// becomes index 3, the first entity at or after the key.
		idxLeftBound = Collections.binarySearch(GameEnts,fakeent,fakecomp);
		if(idxLeftBound<0)
			idxLeftBound = -idxLeftBound-1;
		// The right key is two widths ahead so that entities approaching from the right are
		// animated before they scroll into view.
		fakeent.mX = mCanvasXcoord + VIEWPORT_XSIZE*2;
		idxRightScreenBound = Collections.binarySearch(GameEnts,fakeent,fakecomp);
		if(idxRightScreenBound<0)
			idxRightScreenBound = -idxRightScreenBound-1;

	}
	
	/**
	 * Advances the entities in the current window, the whole GameEnts2 list and Picchio, then
	 * moves the camera. It relies on calcAnimateEntsBounds having run first; any exception inside
	 * is printed and the camera still updates.
	 */
	public void Animate(long timeNow, float elapsedSeconds) {
		GameStatus gs = GameStatus.globalGameStatus;
		try {
			int i;
			GameEntity ge;
			// Sentinel larger than any expected X, so the rightmost entity in the window is never
			// swapped on the first step.
			float precX = 1000000;
			// The automatic movement keeps ents going.
			for(i=idxRightScreenBound-1;i>=idxLeftBound;i--) {
				// The walk goes from right to left, so removing index i does not shift the entries
				// still to be visited below it.
				ge = GameEnts.get(i);
				// Object could have been deleted
				if(ge.mDeleteMe) {
					// Entities marked for deletion are dropped here and not animated; they also do
					// not update precX.
					GameEnts.remove(i);
					continue;
				} else {
					ge.Animate(timeNow, elapsedSeconds, gs.mSchemaWidth,VIEWPORT_YSIZE);
				}
				// Reordino all'indietro ad ogni passo...gli oggetti si muovono nella stessa direzione.
				if(ge.mX > precX) {
					// One bubble step: if this entity has moved past its right neighbour, the two
					// swap. This keeps the list sorted as long as entities move only a little per
					// frame, which the binary search depends on.
					GameEnts.set(i, GameEnts.get(i+1));
					GameEnts.set(i+1, ge);
				}
				precX = ge.mX;
			}
			// The second list is neither sorted nor windowed, so every entry is animated each
			// frame; it is walked backwards so that removals are harmless.
			int s = GameEnts2.size()-1;
			for(i=s;i>=0;i--) {
				ge = GameEnts2.get(i);
					// Object could have been deleted
				if(ge.mDeleteMe) {
					GameEnts2.remove(i);
				} else {
					ge.Animate(timeNow, elapsedSeconds, gs.mSchemaWidth, VIEWPORT_YSIZE); 
				}
			}
			// Picchio is held separately from both lists and is always animated, whatever the
			// window.
			mEnt_Picchio.Animate(timeNow, elapsedSeconds, gs.mSchemaWidth, VIEWPORT_YSIZE);
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		// Calculate canvas coord so that picchio will be in the middle of the screen
		mCanvasXcoord = mEnt_Picchio.mX-mEnt_Picchio.mWidth2;
		
	}
	
	/**
	 * Painter's order: background first, then the entities, then the status bar last so that it is
	 * drawn over everything else.
	 */
	public void doDraw(GL11 gl) {
		DrawBackground(gl);
		Grid.beginDrawing(gl,true,false);
		DrawEntities(gl);
		Grid.endDrawing(gl);
		DrawStatusBar(gl);
	}
	
	/**
	 * Sets an orthographic projection in virtual units and alpha blending, then draws the windowed
	 * GameEnts, then Picchio, then GameEnts2, so the effects are drawn on top of Picchio.
	 */
	public void DrawEntities(GL11 gl) {
	    gl.glMatrixMode(GL10.GL_PROJECTION);
	    gl.glLoadIdentity();
	    // The visible world spans 600 units from the camera X and 0 to 500 vertically, whatever
	    // the pixel size of the surface.
	    gl.glOrthof(globalGameGraph.mCanvasXcoord, globalGameGraph.mCanvasXcoord + VIEWPORT_XSIZE, 0, VIEWPORT_YSIZE,0,10);
			
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		try {
		
			GameEntity ge;
			int i;

			for(i=idxLeftBound;i<idxRightScreenBound;i++) {
				// It reuses the window computed for Animate, so entities up to two widths
				// off-screen are still drawn and left to clipping.
				ge = GameEnts.get(i);
				ge.Draw(gl);
			}
			
			mEnt_Picchio.Draw(gl);
			
			int s = GameEnts2.size();
			for(i=0;i<s;i++) {
				ge = GameEnts2.get(i);
				ge.Draw(gl);
			}
		} catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Draws two scrolling tile strips in screen pixels with glDrawTexfOES: the far layer opaque at
	 * the top of the screen, then the near layer blended at the bottom. Each layer is treated as
	 * an endless cycle of its tiles.
	 */
	public void DrawBackground(GL11 gl) {
		
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		
		// The scroll offset in pixels is the camera X scaled to pixels and divided by the layer's
		// speed ratio, rounded; with X 1400, ratio 2.0 and speed 7, x1 = 400.
		int x1 = (int) (mCanvasXcoord*mViewratioX / mBackground1SpeedRatio +.5);
		int x2 = (int) (mCanvasXcoord*mViewratioX / mBackground2SpeedRatio +.5);
		int tilewidth1 = (int) (mBackgroundImage.get(0).mWidth*mViewratioX);
		int tilewidth2 = (int) (mBackgroundImage2.get(0).mWidth*mViewratioX);
		// The first tile index wraps over the tile count; with 512-pixel tiles and x1 400 it is 0,
		// and with x1 2100 it is 4 % 4 = 0 again.
		int startidx1 = (x1 / tilewidth1) % mBackgroundImage.size();
		int startidx2 = (x2 / tilewidth2) % mBackgroundImage2.size();
		// The remainder is how far the first tile is pushed off the left edge; x1 400 with
		// 512-pixel tiles starts drawing at -400.
		int c1 = x1 % tilewidth1;
		int c2 = x2 % tilewidth2;

		// Tiles are placed until the right edge is covered; with a 1200-pixel screen they land at
		// -400, 112, 624 and 1136, cycling through indices 0, 1, 2, 3.
		for(float currx = -c1,i=startidx1;currx<mCanvasWidth;) {
			gl.glBindTexture(GL11.GL_TEXTURE_2D, mBackgroundImage.get((int)i).mGLTextureId);
			gl.glFrontFace(GL11.GL_CCW);
			((GL11Ext)gl).glDrawTexfOES(currx, mCanvasHeight-mBackground1ScreenHeight, 1, tilewidth1, mBackground1ScreenHeight);
			currx += tilewidth1;
			i++;
			i %= mBackgroundImage.size();
		}

		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		// This blend mode treats the layer's colors as already multiplied by alpha, so transparent
		// parts of the near layer let the far layer show through.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// The near layer is anchored at y = 0, which is the bottom of the window for
		// glDrawTexfOES, while the far layer was placed so that its top meets the top of the
		// surface.
		for(float currx = -c2,i=startidx2;currx<mCanvasWidth;) {
			gl.glBindTexture(GL11.GL_TEXTURE_2D, mBackgroundImage2.get((int)i).mGLTextureId);
			gl.glFrontFace(GL11.GL_CCW);
			((GL11Ext)gl).glDrawTexfOES(currx, 0, 1.0f, tilewidth2, mBackground2ScreenHeight);
			currx += tilewidth2;
			i++;
			i %= mBackgroundImage2.size();
		}
	}
	
	public void PrepareStatusBar() {
	}

	/**
	 * Draws the HUD in pixels from the layout set by setSurfaceSize: the gas button, the score
	 * digits, the fuel meter with its kind icon, and the time bar. Several steps change a
	 * texture's crop width, so each draw sets the crop it needs before drawing.
	 */
	public void DrawStatusBar(GL11 gl) {
		GameStatus gs = GameStatus.globalGameStatus;

		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glColor4f(1, 1, 1, 1);
		
		int i;

		// Texture 1 of the button list is shown while Picchio's engine flag is set, otherwise
		// texture 0.
		if(mEnt_Picchio.mEngineThrusting) {
			gl.glBindTexture(GL11.GL_TEXTURE_2D, mGasBtnTex.get(1).mGLTextureId);
		} else {
		gl.glBindTexture(GL11.GL_TEXTURE_2D, mGasBtnTex.get(0).mGLTextureId);
		}
		((GL11Ext)gl).glDrawTexfOES(0,mGasBtnY,0,mGasBtnWidth,mGasBtnWidth);
		
		////////////////////////// Barra in alto a destra
		gl.glBindTexture(GL11.GL_TEXTURE_2D, mTimeScoreTex.mGLTextureId);
		((GL11Ext)gl).glDrawTexfOES(mTimeScoreX,mStBar2ndlineY,0,mStBarHeight,mStBarHeight);
		// The score is split into digits from the least significant one upward, and each is drawn
		// to the left of the previous one.
		i = gs.mScore;
		int s = i / 10;
		BitmapTexInfo t;
		float posx = mStBarMeterIconX,w1;
		int w;
		do {
			// i minus ten times (i / 10) is the last digit; for 4071 the loop yields 1, 7, 0 and 4
			// in turn. The do-while draws a single 0 for a score of zero.
			int c = (i-s*10);
			s = s / 10;
			i = i / 10;
			t = mCifreTex.get(c);
			w = mCifreWidths[c];
			w1 = (float) (w*mViewratioX*.6);
			gl.glBindTexture(GL11.GL_TEXTURE_2D, t.mGLTextureId);
			// Crops each digit texture to that digit's real width so that narrow glyphs are not
			// padded.
			t.mCrop[2] = w;
			gl.glTexParameteriv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, t.mCrop, 0);
			((GL11Ext)gl).glDrawTexfOES(posx-w1,mStBar2ndlineY,0,w1,mStBarHeight2);
			// Advancing by only 70% of the drawn width makes neighbouring digits overlap slightly.
			posx -= w1*.7;
		} while(i>0);

		// The meter texture is chosen by mFartKind, so that value must be a valid index into the
		// four-entry list.
		t = mFartometerTex.get(mEnt_Picchio.mFartKind);
		gl.glBindTexture(GL11.GL_TEXTURE_2D, t.mGLTextureId);
		gl.glFrontFace(GL11.GL_CCW);
		// Cropping and scaling by the same fuel fraction shows the left part of the meter
		// undistorted; fuel 0.5 on a 128-texel texture crops to 64.
		t.mCrop[2] = (int)(t.mWidth*mEnt_Picchio.mFartFuel);
		gl.glTexParameteriv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, t.mCrop, 0);
		((GL11Ext)gl).glDrawTexfOES(mStBarMeterX,mStBar2ndlineY,0,mStBarMeterWidth*mEnt_Picchio.mFartFuel,mStBarObjHeight);
		
		// Kinds 1 to 3 show an icon left of the meter; kind 0 or any other value shows none.
		switch(mEnt_Picchio.mFartKind) {
		case 1:
			gl.glBindTexture(GL11.GL_TEXTURE_2D, mPeperoncinoTex.get(0).mGLTextureId);
			((GL11Ext)gl).glDrawTexfOES(mStBarMeterIconX,mStBar2ndlineY,0,mStBarHeight2,mStBarHeight2);
			break;
		case 2:
			gl.glBindTexture(GL11.GL_TEXTURE_2D, mPrugnaTex.get(0).mGLTextureId);
			((GL11Ext)gl).glDrawTexfOES(mStBarMeterIconX,mStBar2ndlineY,0,mStBarHeight2,mStBarHeight2);
			break;
		case 3:
			gl.glBindTexture(GL11.GL_TEXTURE_2D, mPaninoTex.get(0).mGLTextureId);
			((GL11Ext)gl).glDrawTexfOES(mStBarMeterIconX,mStBar2ndlineY,0,mStBarHeight2,mStBarHeight2);
			break;
		}
		
		//////////////////////////// Barra in basso
		t = mTimerTex.get(0);
		// Draws the full-length time-bar background with its stored crop, then overlays the fill.
		gl.glBindTexture(GL11.GL_TEXTURE_2D, t.mGLTextureId);
		gl.glFrontFace(GL11.GL_CCW);
		gl.glTexParameteriv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, t.mCrop, 0);
		((GL11Ext)gl).glDrawTexfOES(mStBarTimeX,mStBar1stlineY,0,mStBarTimeWidth,mStBarObjHeight);
		t = mTimerTex.get(1);
		gl.glBindTexture(GL11.GL_TEXTURE_2D, t.mGLTextureId);
		gl.glFrontFace(GL11.GL_CCW);
		// The fill is trimmed like the fuel meter; mTimeLeftRatio 0.25 on a 512-texel texture
		// shows 128 texels at a quarter of the bar's width.
		t.mCrop[2] = (int)(t.mWidth*gs.mTimeLeftRatio);
		gl.glTexParameteriv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, t.mCrop, 0);
		((GL11Ext)gl).glDrawTexfOES(mStBarTimeX,mStBar1stlineY,0,mStBarTimeWidth*gs.mTimeLeftRatio,mStBarObjHeight);
	}
	
	/**
	 * Decodes the PNG from the external-storage prefix if present, otherwise the drawable with the
	 * same name in this package; it returns null when neither exists.
	 */
	public Bitmap LoadBitmapByName(Resources res, String resname, BitmapFactory.Options bopts)
	{
		// First try with SD card
		Bitmap b = BitmapFactory.decodeFile(LevelInfo.GEN_PFX_SDCARD +resname+".png", bopts);
		// decodeFile returns null for a missing file as well as for an undecodable one, which
		// triggers the fallback.
		if (b == null) {
			int id1 = res.getIdentifier(resname, "drawable", GameGraph.class
					.getPackage().getName());
			if (id1 != 0) {
				b = BitmapFactory.decodeResource(res, id1, bopts);
			}
		}
		return b;
	}

	/**
	 * Loads exactly four tiles named fname_0.png to fname_3.png as textures. If any one is missing
	 * or fails to decode, the textures already made are freed and null is returned, which callers
	 * treat as failure.
	 */
	protected ArrayList<BitmapTexInfo> LoadBackground(GL11 gl, Resources res, String fname,Bitmap.Config bmpcfg) {
		ArrayList<BitmapTexInfo> ret = new ArrayList<BitmapTexInfo>();
		for (int i = 0; i < 4; i++) {

			String fn = fname + "_" + Integer.toString(i)+".png";
			// GetInputStream4Resource returning null is taken to mean that the tile does not
			// exist.
			InputStream in1 = LevelInfo.GetInputStream4Resource(res, fn);
			if(in1==null) {
				unloadBmpArray(ret, gl);
				ret = null;
				break;
			}
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inPreferredConfig=bmpcfg;
			Bitmap b = BitmapFactory.decodeStream(in1, null, o);
			try { in1.close(); } catch (IOException e) { e.printStackTrace(); }
			if(b==null) {
				unloadBmpArray(ret, gl);
				ret = null;
				break;
			}
			BitmapTexInfo bti = new BitmapTexInfo();
			// No need to keep the bitmaps in system memory
			bti.AllocTex(gl, b, false, GL10.GL_LINEAR);
			ret.add(bti);
			// The bitmap is no longer needed once uploaded because keepBitmap is false.
			b.recycle();
		}
		return ret;
	}
	
	/**
	 * Builds a level from its XML: it clears both entity lists, reads SchemaDef, Background and
	 * Entity tags, then sorts GameEnts by X and may derive the level width from the end entity. It
	 * returns false when the XML or a background cannot be loaded, and throws a RuntimeException
	 * on a parse error; textures from loadTextures must already exist, because the entities
	 * capture those lists.
	 */
	protected boolean loadSchemaResources(String difficulty, int level, Context ctx, GL11 gl) {
		Resources res = ctx.getResources();
		Log.i(getClass().getName(), "LoadSchemaResources. Loading level "+Integer.toString(level));
		
		// The lists are cleared, not replaced, so the same list objects persist across levels.
		if(GameEnts!=null)
			GameEnts.clear();
		if(GameEnts2!=null)
			GameEnts2.clear();
		
		Runtime r = Runtime.getRuntime();
		r.gc();
		
		InputStream in;
		// Time to open the .xml file.
		String resname = LevelInfo.XML_PFX_SCHEMANAME+difficulty+Integer.toString(level)+".xml";
		in = LevelInfo.GetInputStream4Resource(res, resname);
		if(in==null) {
			Log.w("loadSchemaResources", "Cannot open schema def "+resname+" Falling back to first schema.");
			// Fallback to first level
			int fallbackLevel = (level % level) + 1;
			resname = LevelInfo.XML_PFX_SCHEMANAME+difficulty+Integer.toString(fallbackLevel)+".xml";
			in = LevelInfo.GetInputStream4Resource(res, resname);
		}
		if(in==null) {
			Log.w("loadSchemaResources", "Cannot open schema def "+resname+" ... exiting.");
			return false;
		}
		// We have the input stream for the xml file, so lets try use it ...
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in,null);
			int eventType = parser.getEventType();
			String name, value;
			int cnt,attrIdx;
			boolean done = false;
			// Pull-parser loop: each event is handled, then next() advances until the end of the
			// document; done is never set, so the loop ends only at the end of the document.
			while (eventType != XmlPullParser.END_DOCUMENT && !done){
				switch(eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					Log.w("loadSchemaResources","Start document... ");
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					Log.i("loadSchemaResources","Start tag "+name);
					// Level-wide settings are written straight into the shared game status and
					// sound objects, and any attribute not listed is ignored.
					if(name.equalsIgnoreCase("SchemaDef")) {
						cnt = parser.getAttributeCount();
						for(attrIdx=0;attrIdx<cnt;attrIdx++) {
							name = parser.getAttributeName(attrIdx);
							value = parser.getAttributeValue(attrIdx);
							Log.i("loadSchemaResources","Attr: "+name+" Value: "+value);
							if(name.equalsIgnoreCase("LengthX")) {
								// Parsed as a float and truncated, so "1234.7" gives a width of
								// 1234; a Cesso entity may override it later.
								int l = (int)Float.valueOf(value).floatValue();
								GameStatus.globalGameStatus.mSchemaWidth = l;
								Log.i("loadSchemaResources","SchemaLength: "+Integer.toString(l));
							}
							if(name.equalsIgnoreCase("maxtime")) {
								// Sets both the remaining and the maximum time, which
								// DrawStatusBar later compares through mTimeLeftRatio.
								int l = Integer.valueOf(value);
								GameStatus.globalGameStatus.mTimeLeft = l;
								GameStatus.globalGameStatus.mMaxTime = l;
								Log.i("loadSchemaResources","maxtime: "+Integer.toString(l));
							}
							if(name.equalsIgnoreCase("music")) {
								Log.i("loadSchemaResources","music: "+value);
								GameSounds.globalGameSounds.setSchemaMusic(value);
							}
						}
					} else if(name.equalsIgnoreCase("Background")) {
						// Defaults: an lvl of -1 matches no layer, so a Background tag without lvl
						// is ignored, and the speed ratio defaults to 1.
						int lvl = -1;
						String resource = "";
						float speedratio = 1.0f;
						cnt = parser.getAttributeCount();
						for(attrIdx=0;attrIdx<cnt;attrIdx++) {
							name = parser.getAttributeName(attrIdx);
							value = parser.getAttributeValue(attrIdx);
							Log.i("loadSchemaResources","Attr "+name+" Value"+value);
							if(name.equalsIgnoreCase("lvl")) {
								lvl = Integer.valueOf(value);
							}
							else if(name.equalsIgnoreCase("resname")) {
								resource = value;
							}
							else if(name.equalsIgnoreCase("speedratio")) {
								speedratio = Float.valueOf(value);
							}
						}
						// Layer 0 is decoded without alpha (RGB_565), which suits the opaque far
						// layer drawn with blending off.
						if(lvl==0) {
							mBackgroundImage = LoadBackground(gl, res, resource, Bitmap.Config.RGB_565);
							if(mBackgroundImage==null) {
								Log.w("loadSchemaResources","Unable to find/load resource "+resource);
								return false;
							}
							mBackground1SpeedRatio = speedratio;
						}
						// Layer 1 keeps alpha (ARGB_8888) because DrawBackground blends it over
						// layer 0.
						if(lvl==1) {
							mBackgroundImage2 = LoadBackground(gl, res, resource, Bitmap.Config.ARGB_8888);
							if(mBackgroundImage2==null) {
								Log.w("loadSchemaResources","Unable to find/load resource "+resource);
								return false;
							}
							mBackground2SpeedRatio = speedratio;
						}
					} else if(name.equalsIgnoreCase("Entity")) {
						// Missing numeric attributes stay 0; a malformed integer throws
						// NumberFormatException, which the catch below turns into a
						// RuntimeException.
						int x = 0, y = 0, vx = 0, vy = 0, heading = 0;
						String classname = "";
						cnt = parser.getAttributeCount();
						for(attrIdx=0;attrIdx<cnt;attrIdx++) {
							name = parser.getAttributeName(attrIdx);
							value = parser.getAttributeValue(attrIdx);
							Log.i("loadSchemaResources","Attr "+name+" Value: "+value);
							if(name.equalsIgnoreCase("x")) {
								x = Integer.valueOf(value);
							}
							else if(name.equalsIgnoreCase("y")) {
								y = Integer.valueOf(value);
							}
							else if(name.equalsIgnoreCase("vx")) {
								vx = Integer.valueOf(value);
							}
							else if(name.equalsIgnoreCase("vy")) {
								vy = Integer.valueOf(value);
							}
							else if(name.equalsIgnoreCase("classname")) {
								classname = value;
							}
							else if(name.equalsIgnoreCase("heading")) {
								heading = Integer.valueOf(value);
							}
						}
						// The class name is matched case-insensitively; some types get a shared
						// texture list from the fields, others build their own.
						GameEntity e = null;
						if(classname.equalsIgnoreCase("Melanzana") ) {
							e = new GameEnt_SimpleEatable(mMelanzanaTex);
						} else
						if(classname.equalsIgnoreCase("Costicina") ) {
							e = new GameEnt_SimpleEatable(mCosticinaTex);
						} else
						if(classname.equalsIgnoreCase("Dentiera") ) {
							e = new GameEnt_SimpleLightEnemy(mDentieraTex);
						} else
							if(classname.equalsIgnoreCase("Teschio") ) {
								e = new GameEnt_SimpleLightEnemy(mTeschioTex);
							} else
							if(classname.equalsIgnoreCase("Scheletro") ) {
								// Scheletro and Teschio both produce the same class with the same
								// textures.
								e = new GameEnt_SimpleLightEnemy(mTeschioTex);
							} else
								if(classname.equalsIgnoreCase("Fragola") ) {
									e = new GameEnt_SimpleEatable(mFragolaTex);
								} else
									if(classname.equalsIgnoreCase("Torta") ) {
										e = new GameEnt_SimpleEatable(mTortaTex);
									} else
									if(classname.equalsIgnoreCase("Cane") ) {
										e = new GameEnt_SimpleLightEnemy(mCaneTex);
									} else
										if(classname.equalsIgnoreCase("Panino") ) {
											e = new GameEnt_Burger();
										} else
											if(classname.equalsIgnoreCase("Spritz") ) {
												e = new GameEnt_SimpleEatable(mSpritzTex);
											} else
												if(classname.equalsIgnoreCase("Coscia") ) {
													e = new GameEnt_SimpleEatable(mCosciaTex);
												} else
													if(classname.equalsIgnoreCase("Pollo") ) {
														e = new GameEnt_SimpleEatable(mPolloTex);
													} else
								if(classname.equalsIgnoreCase("Prugna") ) {
									e = new GameEnt_Prugna();
								} else
								if(classname.equalsIgnoreCase("Limone") ) {
									e = new GameEnt_Limone();
								} else
								if(classname.equalsIgnoreCase("Salame") ) {
									e = new GameEnt_SimpleEatable(mSalameTex);
								} else
								if(classname.equalsIgnoreCase("Birra") ) {
									e = new GameEnt_SimpleEatable(mBirraTex);
								} else
								if(classname.equalsIgnoreCase("Peperoncino") ) {	
									e = new GameEnt_Peperoncino();
								} else
								if(classname.equalsIgnoreCase("Cesso") ) {
									e = new GameEnt_Cesso();
								} else
								if(classname.equalsIgnoreCase("Muro") ) {									
									e = new GameEnt_SimpleEnemy(mMuroTex);
								} 
						
						// Unknown class names are only logged and skipped, so a typo in the XML
						// silently drops an entity.
						if(e != null) {
							e.SetCenterXY(x, y);
							e.mvX = vx;
							e.mvY = vy;
							e.mHeading = heading;
							GameEnts.add(e);
						} else Log.w("loadSchemaResources","Entity '"+classname+"' not found.");
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					Log.i("loadSchemaResources","End tag "+name);
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Any parse or I/O failure aborts level loading by rethrowing it unchecked; the stream
			// is still closed in the finally block.
			throw new RuntimeException(e);
		} finally {
			try { in.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		
		// Same truncated-X ordering as fakecomp, so the binary search in calcAnimateEntsBounds
		// sees a consistent order.
		Comparator<GameEntity> asc = new Comparator<GameEntity>() {
			public int compare(GameEntity first, GameEntity second)
			{
				return (int)first.mX - (int)second.mX;
			}};
		// The XML may list entities in any order; this sort establishes the invariant that the
		// windowing in calcAnimateEntsBounds relies on.
		Collections.sort(GameEnts,asc);
		// End of level is indicated by the appearance of Cesso
		int cnt = GameEnts.size();

		// The first GameEnt_Cesso in X order sets the level width to the right edge of its
		// bounding box, replacing any LengthX value.
		for(int i=0;i<cnt;i++) {
			if(GameEnts.get(i).getClass()==GameEnt_Cesso.class) {
				GameStatus.globalGameStatus.mSchemaWidth = GameEnts.get(i).mBbox.right;
				Log.i("loadSchemaResources","SchemaLength calculated: "+Integer.toString(GameStatus.globalGameStatus.mSchemaWidth));
				break;
			}
		}

		r.gc();
		return true;
	}
	
	/**
	 * Decodes one drawable and uploads it with linear filtering; the bitmap is kept in the
	 * returned object only when keepBitmap is true.
	 */
	public BitmapTexInfo GetBitmapTexInfo(GL11 gl, Resources res, int resid, boolean keepBitmap) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// ARGB_4444 is only a preferred config, so the decoder may choose another one.
		o.inPreferredConfig=Bitmap.Config.ARGB_4444;
		Bitmap b = BitmapFactory.decodeResource(res, resid, o);
		BitmapTexInfo bti = new BitmapTexInfo();
		bti.AllocTex(gl, b,keepBitmap,GL10.GL_LINEAR);
		// The bitmap is recycled right after upload unless it was kept, in which case DeallocTex
		// recycles it later.
		if(!keepBitmap)
			b.recycle();
		return bti;
	}
	
	/**
	 * Frees the previous textures, reads the GL texture size limit, then uploads every sprite
	 * list. The order of the adds fixes each frame's index, and the status bar depends on several
	 * of them. It must run on the thread that owns the GL context, and it always returns true.
	 */
	public boolean loadTextures(Context ctx, GL11 gl) {
		Log.i(getClass().getName(), "LoadResources.");

		// Clears the old lists first so that reloading after a context change does not keep stale
		// texture IDs.
		unloadResources(gl);		// Mette a null tutto.

		Log.i(getClass().getName(), "LoadResources. Loading sprites.");
		
		// Get OpenGL Max texture size.
		IntBuffer x = IntBuffer.allocate(1);
		// The limit is stored and logged only; nothing here checks the sprites against it.
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, x);
		maxTexSize = x.get(0);
		Log.i(getClass().getName(),"GL_MAX_TEXTURE_SIZE="+Integer.toString(maxTexSize));

		Resources res = ctx.getResources();

		mPicchioTex = new ArrayList<BitmapTexInfo>(1);
		
		// Picchio's frames keep their bitmaps in memory (true), whereas the HUD and effect
		// textures further down pass false.
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiocorre1,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiocorre2,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiocorre3,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiocorre4,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiocorre5,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiocorre6,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiocorre7,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiocorre8,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiocorre9,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiocorrea,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiocorreb,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiocorrec,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiocorred,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiocorree,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiovola1,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiovola2,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiovola3,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiomangia1,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiomangia2,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiomangia3,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiomangia4,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiomangia5,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiomangia6,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiovince1,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiovince2,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiovince3,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiovince4,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiovince5,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiovince6,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiovince7,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiovince8,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiovince9,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiopallalike,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiomuorepassaggio1,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiomuorepassaggio2,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiomuorepassaggio3,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiomuorepassaggio4,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiomuoreloop1,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiomuoreloop2,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiomuoreloop3,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiomuoreloop4,true));
		mPicchioTex.add(GetBitmapTexInfo(gl, res, R.drawable.picchiomuoreloop5,true));
		
		mEnergyTex = new ArrayList<BitmapTexInfo>(1);
		
		mEnergyTex.add(GetBitmapTexInfo(gl, res, R.drawable.energia1,false));
		mEnergyTex.add(GetBitmapTexInfo(gl, res, R.drawable.energia2,false));
		mEnergyTex.add(GetBitmapTexInfo(gl, res, R.drawable.energia3,false));
		mEnergyTex.add(GetBitmapTexInfo(gl, res, R.drawable.energia4,false));
		mEnergyTex.add(GetBitmapTexInfo(gl, res, R.drawable.energia5,false));
		mEnergyTex.add(GetBitmapTexInfo(gl, res, R.drawable.energia6,false));
		mEnergyTex.add(GetBitmapTexInfo(gl, res, R.drawable.energia7,false));
		mEnergyTex.add(GetBitmapTexInfo(gl, res, R.drawable.energia8,false));
		mEnergyTex.add(GetBitmapTexInfo(gl, res, R.drawable.energia9,false));
		mEnergyTex.add(GetBitmapTexInfo(gl, res, R.drawable.energia10,false));
		mEnergyTex.add(GetBitmapTexInfo(gl, res, R.drawable.energia11,false));
		mEnergyTex.add(GetBitmapTexInfo(gl, res, R.drawable.energia12,false));
		mEnergyTex.add(GetBitmapTexInfo(gl, res, R.drawable.energia13,false));
		mEnergyTex.add(GetBitmapTexInfo(gl, res, R.drawable.energia14,false));
		
		mMelanzanaTex = new ArrayList<BitmapTexInfo>(1);
		mMelanzanaTex.add(GetBitmapTexInfo(gl, res, R.drawable.melanzana,true));
		mFragolaTex = new ArrayList<BitmapTexInfo>(1);
		mFragolaTex.add(GetBitmapTexInfo(gl, res, R.drawable.fragola,true));
		mLimoneTex = new ArrayList<BitmapTexInfo>(1);
		mLimoneTex.add(GetBitmapTexInfo(gl, res, R.drawable.limone,true));
		
		mCaneTex = new ArrayList<BitmapTexInfo>(1);
		mCaneTex.add(GetBitmapTexInfo(gl, res, R.drawable.cane,true));
		
		mCosticinaTex = new ArrayList<BitmapTexInfo>(1);
		mCosticinaTex.add(GetBitmapTexInfo(gl, res, R.drawable.costicina,true));
		mCosciaTex = new ArrayList<BitmapTexInfo>(1);
		mCosciaTex.add(GetBitmapTexInfo(gl, res, R.drawable.coscia,true));
		mPaninoTex = new ArrayList<BitmapTexInfo>(1);
		// The burger uses four frames; DrawStatusBar shows only frame 0 as the kind-3 icon.
		mPaninoTex.add(GetBitmapTexInfo(gl, res, R.drawable.mcprotburger1,true));
		mPaninoTex.add(GetBitmapTexInfo(gl, res, R.drawable.mcprotburger2,true));
		mPaninoTex.add(GetBitmapTexInfo(gl, res, R.drawable.mcprotburger3,true));
		mPaninoTex.add(GetBitmapTexInfo(gl, res, R.drawable.mcprotburger4,true));

		mPolloTex = new ArrayList<BitmapTexInfo>(1);
		mPolloTex.add(GetBitmapTexInfo(gl, res, R.drawable.pollo,true));
		
		mPrugnaTex = new ArrayList<BitmapTexInfo>(1);
		mPrugnaTex.add(GetBitmapTexInfo(gl, res, R.drawable.prugna1,true));
		mPrugnaTex.add(GetBitmapTexInfo(gl, res, R.drawable.prugna2,true));
		mPrugnaTex.add(GetBitmapTexInfo(gl, res, R.drawable.prugna3,true));
		mPrugnaTex.add(GetBitmapTexInfo(gl, res, R.drawable.prugna4,true));
		
		mSalameTex = new ArrayList<BitmapTexInfo>(1);
		mSalameTex.add(GetBitmapTexInfo(gl, res, R.drawable.salame,true));
		
		mTortaTex = new ArrayList<BitmapTexInfo>(1);
		mTortaTex.add(GetBitmapTexInfo(gl, res, R.drawable.torta,true));

		mSpritzTex = new ArrayList<BitmapTexInfo>(1);
		mSpritzTex.add(GetBitmapTexInfo(gl, res, R.drawable.spritz1,true));
		mSpritzTex.add(GetBitmapTexInfo(gl, res, R.drawable.spritz2,true));
		mSpritzTex.add(GetBitmapTexInfo(gl, res, R.drawable.spritz3,true));

		mBirraTex = new ArrayList<BitmapTexInfo>(1);
		mBirraTex.add(GetBitmapTexInfo(gl, res, R.drawable.birra1,true));
		mBirraTex.add(GetBitmapTexInfo(gl, res, R.drawable.birra2,true));
		mBirraTex.add(GetBitmapTexInfo(gl, res, R.drawable.birra3,true));
		
		mPeperoncinoTex = new ArrayList<BitmapTexInfo>(1);
		mPeperoncinoTex.add(GetBitmapTexInfo(gl, res, R.drawable.peperoncino1,true));
		mPeperoncinoTex.add(GetBitmapTexInfo(gl, res, R.drawable.peperoncino2,true));
		mPeperoncinoTex.add(GetBitmapTexInfo(gl, res, R.drawable.peperoncino3,true));
		mPeperoncinoTex.add(GetBitmapTexInfo(gl, res, R.drawable.peperoncino4,true));
		
		mDentieraTex = new ArrayList<BitmapTexInfo>(1);
		mDentieraTex.add(GetBitmapTexInfo(gl, res, R.drawable.dentiera1,true));
		mDentieraTex.add(GetBitmapTexInfo(gl, res, R.drawable.dentiera2,true));
		mDentieraTex.add(GetBitmapTexInfo(gl, res, R.drawable.dentiera3,true));
		
		mTeschioTex = new ArrayList<BitmapTexInfo>(1);
		mTeschioTex.add(GetBitmapTexInfo(gl, res, R.drawable.scheletro1,true));
		mTeschioTex.add(GetBitmapTexInfo(gl, res, R.drawable.scheletro2,true));
		
		mStellineTex = new ArrayList<BitmapTexInfo>(1);
		mStellineTex.add(GetBitmapTexInfo(gl, res, R.drawable.stelline,false));
		
		mFartNormTex = new ArrayList<BitmapTexInfo>(1);
		mFartNormTex.add(GetBitmapTexInfo(gl, res, R.drawable.fart1,false));
		mFartNormTex.add(GetBitmapTexInfo(gl, res, R.drawable.fart2,false));
		mFartNormTex.add(GetBitmapTexInfo(gl, res, R.drawable.fart3,false));
		
		mFartBurnTex = new ArrayList<BitmapTexInfo>(1);
		mFartBurnTex.add(GetBitmapTexInfo(gl, res, R.drawable.fiammone1,false));
		mFartBurnTex.add(GetBitmapTexInfo(gl, res, R.drawable.fiammone2,false));
		mFartBurnTex.add(GetBitmapTexInfo(gl, res, R.drawable.fiammone3,false));
		
		mFartDirtyTex = new ArrayList<BitmapTexInfo>(1);
		mFartDirtyTex.add(GetBitmapTexInfo(gl, res, R.drawable.vestita1,false));
		mFartDirtyTex.add(GetBitmapTexInfo(gl, res, R.drawable.vestita2,false));
		mFartDirtyTex.add(GetBitmapTexInfo(gl, res, R.drawable.vestita3,false));

		mFartRadioTex = new ArrayList<BitmapTexInfo>(1);
		mFartRadioTex.add(GetBitmapTexInfo(gl, res, R.drawable.radioattiva1,false));
		mFartRadioTex.add(GetBitmapTexInfo(gl, res, R.drawable.radioattiva2,false));
		mFartRadioTex.add(GetBitmapTexInfo(gl, res, R.drawable.radioattiva3,false));

		mSgiansoTex = new ArrayList<BitmapTexInfo>(1);
		mSgiansoTex.add(GetBitmapTexInfo(gl, res, R.drawable.sgianso1,false));
		mSgiansoTex.add(GetBitmapTexInfo(gl, res, R.drawable.sgianso2,false));
		mSgiansoTex.add(GetBitmapTexInfo(gl, res, R.drawable.sgianso3,false));
		mSgiansoTex.add(GetBitmapTexInfo(gl, res, R.drawable.sgianso4,false));
		mSgiansoTex.add(GetBitmapTexInfo(gl, res, R.drawable.sgianso5,false));
		
		// Index equals mFartKind in DrawStatusBar: 0 to 3 in this order.
		mFartometerTex = new ArrayList<BitmapTexInfo>(1);
		mFartometerTex.add(GetBitmapTexInfo(gl,res,R.drawable.fartometer_normale,false));
		mFartometerTex.add(GetBitmapTexInfo(gl,res,R.drawable.fartometer_peperoncino,false));
		mFartometerTex.add(GetBitmapTexInfo(gl,res,R.drawable.fartometer_vestita,false));
		mFartometerTex.add(GetBitmapTexInfo(gl,res,R.drawable.fartometers_atomica,false));
		
		mTimerTex = new ArrayList<BitmapTexInfo>(1);
		// Entry 0 is drawn as the full-length bar background and entry 1 as the cropped fill.
		mTimerTex.add(GetBitmapTexInfo(gl,res,R.drawable.timeleftsfondo,false));
		mTimerTex.add(GetBitmapTexInfo(gl,res,R.drawable.timeleft,false));

		mTimeScoreTex = GetBitmapTexInfo(gl,res,R.drawable.timescore,false);
		
		mGasBtnTex = new ArrayList<BitmapTexInfo>(1);
		// Entry 0 is the idle button and entry 1 the pressed one, chosen by mEngineThrusting.
		mGasBtnTex.add(GetBitmapTexInfo(gl,res,R.drawable.pulsantegas,false));
		mGasBtnTex.add(GetBitmapTexInfo(gl,res,R.drawable.pulsantegaspremuto,false));
		
		mMsgStartTex = new ArrayList<BitmapTexInfo>(1);
		mMsgStartTex.add(GetBitmapTexInfo(gl,res,R.drawable.msg_start,false));

		mMsgHurryUpTex = new ArrayList<BitmapTexInfo>(1);
		mMsgHurryUpTex.add(GetBitmapTexInfo(gl,res,R.drawable.msg_hurryup,false));

		mMsgTimeUpTex = new ArrayList<BitmapTexInfo>(1);
		mMsgTimeUpTex.add(GetBitmapTexInfo(gl,res,R.drawable.msg_timeup,false));

		mMsgCoolTex = new ArrayList<BitmapTexInfo>(1);
		mMsgCoolTex.add(GetBitmapTexInfo(gl,res,R.drawable.msg_cool,false));

		mMsgFlyTex = new ArrayList<BitmapTexInfo>(1);
		mMsgFlyTex.add(GetBitmapTexInfo(gl,res,R.drawable.msg_holdtofly,false));
		
		mCessoTex = new ArrayList<BitmapTexInfo>(1);
		mCessoTex.add(GetBitmapTexInfo(gl, res, R.drawable.cesso,true));
		
		mMuroTex = new ArrayList<BitmapTexInfo>(1);
		mMuroTex.add(GetBitmapTexInfo(gl, res, R.drawable.muro,true));
		
		mCifreTex = new ArrayList<BitmapTexInfo>(1);
		// Each digit texture's index equals its digit value, matching mCifreWidths.
		mCifreTex.add(GetBitmapTexInfo(gl, res, R.drawable.cifra0,false));
		mCifreTex.add(GetBitmapTexInfo(gl, res, R.drawable.cifra1,false));
		mCifreTex.add(GetBitmapTexInfo(gl, res, R.drawable.cifra2,false));
		mCifreTex.add(GetBitmapTexInfo(gl, res, R.drawable.cifra3,false));
		mCifreTex.add(GetBitmapTexInfo(gl, res, R.drawable.cifra4,false));
		mCifreTex.add(GetBitmapTexInfo(gl, res, R.drawable.cifra5,false));
		mCifreTex.add(GetBitmapTexInfo(gl, res, R.drawable.cifra6,false));
		mCifreTex.add(GetBitmapTexInfo(gl, res, R.drawable.cifra7,false));
		mCifreTex.add(GetBitmapTexInfo(gl, res, R.drawable.cifra8,false));
		mCifreTex.add(GetBitmapTexInfo(gl, res, R.drawable.cifra9,false));
		
		m634Points = new ArrayList<BitmapTexInfo>(1);
		m634Points.add(GetBitmapTexInfo(gl, res, R.drawable.punti634,false));
		m500Points = new ArrayList<BitmapTexInfo>(1);
		m500Points.add(GetBitmapTexInfo(gl, res, R.drawable.punti500,false));
		m200Points = new ArrayList<BitmapTexInfo>(1);
		m200Points.add(GetBitmapTexInfo(gl, res, R.drawable.punti200,false));
		m100Points = new ArrayList<BitmapTexInfo>(1);
		m100Points.add(GetBitmapTexInfo(gl, res, R.drawable.punti100,false));
		m50Points = new ArrayList<BitmapTexInfo>(1);
		m50Points.add(GetBitmapTexInfo(gl, res, R.drawable.punti50,false));

		
		// Explicit garbage collection after the bulk decode, as in the other load and unload
		// paths.
		Runtime r = Runtime.getRuntime();
		r.gc();
		
		return true;
	}

	/**
	 * Derives the scale factors and all HUD pixel positions from the surface size; it must run
	 * before drawing. For 1200x800: ratios 2.0 and 1.6, bar height 153, half height 76, gas button
	 * 256 wide at y 544.
	 */
	public void setSurfaceSize(int width, int height) {
		mCanvasWidth = width;
		mCanvasHeight = height;
		
		mViewratioX = (float) mCanvasWidth / (float) VIEWPORT_XSIZE;
		mViewratioY = (float) mCanvasHeight / (float) VIEWPORT_YSIZE;
		
		// 96 virtual units of height; the object height is the half height minus two scaled units,
		// so (int)(76 - 3.2) = 72.
		mStBarHeight = (int)(96*mViewratioY);
		mStBarHeight2 = mStBarHeight/2;
		mGasBtnWidth = (int) (128.0f*mViewratioX);
		mGasBtnY = mCanvasHeight - mGasBtnWidth;
		mStBarObjHeight = (int)(mStBarHeight2 - 2*mViewratioY);
		
		// Nine tenths of the width left after the gas button; with 1200 and 256 this is 849,
		// leaving a border of 47 on each side.
		mStBarWidth = 9*(mCanvasWidth-mGasBtnWidth)/10;
		mStBarBorder = (mCanvasWidth-mGasBtnWidth-mStBarWidth)/2;
		mStBarMeterWidth = (int) (128.0f*mViewratioX);
		mStBarTimeWidth = (int) (mStBarWidth - 128.0f*mViewratioX);
		
		// Right-aligned: meter at 1200 - 47 - 256 = 897 and its icon half a bar height to the left
		// at 821; time bar 593 wide at 560, with the score icon at 407.
		mStBarMeterX = mCanvasWidth-mStBarBorder-mStBarMeterWidth;
		mStBarMeterIconX = mStBarMeterX - mStBarHeight2;		

		mStBarTimeX = mCanvasWidth-mStBarBorder-mStBarTimeWidth;
		mTimeScoreX = mStBarTimeX - mStBarHeight;

		// glDrawTexfOES measures y from the bottom, so these lines (724 and 648 in the example)
		// sit in the top band of the screen.
		mStBar1stlineY = mCanvasHeight-mStBarHeight2;
		mStBar2ndlineY = mStBar1stlineY-mStBarHeight2;
		
		// Both background layers use two thirds of the height; 800 gives 533.
		mBackground1ScreenHeight = 2*mCanvasHeight/3;
		mBackground2ScreenHeight = 2*mCanvasHeight/3;
	}

	/**
	 * Tests Picchio against the entities from idxLeftScreenBound up to the window end and handles
	 * at most one collision per call, returning true at the first hit.
	 */
	public boolean ShipCollides() {
		GameEntity e;
		for(int i=idxLeftScreenBound;i<idxRightScreenBound;i++)
		{
			e = GameEnts.get(i);
			// Entities flagged to ignore collisions are skipped before any geometry test.
			if(e.mIgnoreCollisions)
				continue;
			// The object with the lower collision inefficiency should consider the collisions.
			if(e.mObjCollideInefficiency < mEnt_Picchio.mObjCollideInefficiency)
			{
				// Whichever side has the lower mObjCollideInefficiency runs the test; on a tie
				// Picchio's CollidesWith is used.
				if(e.CollidesWith(mEnt_Picchio)) {
					// Careful: first handle ship collision, because the ship should be handled before being killed (in many cases).
					mEnt_Picchio.HandleCollision(e);
					e.HandleCollision(mEnt_Picchio);
					return true;
				}
			} else {
				if(mEnt_Picchio.CollidesWith(e)) {
					// Careful: first handle ship collision, because the ship should be handled before being killed (in many cases).
					mEnt_Picchio.HandleCollision(e);
					e.HandleCollision(mEnt_Picchio);
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Empties the list from the front, freeing each texture; a null list is tolerated, and the
	 * list object remains usable afterwards.
	 */
	private void unloadBmpArray(ArrayList<BitmapTexInfo> list, GL11 gl) {
		BitmapTexInfo bti;
		while(list!=null && list.size()>0) {
			bti = list.get(0);
			list.remove(0);
			if(bti!=null)
				bti.DeallocTex(gl);
		}
	}
	
	/**
	 * Frees each texture list listed here and sets its field to null, so the next loadTextures or
	 * loadSchemaResources rebuilds them. Passing a null gl forgets the texture IDs without
	 * deleting them on the GPU.
	 */
	public void unloadResources(GL11 gl) {
		Log.i(getClass().getName(), "Unloading graph resources.");
		// The background lists belong to the level, not to loadTextures, but are released here
		// too.
		if(mBackgroundImage!=null)
			unloadBmpArray(mBackgroundImage,gl);
		mBackgroundImage=null;

		if(mBackgroundImage2!=null)
			unloadBmpArray(mBackgroundImage2,gl);
		mBackgroundImage2=null;
		
		if(mPicchioTex!=null)
			unloadBmpArray(mPicchioTex,gl);

		mPicchioTex = null;
		if(mMelanzanaTex!=null)
			unloadBmpArray(mMelanzanaTex,gl);
		mMelanzanaTex = null;
		if(mCosticinaTex!=null)
			unloadBmpArray(mCosticinaTex,gl);
		mCosticinaTex = null;
		if(mDentieraTex!=null)
			unloadBmpArray(mDentieraTex,gl);
		mDentieraTex = null;
		if(mStellineTex!=null)
			unloadBmpArray(mStellineTex,gl);
		mStellineTex = null;
		if(mTeschioTex!=null)
			unloadBmpArray(mTeschioTex,gl);
		mTeschioTex = null;
		if(mPeperoncinoTex!=null)
			unloadBmpArray(mPeperoncinoTex,gl);
		mPeperoncinoTex = null;
		if(mFartBurnTex!=null)
			unloadBmpArray(mFartBurnTex,gl);
		mFartBurnTex = null;
		if(mFartNormTex!=null)
			unloadBmpArray(mFartNormTex,gl);
		mFartNormTex = null;
		if(mFartDirtyTex!=null)
			unloadBmpArray(mFartDirtyTex,gl);
		mFartDirtyTex = null;
		if(mFartRadioTex!=null)
			unloadBmpArray(mFartRadioTex,gl);
		mFartRadioTex = null;
		if(mSgiansoTex!=null)
			unloadBmpArray(mSgiansoTex,gl);
		mSgiansoTex = null;
		if(mCosciaTex!=null)
			unloadBmpArray(mCosciaTex,gl);
		mCosciaTex = null;
		if(mTortaTex!=null)
			unloadBmpArray(mTortaTex,gl);
		mTortaTex = null;
		if(mFragolaTex!=null)
			unloadBmpArray(mFragolaTex,gl);
		mFragolaTex = null;
		if(mSalameTex!=null)
			unloadBmpArray(mSalameTex,gl);	
		mSalameTex = null;
		if(mCaneTex!=null)
			unloadBmpArray(mCaneTex,gl);
		mCaneTex = null;
		if(mPaninoTex!=null)
			unloadBmpArray(mPaninoTex,gl);
		mPaninoTex = null;
		if(mLimoneTex!=null)
			unloadBmpArray(mLimoneTex,gl);
		mLimoneTex = null;
		if(mSpritzTex!=null)
			unloadBmpArray(mSpritzTex,gl);
		mSpritzTex = null;
		if(mPrugnaTex!=null)
			unloadBmpArray(mPrugnaTex,gl);
		mPrugnaTex = null;
		if(mBirraTex!=null)
			unloadBmpArray(mBirraTex,gl);
		mBirraTex = null;
		if(mPolloTex!=null)
			unloadBmpArray(mPolloTex,gl);
		mPolloTex = null;	
		if(mMsgStartTex!=null)
			unloadBmpArray(mMsgStartTex, gl);
		mMsgStartTex = null;
		if(mMsgHurryUpTex!=null)
			unloadBmpArray(mMsgHurryUpTex, gl);
		mMsgHurryUpTex = null;
		if(mMsgTimeUpTex!=null)
			unloadBmpArray(mMsgTimeUpTex, gl);
		mMsgTimeUpTex = null;
		if(mMsgFlyTex!=null)
			unloadBmpArray(mMsgFlyTex, gl);
		mMsgFlyTex = null;
		if(mCessoTex!=null)
			unloadBmpArray(mCessoTex,gl);
		mCessoTex = null;
		if(mMuroTex!=null)
			unloadBmpArray(mMuroTex,gl);
		mMuroTex = null;
		if(mFartometerTex!=null)
			unloadBmpArray(mFartometerTex,gl);
		mFartometerTex = null;
		if(mTimerTex!=null)
			unloadBmpArray(mTimerTex,gl);
		mTimerTex = null;
		if(mCifreTex!=null)
			unloadBmpArray(mCifreTex,gl);
		mCifreTex = null;		
		if(mTimeScoreTex!=null)
			mTimeScoreTex.DeallocTex(gl);
		mTimeScoreTex = null;
		if(mGasBtnTex!=null)
			unloadBmpArray(mGasBtnTex,gl);
		mGasBtnTex = null;
		
		// Asks the runtime to collect the freed bitmaps and lists right away.
		Runtime r = Runtime.getRuntime();
		r.gc();
	}
	
}
