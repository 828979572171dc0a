/*
 * Shows a full-screen landscape screen of banner buttons. A tap plays a sound, opens a store
 * details page through an ACTION_VIEW intent with a market: URI, and finishes this activity. Back
 * returns to Act_MainScreen. A screen-dim wake lock is created in onCreate, acquired in onResume
 * and released in onPause, so it is held only while the activity is in the foreground. onResume
 * loads and onPause saves the level info shared through GameStatus.globalGameStatus, and onPause
 * also stops the shared music unless stopmusiconpause is cleared.
 */
package com.welsaria.game.prot;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class Act_from_Welsaria extends Activity implements OnClickListener {
	    /**
	     * Created in onCreate and held only between onResume and onPause.
	     */
	    PowerManager.WakeLock mWakeLock;
		/**
		 * When true, onPause stops the global music; onPause sets it back to true afterwards, so
		 * clearing it spares only the next pause.
		 */
		private boolean stopmusiconpause=true;
		
		
		Handler mHandler=null;
	   
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {

	        super.onCreate(savedInstanceState);
	        
	        Runtime r= Runtime.getRuntime();
	        r.gc();
	        
	       this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        
	        
	        // Android requires requestWindowFeature before setContentView, so this call must keep
	        // its place ahead of the layout.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        
	        setContentView(R.layout.fromfadosoft_layout);
	 	   
	        // SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, while held; the package
	        // name serves as the lock's tag.
	        PowerManager pm=(PowerManager) getSystemService( POWER_SERVICE);
	        mWakeLock =pm.newWakeLock(
	            PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getPackage().getName());
	        // All banner buttons share this activity as their listener, and onClick tells them
	        // apart by view id.
	        Button button = (Button) findViewById(R.id.gf_banner);
	        button.setOnClickListener(this);
	        Button button1 = (Button) findViewById(R.id.ffyl_banner);
	        button1.setOnClickListener(this);
	          Button button2 = (Button) findViewById(R.id.gf_banner);
	        button2.setOnClickListener(this);
	       Button button3= (Button) findViewById(R.id.dlpbanner);
	        button3.setOnClickListener(this); 
	        Button button4 = (Button) findViewById(R.id.sf_banner); 
	        button4.setOnClickListener(this);
	        r.gc();
	    }

	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	    	
	    	 // Only the first Back event (repeat count 0) is handled, so holding the key does not
	    	 // launch the main screen again and again.
	    	 if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
	    		 // finish only marks the activity for closing, so the code below still runs and
	    		 // starts the main screen.
	    		 finish();
	    		 Runtime r= Runtime.getRuntime();
	    		 r.gc();  
	    		 
	    		  Intent myIntent = new Intent(this, Act_MainScreen.class);
	    		    startActivity(myIntent);
	    		 r.gc();
	    		 return true;
	    	    }
	    	 
	    	
	    	return super.onKeyDown(keyCode, event);
	    	 
	    }
	    
		@Override
		public void onClick(View v) {
			
			// One ACTION_VIEW intent is built up front and gets its data URI only in the branch
			// matching the tapped id; an id matching no branch starts nothing and leaves the
			// activity open.
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			Runtime r= Runtime.getRuntime();
			r.gc(); 
			
			 // The sound plays on every tap, before the id is checked.
			 GameSounds.globalGameSounds.Smallfart();
	    	    
		if (v.getId()==R.id.gf_banner)
		{
			myIntent.setData(Uri.parse("market://details?id=com.example.game.gravityfights"));
			
	    	startActivity(myIntent);

	    	  finish();
	    	  r.gc(); 
	    	  return;
	    	  
		}
		
		if (v.getId()==R.id.dlpbanner)
		{
			myIntent.setData(Uri.parse("market://details?id=com.example.game.jjjfree"));
			
	    	startActivity(myIntent);

	    	  finish();
	    	  r.gc(); 
	    	  return;
	    	  
		}
		
		
		if (v.getId()==R.id.sf_banner)
		{
			myIntent.setData(Uri.parse("market://details?id=com.example.game.santafartsfull"));
			
	    	startActivity(myIntent);

	    	  finish();
	    	  r.gc(); 
	    	  return;
	    	  
		}
		
		
		if (v.getId()==R.id.ffyl_banner)
		{
			myIntent.setData(Uri.parse("market://details?id=com.example.game.protfull"));
			
	    	startActivity(myIntent);

	    	  finish();
	    	  r.gc(); 
	    	  return;
	    	  
		}
		
	}

		
		 @Override
		    protected void onPause() {
		        super.onPause();
		         
		         // Releases the lock taken in onResume.
		         this.mWakeLock.release();
		         
		         // Saves the shared level info so it is stored while the activity is hidden.
		         LevelInfo li = GameStatus.globalGameStatus.mLvlInfo;
					li.save(this);
					
					// Skips the music step when the sound manager is null; otherwise music stops
					// only if stopmusiconpause is set.
					if (GameSounds.globalGameSounds != null)
					if (this.stopmusiconpause)
					{
					 GameSounds.globalGameSounds.StopMusic();
					}
					// Reset so the next pause stops the music again by default.
					this.stopmusiconpause=true;
		       
		    }
			
		    @Override
		    protected void onResume() {
		        super.onResume();
		    	 mWakeLock.acquire();
		       
		    	 LevelInfo li = GameStatus.globalGameStatus.mLvlInfo;
					// Reloads the shared level info each time the activity returns to the
					// foreground.
					li.load(this);
		       
		    }
}
