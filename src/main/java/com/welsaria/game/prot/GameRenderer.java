/*
 * A GLSurfaceView renderer. When the surface is created it loads textures and sets fixed GL state,
 * and when the surface changes it passes the new size to the global graph. On each frame it clears
 * the buffers and runs the main loop, if one is set, with the GL11 context. It also logs the
 * average frame rate every five seconds.
 */
package com.welsaria.game.prot;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Process;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GameRenderer implements GLSurfaceView.Renderer {
	public MainLoop mainloop;
	
	/**
	 * Start of the current five-second window and the number of frames drawn in it.
	 */
	long lasttime = 0 ,framecnt=0;
	Context mCtx;
	
	public GameRenderer(Context ctx) { this.mCtx=ctx; }
	
	public void onDrawFrame(GL10 gl) {
		// Raises the render thread to display priority on each frame.
		Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		// Call the passed main game loop, if set, passing it the context and the current opengl context
		if (mainloop!=null) mainloop.run(mCtx, (GL11)gl);
		
		// Performance monitoring stuff
		if (System.currentTimeMillis()-lasttime>5000) {
			lasttime= System.currentTimeMillis() ;
			// The frames counted over five seconds are divided by 5 to give frames per second: 300
			// frames logs 60.
			Log.w("Draw", "Framerate: " + framecnt/5);
			framecnt=0;
		}else {
			framecnt++;
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GameGraph.globalGameGraph.setSurfaceSize(width, height);
		gl.glViewport(0, 0, width, height);
	
		
		gl.glEnable (GL11.GL_TEXTURE_2D);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// This runs on every surface creation, so textures are reloaded whenever a new GL context
		// is made.
		GameGraph.globalGameGraph.loadTextures(mCtx,(GL11)gl);

		gl.glDisable (GL11.GL_DITHER);
		gl.glEnable (GL10.GL_TEXTURE_2D);
		gl.glHint (GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_FASTEST);
		gl.glColorMask (true, true, true, true);
		
		gl.glDepthMask(true);
		gl.glClearColor (0.0f, 0.0f,0.0f, 1.0f);
		gl.glDisable (GL10.GL_CULL_FACE);
	}
}
