/*
 * Holds the player's progress and the round clock, reached through the static globalGameStatus.
 * doStartGame clears the entity lists, loads the level through GameGraph, works out the time
 * budget from the level width and current speed, and moves to STATE_READY. Animate is then called
 * with nanosecond timestamps, as its divisions by 1e9 show. It drains the clock while running,
 * turns leftover time into points in STATE_PREWIN, and feeds pending points into mScore in steps.
 * SchemaWin raises the speed for the next level and saves level progress, while saveState and
 * restoreState carry group, level and score through a Bundle.
 */
package com.welsaria.game.prot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import javax.microedition.khronos.opengles.GL11;

public class GameStatus {

	/**
	 * constants
	 */
	public final static String KEY_RES_ID="DefaultResid";
	public final static String KEY_X="X";
	public final static String KEY_Y="Y";
	public final static String KEY_CLASSNAME="Classname";
	public final static String KEY_SCORE="Score";
	public final static String KEY_LIVES="Lives";
	public final static String KEY_LEVEL="Level";
	public final static String KEY_LVLGROUP="lvlGroup";
	public final static String KEY_NENTS="Nents";
	
	//define forces
	static public final float JUMP_DOWN_ACCEL_SEC=3000;
	static public final float BIGJUMP_DOWN_ACCEL_SEC=2000;
	
	static public final int JUMP_SPEED_MAX_UP=1200;
	static public final int BIGJUMP_SPEED_MAX_UP=1200;
	
	

	//define the physical guys behaviors
	static public final float PHYS_DOWN1_ACCEL_SEC=500;
	static public final float PHYS_DOWN2_ACCEL_SEC=900;
	static public final float PHYS_FIRE1_ACCEL_SEC=1200;
	static public final float PHYS_FIRE2_ACCEL_SEC=1800;
	static public final int PHYS_SPEED_MAX=500;
	static public final int PHYS_SPEED_MAX_NEWLVL_INCREMENT=50;
	static public final int PHYS_SPEED_MAX_UP=200;
	static public final int PHYS_SPEED_MAX_UP2=100;
	public int mCurrentMaxSpeed=PHYS_SPEED_MAX_UP2;
	public int mCurrentAddedSpeed=0;
	
	
	
	//define all the possible game states : lose, pause, ready, running, win
	static public final int STATE_LOSE=1;
	static public final int STATE_PAUSE=2;
	static public final int STATE_READY=3;
	static public final int STATE_RUNNING=4;
	static public final int STATE_WIN=5;
	static public final int STATE_PREWIN=6;
	static public final int STATE_INIT=7;
	
	//vibrator (if we are on a phone)
	public Vibrator myVib=null;
	
	
	
	/**
	 * only public variables
	 */
	public int mScore=0;
	public int mScoreToGet=0;	
	public LevelInfo mLvlInfo=new LevelInfo();
	public int mLives=3;
	public int mLevel=1;
	public String mLevelGroup="Easy";	
	public boolean mHurryUpShown=false;
	public int mSchemaWidth=10000;//in pixel
	
	/**
	 * singleton stuff
	 */	
	public static GameStatus globalGameStatus;
	
	/**
	 * state and timing variables
	 */
	private long mLastScoreUpdate=0;
	/** default value 0*/
	public int mMode;
	/** default value 0*/
	public long mModeLastChange;	
	/** default value 0*/
	public float mTimeLeft;
	public float mTimeLeftRatio;
	public float mMaxTime;
	public long mLastLevelTime;
	
	
	
	/**
	 * Work happens at most once per 100 ms (1e8 ns), and mLastScoreUpdate only advances inside
	 * that branch, so shorter gaps build up across calls until the threshold is crossed.
	 */
	public void Animate(long timenow,float elapsed){
		
		GameGraph gg=GameGraph.globalGameGraph;
		
		//1. check if we need to update the score
		//score is updated every 1/10 second
		if (timenow-mLastScoreUpdate>100000000){
			if(mMode==STATE_RUNNING){
				// The clock falls by the real seconds since the last update; a 150,000,000 ns gap
				// removes 0.15 s. Nothing clamps it, so mTimeLeft and the ratio can go below zero.
				mTimeLeft-=(timenow-mLastScoreUpdate)/1000000000.0f;
				mTimeLeftRatio=mTimeLeft/mMaxTime;
			}
			//remaining time is converted into score
			if(mMode==STATE_PREWIN && mTimeLeft>0){
				
			
				// Each tick turns half a second into 100 points; the last fraction pays 200 points
				// per second, so 0.3 s left gives 60.
				if (mTimeLeft>0.5){
					mTimeLeft=(float)(mTimeLeft-0.5);
					mScoreToGet+=100;
				}else{
					mScoreToGet+=200*mTimeLeft;
					mTimeLeft=0;
				}

			}
			if(mScoreToGet>0){
				// The gap division is integer long division, so it is 0 for any gap under one
				// second and q then comes only from the floor of 37. A gap of a second or more
				// takes all pending points at once. With 250 pending, six ticks add 37 each,
				// leaving 28.
				int q=(int) Math.min(mScoreToGet, (timenow-mLastScoreUpdate)/1000000000*mScoreToGet);
				if(q<37)q=37;
				mScoreToGet-=q;
				//we also add all the values less than 10
				if(mScoreToGet<10){ 
					// This also absorbs a negative remainder when the 37 floor overshot: with 28
					// pending, q=37 leaves -9, and q becomes 28, so the total added is exact.
					q+=mScoreToGet;
					mScoreToGet=0;
				}
				mScore+=q;			
				gg.PrepareStatusBar();
				
			}
			mLastScoreUpdate=timenow;			
		}
		
	}
	
	//new game
	public void newGame(String lvlGroup,int level){
		mLives=3;
		mLevelGroup=lvlGroup;
		mLevel=level;
		mScore=0;
		mScoreToGet=0;
		// Speed restarts from the group's base with no bonus; the clock is not set here but in
		// doStartGame.
		mCurrentMaxSpeed=mLvlInfo.getBaseSpeed(mLevelGroup);
		mCurrentAddedSpeed=0;
	}
	
	//load status
	public synchronized void restoreState(Bundle savedState){
		mLevelGroup=savedState.getString(KEY_LVLGROUP);
		mLevel=savedState.getInt(KEY_LEVEL);
		mScore=savedState.getInt(KEY_SCORE);		
	}
			
	//save status
	public Bundle  saveState( Bundle map){	
	    if (map != null) {
    		// Besides filling the Bundle, this records the current level as the group's next level
    		// and raises, never lowers, its allowed level count. A null map skips this and null is
    		// returned.
    		LevelInfo.LevelGroupInfo li=mLvlInfo.lvlGroupHash.get(mLevelGroup);
    		if (li!=null){
    			li.mNextLevel=mLevel;
    			li.mAllowedLevels=Math.max(li.mAllowedLevels, mLevel);
    			mLvlInfo.lvlGroupHash.put(mLevelGroup, li);
    		}
    		map.putString(KEY_LVLGROUP, mLevelGroup);
    		map.putInt(KEY_LEVEL, mLevel);
    		map.putInt(KEY_SCORE, mScore);
        } 
	    return map;
	}
	
	public boolean SchemaWin(){
    	boolean retval=false;
    	Log.i("Schemawin","SchemaWin");
    	Context c = GameGraph.globalGameGraph.mContext;
		if (mLvlInfo.newLevelReached(this)){
			// Each win adds 50 to the bonus. In builds whose app_name contains "FREE", a separate
			// activity is started in a new task and true is returned.
			mCurrentAddedSpeed+=PHYS_SPEED_MAX_NEWLVL_INCREMENT;			
			if (c.getResources().getString(R.string.app_name).contains("FREE")){
			try { 
			     Intent myIntent = new Intent(); 
			     myIntent.setClass(c,Act_from_Welsaria.class);
			     myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			     myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			     c.getApplicationContext().startActivity(myIntent); 	 
			     retval=true;
			}catch (Exception e) {
					e.printStackTrace();
			}
			}
		}
		// With a base speed of 500 after two wins, the max speed becomes 600, or 800 in FREE
		// builds where the bonus counts triple.
		if (c.getResources().getString(R.string.app_name).contains("FREE"))
			mCurrentMaxSpeed=mLvlInfo.getBaseSpeed(mLevelGroup)+mCurrentAddedSpeed*3;
		else
			mCurrentMaxSpeed=mLvlInfo.getBaseSpeed(mLevelGroup)+mCurrentAddedSpeed;
		mLvlInfo.save(GameGraph.globalGameGraph.mContext);
		return retval;	
	}
	
	private void ReqTextUpdate(CharSequence str,CharSequence message){
		
	}
	
	public void setState(int mode) {
		setState(mode,false,null);
    }
    /**
     * Reads and writes the mode through globalGameStatus rather than this. A request for the
     * current mode is ignored unless force is true.
     */
    public void setState(int mode, boolean force, CharSequence message) {
    	GameStatus gs=globalGameStatus;
        if (gs.mMode != mode || force == true) {
            switch (mode) {
            case STATE_READY:
            	ReqTextUpdate("Ready",message);
                break;
                
            case STATE_LOSE:
            	ReqTextUpdate("Lose",message);
                break;
                
            case STATE_WIN:
            	ReqTextUpdate("Win",message);
                break;

            case STATE_PAUSE:
            	ReqTextUpdate("Pause",message);
                break;
                
            case STATE_PREWIN:
                LevelInfo.LevelGroupInfo lgi=  globalGameStatus.mLvlInfo.lvlGroupHash.get(gs.mLevelGroup);
                // The final message entity is added only when the current level equals the group's
                // available level count.
                if (mLevel==lgi.mAvailableLevels){
                	//last level of the group: show the final message
                	GameGraph gg=GameGraph.globalGameGraph;
                	gg.GameEnts2.add(new GameEnt_Message(gg.mMsgCoolTex));
                }
                break;
            default:
            	ReqTextUpdate("",message);
            }
            
            gs.mMode = mode;
            // Wall-clock milliseconds, unlike the nanosecond timestamps Animate receives.
            gs.mModeLastChange=System.currentTimeMillis();
        }
    }
	
	public void doStartGame(Context ctx, GL11 gl) {
		//need to load things
		GameGraph gg=GameGraph.globalGameGraph;
		
		gg.GameEnts.clear();
		gg.GameEnts2.clear();
		
		gg.mCanvasXcoord=0;
		// Clean Memory
        Runtime r = Runtime.getRuntime();
        r.gc();
        
        // Provisional values; the real budget is set below after the level resources are loaded.
        mTimeLeft=10;
        mMaxTime=10;
        mTimeLeftRatio=1;
        
        
        //resources
        gg.loadSchemaResources(mLevelGroup,mLevel, ctx,gl);
        mHurryUpShown=false;
        // The terms are integer divisions before the float conversion. A width of 10000, speed 500
        // and no bonus give 20+2+6-0 = 28 s, and each 50 of bonus takes one second off.
        float t=globalGameStatus.mSchemaWidth/globalGameStatus.mCurrentMaxSpeed + 2+ globalGameStatus.mSchemaWidth/1500 - mCurrentAddedSpeed/PHYS_SPEED_MAX_NEWLVL_INCREMENT;
        Log.i("doStartGame","Width: "+Integer.toString(mSchemaWidth)+"MaxSpeed: "+Integer.toString(mCurrentMaxSpeed)+"Maxtime: "+Float.toString(t));
        globalGameStatus.mTimeLeft=t;
    	globalGameStatus.mMaxTime=t;
    	
        //restoring permanent objects
        gg.mEnt_Picchio=new GameEnt_Picchio();
        
         // Clean Memory
        r.gc();
                       
		// Without force, the mode change time is not refreshed if the mode is already READY.
		setState(STATE_READY);
	}    
	
	/**
	 * Resuming goes to READY, not straight back to RUNNING.
	 */
	public void unpause(){
		//Start again
		setState(STATE_READY);
	}
	
	public void pause(){
    	if (mMode==STATE_RUNNING)
    		setState(STATE_PAUSE);
	}

    
}
