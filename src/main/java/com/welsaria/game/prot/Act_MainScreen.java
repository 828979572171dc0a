/*
 * Shows the title screen and wires its buttons to onClick. The layout, free or full, is chosen
 * from the app name, and a banner ad is loaded when the layout has an ad view. The process-wide
 * GameStatus, GameSounds and GameGraph objects are created here if absent, so the later screens
 * can use them. Intro music starts on resume and stops on pause, unless the user is moving to
 * another screen, which stopmusiconpause tracks. Each time the window gains focus, the button
 * animations restart and the score is reset.
 */
package com.welsaria.game.prot;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/*
    THE MAIN ACTIVITY
    
    The main activity. It lets the user start the game or toggle the sound.
*/


public class Act_MainScreen extends Activity implements android.view.View.OnClickListener {



    static final String gameID = "GAME_ID_PLACEHOLDER";
    static final String gameKey =  "GAME_KEY_PLACEHOLDER";
    static final String gameSecret =  "GAME_SECRET_PLACEHOLDER";
    static final String gameName =  "Fart For Your Life";


    




    /**
     * Null when the chosen layout has no ad view; onCreate then skips the ad request.
     */
    private com.google.android.gms.ads.AdView mAdView;    
    

    
    protected void onCreate(Bundle savedInstanceState) {

        // Loaded before the buttons are set up, since each of them gets this typeface.
        myFont = Typeface.createFromAsset( getAssets(), "badankadonk.ttf" );


        
        if (savedInstanceState == null) {
            Log.w(getClass().getName(), "onCreate - bundle is null");
        } else {
            Log.w(getClass().getName(), "onCreate");
        }
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        



        // The app name decides the layout: a name containing FREE gets mainscreen_layout_free, any
        // other name gets mainscreen_layout.
        if (getResources().getString(R.string.app_name).contains("FREE")) {
            setContentView(R.layout.mainscreen_layout_free);
        } else {
            setContentView(R.layout.mainscreen_layout);
        }

            
        mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);

        if (mAdView != null) {
            // The emulator and one listed device are registered as test devices, so they receive
            // test ads.
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(com.google.android.gms.ads.AdRequest.DEVICE_ID_EMULATOR)       // All emulators
                .addTestDevice("TEST_DEVICE_ID")                // An example device ID
                .build();
            mAdView.loadAd(adRequest);
        }

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Each button found here must exist in both layouts, since the findViewById result is used
        // without a null check.
        Button imgbut_start = (Button) this.findViewById(R.id.ImgBut_Start);
        imgbut_start.setBackgroundResource(R.drawable.nuvolettaback);
        imgbut_start.setVisibility(View.VISIBLE);
        imgbut_start.setTypeface( myFont );
        imgbut_start.setOnClickListener(this);



        Button imgbut_scores = (Button) this.findViewById(R.id.ImgBut_Scores);
        imgbut_scores.setBackgroundResource(R.drawable.nuvolettaback);
        imgbut_scores.setTypeface( myFont );
        imgbut_scores.setOnClickListener(this);

        Button imgbut_sound = (Button) this.findViewById(R.id.ImgBut_Sound);
        imgbut_sound.setTypeface( myFont );
        imgbut_sound.setOnClickListener(this);

        
        Button imgbut_fromfadosoft = (Button) this.findViewById(R.id.ImgBut_fromWelsaria);
        imgbut_fromfadosoft.setBackgroundResource(R.drawable.fromfadosoftback);
        imgbut_fromfadosoft.setVisibility(View.VISIBLE);
        imgbut_fromfadosoft.setTypeface( myFont );
        imgbut_fromfadosoft.setOnClickListener(this);

        
        Runtime r = Runtime.getRuntime();
        r.gc();  

        // The shared objects are created only when absent, so returning to this screen reuses the
        // existing status, sounds and graphics.
        if (GameStatus.globalGameStatus == null) {
            GameStatus.globalGameStatus = new GameStatus();
        }

        // The vibrator is fetched on every create, replacing the one held by an existing status.
        GameStatus.globalGameStatus.myVib = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE );

        if (GameSounds.globalGameSounds == null) {
            // Given the application context rather than this activity, which finishes when the
            // user moves on.
            GameSounds.globalGameSounds = new GameSounds(this.getApplicationContext());
        }

        if (GameGraph.globalGameGraph == null) {
            GameGraph.globalGameGraph = new GameGraph(this.getApplicationContext());
        }



    }


    /**
     * False only between choosing another screen and the next onPause, so music keeps playing
     * across that switch.
     */
    private boolean stopmusiconpause = true;




    /**
     * Branches on the clicked view's id; any id without a branch only triggers the collection
     * below.
     */
    public void onClick(View v) {



        Runtime r = Runtime.getRuntime();
        r.gc();  


        if (v.getId() == R.id.ImgBut_Sound) {

            // Sound toggles music and effects together: both flags go on or both go off, and the
            // music is started or stopped to match.
            if (GameSounds.globalGameSounds.mPlayMusic == false) {
                GameSounds.globalGameSounds.mPlayMusic = true;
                GameSounds.globalGameSounds.mPlayFX = true;
                GameSounds.globalGameSounds.StartIntroMusic();
            }
            else {
                GameSounds.globalGameSounds.mPlayMusic = false;
                GameSounds.globalGameSounds.mPlayFX = false;
                GameSounds.globalGameSounds.StopMusic();
            }

            Button imgbut = (Button) this.findViewById(R.id.ImgBut_Sound);

            // While music plays the button shows the soundoff image, otherwise soundon;
            // onWindowFocusChanged repeats this choice.
            if (GameSounds.globalGameSounds.mPlayMusic )
                imgbut.setBackgroundResource(R.drawable.soundoff);
            else
                imgbut.setBackgroundResource(R.drawable.soundon);
           


        }
        else
        if (v.getId() == R.id.ImgBut_Start) {

            r.gc();

            // Cleared before starting the next screen, because finishing this one triggers
            // onPause, which would otherwise stop the music.
            stopmusiconpause = false;            
            Intent myIntent = new Intent(this, Act_SchemaselScreen.class);
            startActivity(myIntent);

            // This screen finishes after starting the next one, so it isn't kept behind it.
            this.finish();

            r.gc();

            
        }
        else
        if (v.getId() == R.id.ImgBut_fromWelsaria) {
            r.gc();

            stopmusiconpause = false;            
            Intent myIntent = new Intent(this, Act_from_Welsaria.class);
            startActivity(myIntent);

            this.finish();

            r.gc();            
        }
    }



    Typeface myFont = null;
    
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);




        if (hasFocus) 
        Log.w(getClass().getName(), "onWindowFocusChanged - getting focus");
        else 
        Log.w(getClass().getName(), "onWindowFocusChanged - losing focus");

        
        Runtime r = Runtime.getRuntime();
        r.gc();


        if (hasFocus) {

            Button imgbut = (Button) this.findViewById(R.id.ImgBut_fromWelsaria);
            imgbut.setBackgroundResource(R.drawable.fromfadosoftback);

            // Assumes the background resource is a state list whose current state is an
            // AnimationDrawable; any other drawable makes these casts throw.
            AnimationDrawable mdraw = (AnimationDrawable) ((StateListDrawable) imgbut.getBackground()).getCurrent();
            mdraw.start();
        
        
            imgbut = (Button) this.findViewById(R.id.ImgBut_Start);
            imgbut.setBackgroundResource(R.drawable.nuvolettaback);

            mdraw = (AnimationDrawable) ((StateListDrawable) imgbut.getBackground()).getCurrent();
            mdraw.start();



            imgbut = (Button) this.findViewById(R.id.ImgBut_Scores);
            imgbut.setBackgroundResource(R.drawable.nuvolettaback);

            mdraw = (AnimationDrawable) ((StateListDrawable) imgbut.getBackground()).getCurrent();
            mdraw.start();



            imgbut = (Button) this.findViewById(R.id.ImgBut_Sound);
                
            if (GameSounds.globalGameSounds.mPlayMusic )
                imgbut.setBackgroundResource(R.drawable.soundoff);
            else
                imgbut.setBackgroundResource(R.drawable.soundon);
           





            // Each focus gain resets the shared score to zero, for example when this screen opens
            // again after a game ends.
            GameStatus.globalGameStatus.mScore = 0;



            r.gc();

        }
        else
            r.gc();


    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    

    protected void onPause() {
        super.onPause();

        // Music stops on pause only when the user is not moving to another screen; the flag is
        // then reset for the next pause.
        if (GameSounds.globalGameSounds != null && stopmusiconpause)
            GameSounds.globalGameSounds.StopMusic();

        stopmusiconpause = true;
      
    }
    
    protected void onResume() {
        super.onResume();


        // Intro music is started on every resume, including the first one after onCreate.
        if (GameSounds.globalGameSounds != null)
            GameSounds.globalGameSounds.StartIntroMusic();
        
    }

}
