/*
 * A GLSurfaceView that sets up OpenGL rendering and turns keys, touches and the trackball into the
 * thrust flag of GameGraph's player entity. The constructor links a MainLoop and a GameRenderer to
 * this view and to each other. Each handler sets mEngineThrusting while holding the entity's mtx
 * lock, then switches the thrust sound to match. Key-down and trackball input act only in
 * STATE_RUNNING, and any press in STATE_PAUSE resumes the game; key-up and touch act in every
 * mode. Handled events make the calling thread sleep briefly.
 */
package com.welsaria.game.prot;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class GameView extends GLSurfaceView implements SurfaceHolder.Callback  {
	
	protected Context mContext; 
	
	//main activity
    public Act_Game mMainActivity;
    
    //main surface hold
    public SurfaceHolder mSurfaceHolder = getHolder();
    
    //piece that manages the loop
	private MainLoop mainloop;
	
	//main renderer
	private GameRenderer mRenderer;
	
    
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
     
        //initial settings for callback
        mSurfaceHolder.addCallback(this);
        
        // class for the rendering loop
        mainloop = new MainLoop();
    	// The loop and renderer get their back references before rendering starts.
    	mainloop.mGameView=this;
    
		//create renderer
		mContext=context;
		mRenderer=new GameRenderer(mContext);
		mRenderer.mainloop=mainloop;
        
        // 8 bits per RGBA channel, a 16-bit depth buffer and no stencil; GLSurfaceView requires
        // this call before setRenderer.
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.setRenderer(mRenderer);
        // Without focus the view would not receive the key events handled below.
        this.setFocusable(true);		
    }
    
    //KEY EVENT
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean retvalue = false;
        GameStatus gs=GameStatus.globalGameStatus;
        GameGraph gg=GameGraph.globalGameGraph;
        // In PAUSE any key resumes, but retvalue stays false, so the event is reported unhandled
        // and no sleep follows.
        switch (gs.mMode) {
        case GameStatus.STATE_PAUSE:
            	gs.unpause();
                break;
        case GameStatus.STATE_RUNNING:
                switch (keyCode) {
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_DPAD_UP:
                	gg.mEnt_Picchio.mtx.lock();                		
            		try
            		{        
                    	gg.mEnt_Picchio.mEngineThrusting=true;
            		}
            		finally
            		{
            			gg.mEnt_Picchio.mtx.unlock();
            		}       
        			GameSounds.globalGameSounds.Thrust(true);
                    retvalue = true;
                    break;
                case KeyEvent.KEYCODE_P:
                	gs.pause();
                    retvalue = true;
                    break;

                }
        	   	break;
        // READY falls through to default, so keys are ignored until the game runs.
        case GameStatus.STATE_READY:

        default:
        	retvalue=false;
            break;
        }
        if (retvalue) {
            // call the Sleep method that references Thread-sleep() Method
            try {
            	
                // Blocks the calling thread for 100 ms after each handled key, which also slows
                // key repeat.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return retvalue;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        // Not gated on mode, so a thrust key released after pausing still stops the engine and its
        // sound.
        boolean retvalue = false;
        	GameGraph gg=GameGraph.globalGameGraph;
            switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_DPAD_UP:
            	gg.mEnt_Picchio.mtx.lock();                		
        		try
        		{        
                	gg.mEnt_Picchio.mEngineThrusting=false;
        		}
        		finally
        		{
        			gg.mEnt_Picchio.mtx.unlock();
        		}              	
    			GameSounds.globalGameSounds.Thrust(false);
                retvalue = true;
                break;

            }
        	
        if (retvalue) {
            // call the Sleep method that references Thread-sleep() Method
            try {
            	
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return retvalue;
    }
    
    @Override public boolean onTouchEvent(final MotionEvent ev) {

    	// Touch works in every mode. getAction is compared whole, so multi-touch pointer actions
    	// carry extra index bits and are ignored.
    	boolean retvalue = false;
        try {
        	int action=ev.getAction();
        	GameGraph gg=GameGraph.globalGameGraph;
        	switch (action) {
        	case MotionEvent.ACTION_DOWN:
        		gg.mEnt_Picchio.mtx.lock();
        		try
        		{        
                	gg.mEnt_Picchio.mEngineThrusting=true;
        		}
        		finally
        		{
        			gg.mEnt_Picchio.mtx.unlock();
        		}       
    			GameSounds.globalGameSounds.Thrust(true);
        		retvalue=true;
        		break;
        	case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_CANCEL:
        		gg.mEnt_Picchio.mtx.lock();                		
        		try
        		{        
                	gg.mEnt_Picchio.mEngineThrusting=false;
        		}
        		finally
        		{
        			gg.mEnt_Picchio.mtx.unlock();
        		}              	
    			GameSounds.globalGameSounds.Thrust(false);
        		retvalue=true;
        		break;

        	} 
        } catch (final Exception e) {
            e.printStackTrace();
        }
        
        // call the Sleep method that references Thread-sleep() Method (For only one Thread)
        try {
            // This 20 ms sleep runs for every touch event, including moves and unhandled ones.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    	return retvalue;

    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        boolean retvalue = false;
        GameStatus gs=GameStatus.globalGameStatus;
        GameGraph gg=GameGraph.globalGameGraph;
        switch (gs.mMode) {
        // Any trackball event in PAUSE, movement included, resumes the game.
        case GameStatus.STATE_PAUSE:
            	gs.unpause();
                break;
        case GameStatus.STATE_RUNNING:
                // Trackball press and release mirror the thrust keys, but only while running.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	gg.mEnt_Picchio.mtx.lock();                		
            		try
            		{        
                    	gg.mEnt_Picchio.mEngineThrusting=true;
            		}
            		finally
            		{
            			gg.mEnt_Picchio.mtx.unlock();
            		}       
        			GameSounds.globalGameSounds.Thrust(true);
                    retvalue = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                	gg.mEnt_Picchio.mtx.lock();                		
            		try
            		{        
                    	gg.mEnt_Picchio.mEngineThrusting=false;
            		}
            		finally
            		{
            			gg.mEnt_Picchio.mtx.unlock();
            		}              	
        			GameSounds.globalGameSounds.Thrust(false);
                    retvalue = true;
                    break;
                }
        	   	break;
        case GameStatus.STATE_READY:

        default:
        	retvalue=false;
            break;
        }
        if (retvalue) {
            // call the Sleep method that references Thread-sleep() Method
            try {
            	
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return retvalue;
    }

}
