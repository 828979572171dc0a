/*
 * Runs a game session full screen in landscape, with a GameView built in code as the whole
 * content. A dim wake lock keeps the screen on while the activity is resumed. Lifecycle events
 * drive the shared GameStatus: init on resume, pause on pause, and saving and restoring through
 * its bundle methods. The Exit menu item and the back key both pause the game, finish this
 * activity and open Act_MainScreen. They then drop the view reference so that later presses fall
 * through.
 */
package com.welsaria.game.prot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

/*
    THE GAME ACTIVITY
    
    Hosts the GameView and handles the game's lifecycle, options menu and back key.
*/


public class Act_Game extends Activity {



    /**
     * Distinct ids for the three options-menu items, matched by the switch in
     * onOptionsItemSelected.
     */
    private static final int MENU_PAUSE = Menu.FIRST;
    private static final int MENU_RESUME = Menu.FIRST + 1;
    private static final int MENU_STOP = Menu.FIRST + 2;
    /**
     * Set in onCreate and set to null once Exit or back has started leaving; a null value means
     * the activity is already on its way out.
     */
    private GameView mGameView;
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so each acquire is paired
     * with one release while the activity is visible.
     */
    PowerManager.WakeLock mWakeLock;
    




    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Log.w(getClass().getName(), "onCreate - bundle is null");
        } else {
            Log.w(getClass().getName(), "onCreate");
        }
        super.onCreate(savedInstanceState);



        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mGameView = new GameView(this, null);

        setContentView(mGameView);

        mGameView.requestFocus();
        mGameView.setFocusableInTouchMode(true);


        mGameView.mMainActivity = this;

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);    
        // A dim wake lock keeps the screen on without holding it at full brightness.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "GravityFights");

        // The bundle is passed to onRestoreInstanceState here, so the saved game state is loaded
        // before onResume runs.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

    }

    


    @Override
    public void onResume() {
        super.onResume();
        Log.w(getClass().getName(), "onResume");
        mWakeLock.acquire();
        // Falls back to looking the view up by id when the field is null, and links it to this
        // activity again.
        if (mGameView == null) {
            mGameView = (GameView) findViewById(R.id.gameview);
            mGameView.mMainActivity = this;
        }




        // Each resume, including one after a restore, puts the shared status back into the init
        // state.
        GameStatus.globalGameStatus.setState(GameStatus.STATE_INIT);
    }

    
    


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runtime r = Runtime.getRuntime();
        r.gc();

        mWakeLock = null;


    }

    

    /**
     * Ends the game: with dofinish false it first opens Act_MainScreen, with true it skips that;
     * in both cases this activity is finished.
     */
    public void Term(boolean dofinish) {

        Log.w(getClass().getName(), "Ending. Requesting summary screen.");
        Runtime r = Runtime.getRuntime();
        r.gc();

        if (!dofinish){
            Intent myIntent = new Intent(this, Act_MainScreen.class);
            startActivity(myIntent);
        }

        r.gc();
        finish();
    
    }

    


    @Override
    public void onPause() {
        super.onPause();

        Log.w(getClass().getName(), "onPause");
        mWakeLock.release();



        // Sound is cut here so thrust and music don't keep playing while the game is not visible.
        GameSounds.globalGameSounds.Thrust(false);
        GameSounds.globalGameSounds.StopMusic();



        // Skipped after Exit or back, which already set the pause state and nulled the view.
        if (mGameView != null) {
            GameStatus.globalGameStatus.setState(GameStatus.STATE_PAUSE);
        }



    }




    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            Log.w(getClass().getName(), "onSaveInstanceState - bundle is null");
        } else {
            Log.w(getClass().getName(), "onSaveInstanceState");
        }
        super.onSaveInstanceState(outState);
        // Game state goes into the same bundle the framework saves, to be read back by
        // restoreState.
        GameStatus.globalGameStatus.saveState(outState);
        
    }





    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        if (inState == null) {
            Log.w(getClass().getName(), "onRestoreInstanceState - bundle is null");
        } else {
            Log.w(getClass().getName(), "onRestoreInstanceState");
        }
        super.onRestoreInstanceState(inState);
        if (inState != null) {
            // With no shared status there is nothing to restore into, so the game ends and the
            // main screen opens, which creates a new status.
            if (GameStatus.globalGameStatus != null)
                GameStatus.globalGameStatus.restoreState(inState);
            else 
                this.Term(false);
        }
    }





    /* Creates the menu items */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_STOP, 0, "Exit");
        menu.add(0, MENU_PAUSE, 0, "Pause");
        menu.add(0, MENU_RESUME, 0, "Resume");
        return true;
    }

    /* Handles item selections */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_PAUSE:
                GameStatus.globalGameStatus.pause();
                return true;

            case MENU_RESUME:
                GameStatus.globalGameStatus.unpause();
                return true;

            case MENU_STOP:
                // A second Exit, after the view was dropped, finds the activity already finishing.
                if (mGameView == null) return true;
                // Puts the status into pause first, the same step the back key takes.
                GameStatus.globalGameStatus.setState(GameStatus.STATE_PAUSE);
                finish();
                Runtime r = Runtime.getRuntime();
                r.gc();
                // Holds the surface holder's monitor while starting the main screen, so code
                // synchronized on that holder waits until the switch is issued.
                synchronized (mGameView.mSurfaceHolder) {
                    Intent myIntent = new Intent(this, Act_MainScreen.class);
                    startActivity(myIntent);

                    r.gc();
                }
                // Marks the activity as leaving; onPause and a repeated Exit or back check this
                // field.
                mGameView = null;                
                return true;

            
        }

        return false;
    }






    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        
 
        // Only the first back event is handled here. Repeats from a held key, and a back press
        // after the view was dropped, go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (mGameView != null)) {
        
            // Same steps as the Exit menu item, except that finish is called inside the lock.
            GameStatus.globalGameStatus.setState(GameStatus.STATE_PAUSE);
            
            synchronized (mGameView.mSurfaceHolder) {
                finish();
                Runtime r = Runtime.getRuntime();
                r.gc();

                Intent myIntent = new Intent(this, Act_MainScreen.class);
                startActivity(myIntent);
            
                r.gc();
            }
            mGameView = null;
            handled = true;

        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
