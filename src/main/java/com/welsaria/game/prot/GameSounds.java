/*
 * Holds the game's audio: short effects in a two-stream SoundPool, plus five MediaPlayer music
 * slots. One of those slots, the level slot, is filled later from a file or an app resource. Init
 * loads the effects and four fixed tracks, and switches music and effects off unless the ringer is
 * in normal mode. Choosing a track sets the current slot index; setMusicVolumes then starts that
 * slot and pauses, rewinds and mutes all the others. Other classes reach the object through the
 * static globalGameSounds field, which Term clears after releasing everything.
 */
package com.welsaria.game.prot;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class GameSounds {
	private MediaPlayer[] mMusics=new MediaPlayer[5];
	/**
	 * Indexes into mMusics; StopMusic uses -1 to select no slot.
	 */
	private static final int  MUSICS_BONUSMUSICIDX=0,MUSICS_LOOSEMUSICIDX=1,MUSICS_WINMUSICIDX=2,MUSICS_INTROMUSICIDX=3,MUSICS_SCHEMAMUSICIDX=4;
	private static final int MUSICS_COUNT=5;
	
	public boolean mPlayMusic=true,mPlayFX=true;
	/**
	 * The slot setMusicVolumes keeps playing; it is 0, the bonus slot, until a track is chosen.
	 */
	private int mCurrentMusicIdx;
	
	private int mCurrentFartKind =0;
	/**
	 * Stream ID of the looping thrust sound; 0 means none is playing, which Thrust relies on.
	 */
	private int mStr_Scorreggia;
	private int[] mId_Scorreggia = new int[4] ;
	private int mId_EatableSweep;
	private int mId_Bump; 
	private int mId_Walk;
	private int mId_Gulp; 
	private int mId_GulpLemon;
	private int mId_GulpBonus; 
	private int mId_Smallfart1;
	private int mId_Smallfart2;
	
	private Context mContext;
	/**
	 * At most two effect streams play at the same time.
	 */
	private SoundPool mPool =new SoundPool(2,AudioManager.STREAM_MUSIC,0);
	
	
	
	// Static instance of the process sound data, Singleton
	public static GameSounds globalGameSounds=null;
	
	public GameSounds(Context ctx) {
		for (int i=0;i<MUSICS_COUNT;i++)
			mMusics[i]=null;
		Init(ctx);
	}

	public void setMusicVolumes(float vol) {
		for (int i=0;i<MUSICS_COUNT;i++) {
			// Only the selected slot plays, and only while music is enabled; every other slot is
			// silenced.
			if (mPlayMusic && i==mCurrentMusicIdx) {
				if (mMusics[i]!= null) {
					if (!mMusics[i].isPlaying()) mMusics[i].start();
					mMusics[i].setVolume(vol, vol); // Reset volume
				}
			}
			else { 
				if (mMusics[i]!=null) {
					try {
						if (mMusics[i].isPlaying()) {
							// pause plus a rewind keeps the player startable, whereas stop would
							// need a new prepare before the next start.
							mMusics[i].pause(); // Stop and seek to start (like a stop)
							mMusics[i].seekTo(0);
						}
					} catch (Exception e) {
						mMusics[i].reset();
						e.printStackTrace();
					}
					mMusics[i].setVolume(0, 0);	// Set the volume to zero (needed?)
				}
			}
		}
	}
	
	
	
	public void setCurrentMusic(int idx) {
		mCurrentMusicIdx=idx;
		setMusicVolumes(1);
	}

	public void Init(Context ctx) {
		mContext=ctx;
		mId_Scorreggia[0]=-1;
		mId_Scorreggia[1]= mPool.load(ctx, R.raw.fiammoneloop,1);
		mId_Scorreggia[2]= mPool.load(ctx, R.raw.vestita3,1);
		mId_Scorreggia[3]= mPool.load(ctx, R.raw.atomica2,1);
		
		mId_EatableSweep=mPool.load(ctx, R.raw.solosweep, 1);
		mId_Gulp=mPool.load(ctx, R.raw.gulp, 1);
		mId_GulpBonus=mPool.load(ctx, R.raw.gulp2, 1);
		mId_GulpLemon=mPool.load(ctx, R.raw.gulp3, 1);
		mId_Smallfart1=mPool.load(ctx, R.raw.saltino1, 1);
		mId_Smallfart2=mPool.load(ctx, R.raw.saltino2, 1);
		mId_Walk=mPool.load(ctx, R.raw.pant, 1);
		mId_Bump=mPool.load(ctx, R.raw.sbattecontromuro, 1);
		
		// MediaPlayer.create returns null on failure, hence the null checks before setting
		// looping.
		mMusics[MUSICS_BONUSMUSICIDX]= MediaPlayer.create(mContext, R.raw.protbonus);
		try {
			if (mMusics[MUSICS_BONUSMUSICIDX]!=null)
				mMusics[MUSICS_BONUSMUSICIDX].setLooping(true);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		mMusics[MUSICS_LOOSEMUSICIDX]=MediaPlayer.create(mContext, R.raw.onhistrousers);
		try {
			if (mMusics[MUSICS_LOOSEMUSICIDX]!=null)
				mMusics[MUSICS_LOOSEMUSICIDX].setLooping(false);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		mMusics[MUSICS_WINMUSICIDX]=MediaPlayer.create(mContext, R.raw.schemavinto);
		try {
			if (mMusics[MUSICS_WINMUSICIDX]!=null)
				mMusics[MUSICS_WINMUSICIDX].setLooping(false);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		mMusics[MUSICS_INTROMUSICIDX]=MediaPlayer.create(mContext, R.raw.protbonusintro);
		try {
			if (mMusics[MUSICS_INTROMUSICIDX]!=null)
				mMusics[MUSICS_INTROMUSICIDX].setLooping(false);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// The level slot stays empty until setSchemaMusic fills it.
		mMusics[MUSICS_SCHEMAMUSICIDX]=null;
		
		AudioManager audio=(AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		// A silent or vibrate ringer disables both music and effects.
		mPlayMusic=  (audio.getRingerMode()==AudioManager.RINGER_MODE_NORMAL) ;
		mPlayFX=mPlayMusic;
	}

	/**
	 * Looks first for the prefix plus resname plus ".ogg" on storage, then for a raw resource of
	 * that name. Either way it replaces the level-slot player. If neither exists, the slot is left
	 * as it was.
	 */
	public void setSchemaMusic(String resname) {
		String fn = LevelInfo.GEN_PFX_SDCARD+resname+".ogg";
		if ( (new File(fn)).exists() ) {
			// First, try to load in from the SD card (only ogg for full compatibility)
			Log.i("StartMusic","Resource "+resname+" found in the sdcard.");
		    MediaPlayer inGameMusic = mMusics[MUSICS_SCHEMAMUSICIDX];

		    if (inGameMusic != null) {
				inGameMusic.stop();
		    	inGameMusic.release();
		    }
			mMusics[MUSICS_SCHEMAMUSICIDX]=new MediaPlayer();

		    inGameMusic=mMusics[MUSICS_SCHEMAMUSICIDX];
			if (inGameMusic.isPlaying()) inGameMusic.stop();
			// Errors are only printed. A player that fails to prepare is released and the slot
			// left empty, so no later start or stop meets it.
			mMusics[MUSICS_SCHEMAMUSICIDX]=null;
			try {
				inGameMusic.setDataSource(fn);
				inGameMusic.prepare();
				inGameMusic.setLooping(true);
				mMusics[MUSICS_SCHEMAMUSICIDX]=inGameMusic;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A player that failed to prepare is released here; the slot is still null from above.
			if (mMusics[MUSICS_SCHEMAMUSICIDX]==null) inGameMusic.release();

		}
		else {
			// Else try to read from the applications's resource 
			int id= LevelInfo.getRawResourceIdentifier(resname);
			// An id of 0 means no matching resource.
			if (id!=0) {
				Log.i("StartMusic","Resource "+resname+" found in the apk.");
				MediaPlayer inGameMusic = mMusics[MUSICS_SCHEMAMUSICIDX];
				if (inGameMusic != null) {
					inGameMusic.stop();
					inGameMusic.release();
				}
				mMusics[MUSICS_SCHEMAMUSICIDX]=null;
				// A null result leaves the slot empty.
				inGameMusic=MediaPlayer.create(mContext, id);
				if (inGameMusic!=null)
					inGameMusic.setLooping(true);
				mMusics[MUSICS_SCHEMAMUSICIDX]=inGameMusic;
			}
		}
	}
	
	/**
	 * After this the pool is null, so no effect or music method may be called.
	 */
	public void Term(boolean islastactivity) {
		mPool.release();
		mPool=null;
		mContext=null;
		globalGameSounds=null;
		
		for (int i=0;i<MUSICS_COUNT;i++) {
			MediaPlayer m= mMusics[i]; 
			if (m!=null) {
				m.stop();
				m.release();
			}
			mMusics[i]= null;
		}
		globalGameSounds=null;
	}
	
	
	/**
	 * -1 matches no slot, so every player is paused, rewound and muted.
	 */
	public void StopMusic() {
		setCurrentMusic(-1);
		setMusicVolumes(0);
	}
	
	public void StartSchemaMusic() {
		setCurrentMusic(MUSICS_SCHEMAMUSICIDX);
	}
	
	public void StartBonusMusic() {
		setCurrentMusic(MUSICS_BONUSMUSICIDX); 
	}
	
	public void StartWinMusic() {
		setCurrentMusic(MUSICS_WINMUSICIDX);
	}

	public void StartLoseMusic() {
		setCurrentMusic(MUSICS_LOOSEMUSICIDX); 
	}

	public void StartIntroMusic() {
		setCurrentMusic(MUSICS_INTROMUSICIDX); 
	}
	
	public void Thrust(boolean on) {
		Thrust(on,0);
	}
		
	/**
	 * Starts a looping thrust sound (loop -1) or stops it. A different kind first stops the
	 * current stream; the same kind already playing does nothing. For example, with kind 1
	 * playing, Thrust(true,2) stops it, zeroes the ID, then starts kind 2.
	 */
	public void Thrust(boolean on, int fartkind) {
		if (mPlayFX ) {
			if (on) {
				if (fartkind!=mCurrentFartKind) {
					Thrust(false,0); // stop current sound
				}
				if (mStr_Scorreggia==0) 
				{ 
					mCurrentFartKind =fartkind; mStr_Scorreggia=mPool.play(mId_Scorreggia[fartkind], 1, 1, 1, -1, 1.0f);
				}
			} else { 
				if (mStr_Scorreggia!=0) mPool.stop(mStr_Scorreggia);
				mStr_Scorreggia=0; 
			}
		}
	}
	
	public void Sweep() {
		if (mPlayFX) {
			// Plays once at 0.3 volume.
			mPool.play(mId_EatableSweep,0.3f,0.3f,1,0,1.0f);
		}
	}
	
	public void Gulp() {
		if (mPlayFX) {
			mPool.play(mId_Gulp,1,1,1,0,1.0f);
		}
	}

	public void GulpBonus() {
		if (mPlayFX) {
			mPool.play(mId_GulpBonus,1,1,1,0,1.0f);
		}
	}

	public void GulpLemon() {
		if (mPlayFX) {
			mPool.play(mId_GulpLemon,1,1,1,0,1.0f);
		}
	}

	public void Smallfart() {
		if (mPlayFX) {
			// Picks one of the two sounds with even odds.
			if (Math.random() > 0.5)
			{
				mPool.play(mId_Smallfart1,1,1,1,0,1.0f);
			} else
			{
				mPool.play(mId_Smallfart2,1,1,1,0,1.0f);
			}
		}
	}

	public void Walk() {
		if (mPlayFX) {
			// Plays once at half volume.
			mPool.play(mId_Walk,0.5f,0.5f,1,0,1.0f);
		}
	}

	public void Bump() {
		if (mPlayFX) {
			mPool.play(mId_Bump,1,1,1,0,1.0f);
		}
	}

}
