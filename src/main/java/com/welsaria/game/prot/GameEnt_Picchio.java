package com.welsaria.game.prot;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.opengles.GL11;

/**
 * Player entity. Each frame it applies gravity and fart thrust, picks a sprite frame for the
 * current mode, and drives the matching fart animator.
 */
public class GameEnt_Picchio extends GameEntity {
	
	public boolean mEngineThrusting = false;
	public int mFartKind=0;                         // Fart type Norm/Burn/Dirty/....
	public float mFartFuel=0.0f;
	public static final float FART_FUEL_USAGE = 0.15f;
	public int mEating = 0;                      // Stages of eating: 0=nothing, 1=begin, 2=keep, 3=end
	public long mEnemyHitTime=0;                 // nanoseconds when hit by enemy (needs invincibility time)
	public long mStartFartTime=0;                // nanoseconds when last fart started being emitted
	public static final long HIT_STATE_DURATION = 500000000L; // 500ms
	public static final int SMALLFART_DURATION = 800000000;
	private int mAnimDirection = 1;
	/**
	 * Held for the whole of Animate. Other entities lock it before they read Picchio's position or
	 * call GulpBonusFart.
	 */
	public ReentrantLock mtx = new ReentrantLock();
	
	// Fart animators
	GameEnt_Fart mFart = new GameEnt_Fart(GameGraph.globalGameGraph.mFartNormTex);
	GameEnt_Fart mFartBurn = new GameEnt_Fart(GameGraph.globalGameGraph.mFartBurnTex);
	GameEnt_FartDirty mFartDirty = new GameEnt_FartDirty();
	GameEnt_Fart mFartRadio = new GameEnt_Fart(GameGraph.globalGameGraph.mFartRadioTex);
	
	public GameEnt_Picchio() {
		super(GameGraph.globalGameGraph.mPicchioTex);
		
		// Set initial picchio vars
    	SetCenterXY(100,100);
    	mvY=0;  // start immobile
    	mvX=0;
		mVisible = true;
	}

	// The animator
	public void Animate(long timenow, float elapsed, float Xmax, float Ymax) {

		this.mtx.lock();
		try {
			// Apply gravity
			if(mBbox.top>0){
				// Kind 1 (flare) gives no lasting lift, so it takes the heavy-gravity branch even
				// with fuel left. With fuel the fall is 900/s² (500 for kind 2), capped at -500.
				// Otherwise it is 3000/s² (2000 for a non-zero kind), capped at -1200.
				if(mFartFuel>0 && mFartKind != 1) {  // Thrust is less if No flame
					if(mFartKind==2)
						mvY-=GameStatus.PHYS_DOWN1_ACCEL_SEC*elapsed;
					else
						mvY-=GameStatus.PHYS_DOWN2_ACCEL_SEC*elapsed;
			    	if(mvY< -GameStatus.PHYS_SPEED_MAX) mvY = -GameStatus.PHYS_SPEED_MAX; // Maximum descent speed
				}
				else {
					if(mFartKind==0)
						mvY-=GameStatus.JUMP_DOWN_ACCEL_SEC*elapsed;
					else
						mvY-=GameStatus.BIGJUMP_DOWN_ACCEL_SEC*elapsed;
			    	if(mvY< -1200.0f) mvY = -1200.0f; // Maximum descent speed
				}
			}
			else if(mvY<0) {
				mvY=0; // Stop descent (ground reached)
				SetCenterXY((int) mX, 0);
			}
	    	// Once the box bottom reaches 500, any upward speed is turned into descent, so this
	    	// acts as a ceiling.
	    	if(mBbox.bottom>=GameGraph.VIEWPORT_YSIZE) mvY=-Math.abs(mvY); // Start falling (to roof)
	    	  else { // Process thrust
	  			// Only kinds 2 and up push upward while held. Kind 1 gets its lift from the single
	  			// 1200 bang instead.
	  			if(mEngineThrusting && mFartFuel>0 && mFartKind >= 2) {
	  				if(mFartKind==2)
	  					mvY+=GameStatus.PHYS_FIRE1_ACCEL_SEC*elapsed;  // Slower ascent for dirty-fart
					else
						mvY+=GameStatus.PHYS_FIRE2_ACCEL_SEC*elapsed;
	  				// Near the ground, upward speed is at least 100, so lift-off starts at once.
	  				if(mY<2) mvY=Math.max(mvY, GameStatus.PHYS_SPEED_MAX_UP2); // Lift off from ground
	   				if(mvY>GameStatus.PHYS_SPEED_MAX_UP) mvY=GameStatus.PHYS_SPEED_MAX_UP; // Maximum ascent speed
	  			}
	  		}
	
			// Some specificity to the RUN mode
			if(GameStatus.globalGameStatus.mMode == GameStatus.STATE_RUNNING){ // If hit faster enemy, slip back
				// During the hit state it spins at 720°/s, kept within 0..360.
				if(mEnemyHitTime!=0) {
					mHeading+=720.0f*elapsed; // spin hitten motion
					if(mHeading>360)mHeading-=360;  
				}
				mvX+=500f*elapsed; // Accelerate in RUN Mode
	  		}
	  		else mvX=Math.max(0, mvX-500.0f*elapsed); // Decelerate in NON-run modes
	
			// Bound accelerated motion
	  		mvX = Math.min(mvX, GameStatus.globalGameStatus.mCurrentMaxSpeed); /* Max Hor speed for current mode*/
	 
	  		// Start animation logic
	  		long lastbmpelapsed = timenow - this.mCurrentBitmapTime;
	
				// Update position (not once the level is won)
				if(GameStatus.globalGameStatus.mMode == GameStatus.STATE_PREWIN) ;
		 	  	else  DisplaceXY(mvX*elapsed, mvY*elapsed);
			
				// Build-up a cushion below Picchio, so he can fly when engines cut-off
				if(mStartFartTime>0) {
					// While a bang or flare runs, the height is capped at 250 (kind 0) or 400, and
					// upward speed stops there.
					if(mFartKind==0) {
						if(mY>=GameGraph.VIEWPORT_MAXJUMP_Y){mY=GameGraph.VIEWPORT_MAXJUMP_Y;if(mvY>0)mvY=0;}
					}
					else
					 if(mY>=GameGraph.VIEWPORT_MAXJUMP2_Y){mY=GameGraph.VIEWPORT_MAXJUMP2_Y;if(mvY>0)mvY=0;}
				}
						
				// The frame interval shrinks with forward speed: 100ms at rest, 70ms at mvX 250,
				// 40ms at 500. At about 833 it reaches 0, so a frame change happens every call.
				// Negative mvX counts as 0.
				if(lastbmpelapsed >= 100000000L - (60000000L*(Math.max(mvX,0)/500.0f))) // 100ms - 60ms
				{
					this.mCurrentBitmapTime = timenow;
										
					// Choose next animation frame
					if(GameStatus.globalGameStatus.mMode == GameStatus.STATE_PREWIN) { // Won
						// Pre-win mode plays the win frames 23..31 forward and back. The first frame
						// entered is always 23.
						if(mCurrentBitmapIndex<23) mCurrentBitmapIndex=23;
						else
							if(mAnimDirection>0) { // Move forward
								mCurrentBitmapIndex++;
								if(mCurrentBitmapIndex>=31) {
									mAnimDirection=-1;
								}
							}
							else { // Move backward
								mCurrentBitmapIndex--;
								if(mCurrentBitmapIndex<=23){
									mAnimDirection=1;
								}
							}
					}
					else if(GameStatus.globalGameStatus.mMode == GameStatus.STATE_LOSE) { // Lost
							mHeading=0.0f;
							// Lose mode plays the dying frames 33..41 forward and back with heading
							// reset.
							if(mCurrentBitmapIndex<33) mCurrentBitmapIndex=33;
							else
								if(mAnimDirection>0) { // Move forward
									mCurrentBitmapIndex++;
									if(mCurrentBitmapIndex>=41) {
										mAnimDirection=-1;
									}
								}
								else { // Move backward
									mCurrentBitmapIndex--;
									if(mCurrentBitmapIndex<=33){
										mAnimDirection=1;
									}
								}
					}
					else {
						if(this.mEngineThrusting) { // Fart is going on
							// Without fuel, thrust gives one small fart: a 1200 bang, and
							// thrusting ends 800ms later.
							if(mFartFuel<=0) {
								if(mStartFartTime==0) { 
									mStartFartTime = timenow;
									mvY=GameStatus.JUMP_SPEED_MAX_UP; // initial "bang" speed, rocket style
									GameSounds.globalGameSounds.Smallfart();
								}
								else 
									if((timenow-mStartFartTime)>SMALLFART_DURATION) { // 800ms
										mStartFartTime=0;
										this.mEngineThrusting=false;
									}
							}
							else {
								if(mFartKind==1) {  // Player clicks Flare-Bonus button  
									if(mStartFartTime==0) { // Start flame-emit motion
										mStartFartTime = timenow;
										mvY=GameStatus.BIGJUMP_SPEED_MAX_UP;
										// Each flare press costs 0.2 fuel.
										mFartFuel-=0.2; // Enough for max 5 parallel flares...
										GameSounds.globalGameSounds.Smallfart();
									}
									else 
										if((timenow-mStartFartTime) > SMALLFART_DURATION) 
										{
											mStartFartTime=0;
											this.mEngineThrusting=false;
										}
								}
								else {
									// Use current fart fuel during thrust time
									mFartFuel-=FART_FUEL_USAGE*(lastbmpelapsed/1000000000.0f);
								}
								
								// Burn is 0.15 per second, timed by the gap between frame changes,
								// so full fuel (1.0) lasts about 6.7s. Running dry resets the kind
								// to 0 and restores the normal music.
								if(mFartFuel<=0)       // When fuel is emptied
								{
									mFartFuel=0;
									mFartKind=0;      // Nothing
									this.mEngineThrusting=false;
									GameSounds.globalGameSounds.Thrust(false);
									GameSounds.globalGameSounds.StartSchemaMusic(); // Restart normal music
								}
								else GameSounds.globalGameSounds.Thrust(true, mFartKind);
							}
						} // Currently thrusting
						else { // Fart has stopped
							this.mEngineThrusting=false;
							
							// mStartFartTime is kept for 800ms after release, so the height cap
							// above still holds.
							if(timenow-mStartFartTime>SMALLFART_DURATION) // 800ms for late ending smallfart (on normal fart this doesn't apply, since the smoke is tranlucent)
								mStartFartTime=0;  
						}
						
						// Finally update Picchio's eating-cycle/walk-cycle
						if(mEnemyHitTime!=0) {
							// The hit state lasts 500ms and shows frame 32 throughout. When it
							// ends, heading returns to 0.
							if(timenow-mEnemyHitTime>HIT_STATE_DURATION)
							{
								mEnemyHitTime=0;
								mHeading =0.0f;
							}
							mCurrentBitmapIndex=32;
						}
						else if(mEating!=0) {
							// Stage 1 plays frames 17..19 and then moves to 2. Stage 2 holds the
							// frame until something sets stage 3. Stage 3 plays 20..22 and then
							// returns to 0.
							switch(mEating) {
							case 3: //End
								if(mCurrentBitmapIndex<20 || mCurrentBitmapIndex>22) mCurrentBitmapIndex = 20;
								else {
									if(mCurrentBitmapIndex==22)mEating=0;
									else mCurrentBitmapIndex++;
								}
								break;
							case 1: // Begin
								if(mCurrentBitmapIndex<17 || mCurrentBitmapIndex>19) mCurrentBitmapIndex = 17;
								else {
									if(mCurrentBitmapIndex==19) mEating=2;
									else mCurrentBitmapIndex++;
								}
								break;
							default:
								break;
							}    
						}
						else if(this.mEngineThrusting==false && GameStatus.globalGameStatus.mMode!=GameStatus.STATE_PREWIN) {
							// In the air the idle sprite is the still frame 15. On the ground it
							// cycles the walk frames 0..13, with a step sound on 0 and 7.
							if(mBbox.top>0) mCurrentBitmapIndex=15;
							else
								if(mCurrentBitmapIndex>=14) mCurrentBitmapIndex=0;
								else {
									mCurrentBitmapIndex = (mCurrentBitmapIndex+1)%14; // Cycle on walk (0-13)
								    if(mCurrentBitmapIndex==0 || mCurrentBitmapIndex==7) // Step sound
									   GameSounds.globalGameSounds.Walk();
								}
						}
						else { // Project space
							// Flying plays frames 14 to 16 and then holds 16.
							if(mCurrentBitmapIndex<14 || mCurrentBitmapIndex>16) mCurrentBitmapIndex=14;
							else
								 if(mCurrentBitmapIndex<16) ++mCurrentBitmapIndex;
						} // fly-into-space stills
					}   // animations
					// Commit new bitmap texture
					mCurrentBitmap = mSpriteImages.get(mCurrentBitmapIndex);
			
					// Prepare collision detection support on this animation frame
					PrepareCollisionBitmap();
					
				}
			
			// Only the animator for the current kind is shown, offset (-25,-35) from Picchio. When
			// not thrusting, all are hidden.
			if(mEngineThrusting) { // Paint the current fart image
				switch(this.mFartKind) {
					case 0: // Normal fart
						mFart.SetCenterXY(mX-25,mY-35);
						mFart.Animate(timenow, elapsed, Xmax, Ymax);
						mFart.mVisible=true; mFartBurn.mVisible=false;
						mFartDirty.mVisible=false; mFartRadio.mVisible=false;
						break;
					case 1:// Burn/Flare
						mFartBurn.SetCenterXY(mX-25,mY-35);
						mFartBurn.Animate(timenow, elapsed, Xmax, Ymax);
						mFartBurn.mVisible=true; mFart.mVisible=false;
						mFartDirty.mVisible=false; mFartRadio.mVisible=false;
						break;
					case 2:// Dirty
						mFartDirty.SetCenterXY(mX-25,mY-35);
						mFartDirty.Animate(timenow,elapsed,Xmax,Ymax);
						mFartDirty.mVisible=true; mFart.mVisible=false;
						mFartBurn.mVisible=false; 
						mFartDirty.mVisible=true; mFartRadio.mVisible=false;
						break;
					case 3:// Radioactive
						mFartRadio.SetCenterXY(mX-25,mY-35);
						mFartRadio.Animate(timenow, elapsed, Xmax, Ymax);
						mFart.mVisible=false; mFartBurn.mVisible=false;
						mFartDirty.mVisible=false; mFartRadio.mVisible=true;
						break;
				}
			}
			else {
				mFart.mVisible=false; mFartBurn.mVisible=false;
				mFartDirty.mVisible=false; mFartRadio.mVisible=false;
			}
		}
		finally { this.mtx.unlock(); }
	} // Animate



	/**
	 * A SimpleEnemy, or any subclass, knocks Picchio back at -500 with a random vertical speed in
	 * [-200,600). It also starts the 500ms hit state. Any other entity except Cesso starts eating
	 * stage 1.
	 */
	public void HandleCollision(GameEntity ent)
	  {
		if(GameEnt_SimpleEnemy.class.isInstance(ent))
		{
			mvX = -500.0f;
  			mvY = (float)Math.random() * 4 * 200.0f - 200.0f; 
			mEnemyHitTime = System.nanoTime();
			GameStatus.globalGameStatus.myVib.vibrate(200);
			GameSounds.globalGameSounds.Bump();
		}
		else
			if(ent.getClass() != GameEnt_Cesso.class) {
			mEating = 1;
		}
	}
	
	/**
	 * The fart is drawn after Picchio, so it lies over the sprite.
	 */
	public void Draw(GL11 gl) {
		super.Draw(gl);

		// Also draw the exhaust fart if in place
		if(this.mEngineThrusting) 
			switch(this.mFartKind) {
			case 0:
				mFart.Draw(gl);
				break;
			case 1:
				mFartBurn.Draw(gl);
				break;
			case 2:
				mFartDirty.Draw(gl);
				break;
			case 3:
				mFartRadio.Draw(gl);
				break;
			default:
				break;
			}
	}
	
	/**
	 * Both branches go to eating stage 3. Kind 0 clears the fuel, adding the flare message only if
	 * fuel was left. Other kinds refill fuel to 1.0 and switch to the bonus music.
	 */
	public void GulpBonusFart(int fartKind)
	{
		mEating = 3;  // Go into final eating mode
		mFartKind = fartKind;
		if(fartKind == 0){
			// A much decreased version: only kills fart (for effect, sort-of)
			if(mFartFuel>0){
				mFartFuel=0;
				GameEntity b = new GameEnt_BonusFlare();
				GameGraph.globalGameGraph.GameEnts2.add(b);
				GameSounds.globalGameSounds.StartSchemaMusic(); // Restart normal music
			}
			GameSounds.globalGameSounds.GulpLemon(); // Lemon stops the fart
		} else {
			// Set fart to maximum for bonuses version
			mFartFuel=1.0f;
			
			// Change music
			GameSounds.globalGameSounds.GulpBonus();
			GameSounds.globalGameSounds.StartBonusMusic();
			
			// Start fart bonus message
			GameEntity b = new GameEnt_BonusFlare(); // Temporary temporized visual message window 
			GameGraph.globalGameGraph.GameEnts2.add(b);
		}
	}
}
