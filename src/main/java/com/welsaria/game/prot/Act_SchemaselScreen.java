/*
 * Runs the level-selection screen. A spinner picks Easy, Medium or Hard, and a grid of numbered
 * cells shows that group's levels from the shared GameStatus.globalGameStatus.mLvlInfo. Tapping an
 * allowed cell starts Act_Game. After creation, onPostCreate either loads the levels directly or
 * starts a CheckThread, which may start a DLThread that runs DownloadLevels. Background threads
 * reach the UI only through mHandler: bundle messages update the progress dialog, what == -1
 * closes it, and posted Runnables show dialogs or refresh the grid. A running DLThread survives a
 * configuration change through onRetainNonConfigurationInstance and onCreate, and level state is
 * saved in onPause and reloaded in onResume.
 */
package com.welsaria.game.prot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Act_SchemaselScreen extends Activity {
	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so it is held only while
	 * the screen is in the foreground.
	 */
	PowerManager.WakeLock mWakeLock;
	private static final int MENU_REFRESH = Menu.FIRST;

    private static final int DIALOG_PROGRESS = 1;
    /**
     * Holds either the "Checking for online updates" progress dialog or the download question;
     * CheckThread dismisses it from its own thread.
     */
    private Dialog mCheckDialog = null;
    
	/**
	 * Set only in onCreateDialog and nulled by mHandler on what == -1, so every use checks for
	 * null because progress messages can arrive while no dialog exists.
	 */
	private ProgressDialog mProgressDialog = null;

	/**
	 * Cleared just before a level is launched so that pause leaves the music playing; onPause sets
	 * it back to true.
	 */
	private boolean stopmusiconpause = true;

	private Resources mRes = null;
	/**
	 * Non-null while a download thread may be running. The DLThread constructor sets it and
	 * DownloadLevels clears it when it finishes.
	 */
	private DLThread mDLThread = null;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
        case DIALOG_PROGRESS:
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
        	mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.setTitle("Please Wait");
	        mProgressDialog.setMessage("Doing Extreme Calculations...");
            return mProgressDialog;
        default:
            return null;
        }
	}
	
	/**
	 * Closing goes through a what == -1 message instead of a direct dismiss, so DLThread can call
	 * this and the dialog is still closed on the handler's thread; nothing is sent while mHandler
	 * is null.
	 */
	private void closeDLDialog() {
        Handler myHandler=mHandler;
        if (myHandler!=null) {
        	Message msg = myHandler.obtainMessage();
        	msg.what=-1;
            myHandler.sendMessage(msg);
        }		
	}

	Handler mHandler = null;
	
	// Create runnable for posting
	final Runnable mShowDLAskDialog = new Runnable() {
	    public void run() {
	    	Act_SchemaselScreen.this.showDLAskDialog();
	    }
	};
	final Runnable mShowDLFailedDialog = new Runnable() {
	    public void run() {
	    	Act_SchemaselScreen.this.showDLFailedDialog();
	    }
	};
	final Runnable mShowDLProgressDialog = new Runnable() {
	    public void run() {
	    	Act_SchemaselScreen.this.showDialog(DIALOG_PROGRESS);
	    }
	};	
	
	/**
	 * Initialises the level info, then processes the groups in the fixed order easy, medium, hard,
	 * sending progress between steps. Each group fails if it is missing or declares more levels
	 * than were loaded. Afterwards every group's count is clamped to the loaded number. It runs on
	 * a DLThread, or directly from onPostCreate for FREE or local-only builds.
	 */
	private void DownloadLevels(Handler myHandler, Resources res) {
    	LevelInfo li;
		li=GameStatus.globalGameStatus.mLvlInfo;
		
		boolean ok=true;
		
		// When initialisation fails, all group processing is skipped and control goes straight to
		// the failure branch at the end.
		if(LevelInfo.initLevelInfo(li, res)) {
			if (myHandler!=null) {
				Message msg = myHandler.obtainMessage();
	            Bundle bundle = new Bundle();
	            bundle.putInt("progress",3);
	            msg.setData(bundle);
	            myHandler.sendMessage(msg);				
			}

			int neasy=LevelInfo.processXMLInfo(res, "easy",myHandler,this);
			Log.i("DLThread", "Loaded "+neasy+" easy levels");

			if (myHandler!=null) {
				Message msg = myHandler.obtainMessage();
	            Bundle bundle = new Bundle();
	            bundle.putInt("progress",33);
	            msg.setData(bundle);
	            myHandler.sendMessage(msg);				
			}

			int nmedium=LevelInfo.processXMLInfo(res, "medium",myHandler,this);
			Log.i("DLThread", "Loaded "+nmedium+" medium levels");
			
			if (myHandler!=null) {
				Message msg = myHandler.obtainMessage();
	            Bundle bundle = new Bundle();
	            bundle.putInt("progress",66);
	            msg.setData(bundle);
	            myHandler.sendMessage(msg);				
			}

			int nhard=LevelInfo.processXMLInfo(res, "hard",myHandler,this);
			Log.i("DLThread", "Loaded "+nhard+" hard levels");
			
			if (myHandler!=null) {
				Message msg = myHandler.obtainMessage();
	            Bundle bundle = new Bundle();
	            bundle.putInt("progress",95);
	            msg.setData(bundle);
	            myHandler.sendMessage(msg);				
			}
			
			// Example: easy declares mAvailableLevels 30 but neasy is 28, so ok becomes false.
			// Declaring 28 or fewer passes.
			LevelInfo.LevelGroupInfo lgi=li.lvlGroupHash.get("easy");
			if (lgi == null){
				Log.e("DLThread", "GroupInfo not found.");
				ok=false;
			} else {
				if(lgi.mAvailableLevels>neasy) {
					Log.e("DLThread", "Levelgroup easy does not match ("+Integer.toString(lgi.mAvailableLevels) + ")");
					ok=false;
				}
			}
			
			lgi=li.lvlGroupHash.get("medium");
			if (lgi == null){
				Log.e("DLThread", "GroupInfo not found.");
				ok=false;
			} else {
				if(lgi.mAvailableLevels>nmedium) {
					Log.e("DLThread", "Levelgroup medium does not match ("+Integer.toString(lgi.mAvailableLevels) + ")");
					ok=false;
				}
			}

			lgi=li.lvlGroupHash.get("hard");
			if (lgi == null){
				Log.e("DLThread", "GroupInfo not found.");
				ok=false;
			} else {
				if(lgi.mAvailableLevels>nhard) {
					Log.e("DLThread", "Levelgroup hard does not match ("+Integer.toString(lgi.mAvailableLevels) + ")");
					ok=false;
				}
			}
			
			// The level list file is fetched into GEN_PFX_SDCARD only when all three groups
			// matched and the build is neither FREE nor local-only. The result of the fetch does
			// not change ok.
			if (ok && !mRes.getString(R.string.app_name).contains("FREE")&& !mRes.getString(R.string.localonly).contains("TRUE") ) {
				LevelInfo.DownloadFile(LevelInfo.XML_LEVELLIST_FNAME, "http://www.levels.example/download/", LevelInfo.GEN_PFX_SDCARD, null);
			}
		
			// Clamping keeps the grid from offering cells beyond the loaded levels. For example, a
			// declared 40 with 35 loaded gives 35, and a declared 20 with 35 loaded stays 20.
			lgi=li.lvlGroupHash.get("easy");
			if (lgi != null) {
				lgi.mAvailableLevels=Math.min(neasy, lgi.mAvailableLevels);
				li.lvlGroupHash.put("easy", lgi);
			}
			lgi=li.lvlGroupHash.get("medium");
			if (lgi != null) {
				lgi.mAvailableLevels=Math.min(nmedium, lgi.mAvailableLevels);
				li.lvlGroupHash.put("medium", lgi);
			}
			lgi=li.lvlGroupHash.get("hard");
			if (lgi != null) {
				lgi.mAvailableLevels=Math.min(nhard, lgi.mAvailableLevels);
				li.lvlGroupHash.put("hard", lgi);
			}
			
			// The progress dialog is closed before any failure dialog is posted, and exceptions
			// are only printed so that the grid refresh at the end still runs.
			try {
				closeDLDialog();		
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// Clearing this marks the download as finished, so a later
			// onRetainNonConfigurationInstance has no thread to hand over.
			mDLThread=null;
			
			if (!ok) {
				Log.e("DLThread", "Download/synchronization FAILED.");
				myHandler.post(mShowDLFailedDialog);
				
			}			
			
		} else {
			try {
				closeDLDialog();		
			} catch (Exception e2) {
				e2.printStackTrace();
			}			
			Log.e("DLThread", "Download/synchronization FAILED.");
			myHandler.post(mShowDLFailedDialog);
		}
		
		// Views may only be touched on the UI thread, so the refresh is posted there. It re-reads
		// the count for the selected group and scrolls to the position that li.getLevel returns
		// for it.
		myHandler.post(new Runnable() {
		    public void run() {
		        GridView gridview = (GridView) findViewById(R.id.GridView01);
		        ImageAdapter ia = (ImageAdapter) gridview.getAdapter();
	    		ia.notifyDataSetChanged();
	    		
		    	Spinner sp = (Spinner) findViewById(R.id.SpinnerLvlGroups);
	    		String grp=((String) sp.getSelectedItem()).toLowerCase();

		    	LevelInfo li;
				li=GameStatus.globalGameStatus.mLvlInfo;	    		
	    		
	    		gridview.setSelection(li.getLevel(grp));
		    } 
		});		
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Runtime r = Runtime.getRuntime();
        r.gc();

        Log.i("SchemaselScreen.onCreate","Bundle: "+savedInstanceState);
        
        // Landscape is locked, and the fullscreen flag and FEATURE_NO_TITLE are both applied
        // before setContentView, because Android rejects requestWindowFeature after content is
        // set.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
        
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // FREE builds get their own layout. The ad below is requested only if the layout holds
        // R.id.adView, and any exception is swallowed so the screen still opens.
        if (getResources().getString(R.string.app_name).contains("FREE")){
        	setContentView(R.layout.schemasel_layout_free);
        } else {
        	setContentView(R.layout.schemasel_layout);
        }
        
        try {
        	AdView adView = (AdView)this.findViewById(R.id.adView);
        	if (adView!=null) {
		        AdRequest adRequest = new AdRequest.Builder()
		        		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR) // Emulator
		        		.addTestDevice("TEST_DEVICE_ID")  // Test device
		        		.build();
				adView.loadAd(adRequest);
        	}
        } catch (Exception e) {
        	
        }
        TextView tv1 = (TextView) findViewById(R.id.TextView01);       
        Typeface face = Typeface.createFromAsset(getAssets(), "badankadonk.ttf");
        tv1.setTypeface(face);
        
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);        
        // This is only created here; acquiring waits until onResume.
        this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getPackage().getName());

        mRes=getResources();
        
        Spinner sp = (Spinner) findViewById(R.id.SpinnerLvlGroups);
        // Lowercased, these three labels become the keys "easy", "medium" and "hard" used for
        // every LevelInfo lookup in this class.
        MyArrayAdapter<CharSequence> adapter = new MyArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.add("Easy");
        adapter.add("Medium");
        adapter.add("Hard");
        sp.setAdapter(adapter);
        
        // Changing the group vibrates and makes the grid re-query getCount and getView for the new
        // group.
        sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				GridView gridview = (GridView) findViewById(R.id.GridView01);
    	        GameStatus.globalGameStatus.myVib.vibrate(50);
				((ImageAdapter)gridview.getAdapter()).notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
	        	GridView gridview = (GridView) findViewById(R.id.GridView01);
				((ImageAdapter)gridview.getAdapter()).notifyDataSetChanged();
			}
		});

        GridView gridview = (GridView) findViewById(R.id.GridView01);
        gridview.setAdapter(new ImageAdapter(this));

        // Grid positions are zero-based and levels are one-based, so cell 0 starts level 1. With
        // getAllowedLevels at 5, only positions 0 to 4 start a game and taps on later cells do
        // nothing. stopmusiconpause is cleared before finish so onPause keeps the music running.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Runtime r = Runtime.getRuntime();
    	        GameStatus.globalGameStatus.myVib.vibrate(50);
                r.gc();

            	Spinner sp = (Spinner) findViewById(R.id.SpinnerLvlGroups);
        		String lvlgrp=((String) sp.getSelectedItem()).toLowerCase();
                int lvls=GameStatus.globalGameStatus.mLvlInfo.getAllowedLevels(lvlgrp);
                if (position<lvls) {
                	stopmusiconpause=false;
			    	GameStatus.globalGameStatus.newGame(lvlgrp, position+1);
			    	Intent myIntent = new Intent();
	                myIntent.setClass(parent.getContext(), Act_Game.class);
	                startActivity(myIntent);
	                finish();                	
                }
            }
        });
        
        
        // Created on the UI thread, so it is the thread that touches the dialogs. getData never
        // returns null; it returns an empty bundle, so a bare what == -1 message reads as no text,
        // 0 bytes and progress 0. Example: dlbytes 2048 with msg "Levels" shows "Levels\n(2KB)". A
        // progress of 0 leaves the bar unchanged.
        mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.getData()!=null) {
					String txt=msg.getData().getString("msg");
					long total=msg.getData().getLong("dlbytes");
					int prog=msg.getData().getInt("progress");
					
					String s;
					
					if(txt!=null) {
						s=txt+"\n("+Long.toString(total/1024)+"KB)";
					} else {
						s="Downloaded "+Long.toString(total/1024)+"KB\n ";
					}
					
					if (prog>0 && mProgressDialog!=null) {
						mProgressDialog.setProgress(prog);
					}
					if (mProgressDialog!=null && mProgressDialog.isShowing()) {
						mProgressDialog.setMessage(s);
					}
				}
				// dismissDialog throws if this id was never shown through showDialog; in that case
				// the instance is dismissed directly instead.
				if (msg.what==-1) {
					try {
						dismissDialog(DIALOG_PROGRESS);
						// Forgotten as well, so the next showDialog builds a new one through
						// onCreateDialog and mProgressDialog is set again.
						removeDialog(DIALOG_PROGRESS);
					} catch (Exception e1) {
						e1.printStackTrace();
						if (mProgressDialog!=null) {
							mProgressDialog.dismiss();
						}
					}
					mProgressDialog=null;
				}
			}
        };
        
        // After a rotation, the still-running thread from the previous instance is given this
        // instance's handler. onPostCreate then re-shows the progress dialog if that thread is
        // alive.
        if (getLastNonConfigurationInstance()!=null){
        	mDLThread = (DLThread) getLastNonConfigurationInstance();
        	mDLThread.mHandler = mHandler;
        }
    }

    /**
     * Runs on the UI thread through mShowDLAskDialog. "Yes" shows the progress dialog and then
     * constructs a DLThread, which starts itself. "No" only closes the question.
     */
    private void showDLAskDialog() {
    	try {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage("Updated levels are available! Do you want to download them?")
    		       .setCancelable(false)
    		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
					        dialog.cancel();
					        showDialog(DIALOG_PROGRESS);
					        mDLThread = new DLThread(mRes,mHandler);
    		           }
    		       })
    		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		                dialog.cancel();
    		           }
    		       });
    		mCheckDialog= builder.create();
    		mCheckDialog.show();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}		
    }
    /**
     * Tells the user to retry through the "Manual sync with server" menu item handled in
     * onOptionsItemSelected.
     */
    private void showDLFailedDialog() {
    	try {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage("Please check that:\n\n- You have sufficient space in your SDcard\n- Your network connection is working.\n\n"
    				+ "... and then select MENU->Manual sync")
    		       .setTitle("Download failure")
    		       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
					        dialog.dismiss();
    		           }
    		       });
    		
    		builder.show();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first Back event counts, not key repeats. It finishes this screen and opens
	    // Act_MainScreen explicitly.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        finish();
	        Runtime r = Runtime.getRuntime();
	        r.gc();
	        Intent myIntent = new Intent(this,Act_MainScreen.class);
	        startActivity(myIntent);
	        r.gc();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onPause() {
    	super.onPause();
    	mWakeLock.release();
    	LevelInfo li;
    	li=GameStatus.globalGameStatus.mLvlInfo;
    	// Level state is saved on every pause and reloaded in onResume, so changes survive leaving
    	// the screen.
    	li.save(this);
    	if(GameSounds.globalGameSounds!=null && stopmusiconpause) {
    		GameSounds.globalGameSounds.StopMusic();
    	}
		// Reset so that the next pause stops the music, unless a level launch clears the flag
		// again.
		stopmusiconpause=true;
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	mWakeLock.acquire();
    	LevelInfo li;
    	li=GameStatus.globalGameStatus.mLvlInfo;
    	li.load(this);
    }

    /**
     * Grid cells are TextViews showing level numbers. The cell count comes from getAvailableLevels
     * for the selected group, and the locked look from getAllowedLevels. Items carry no data, so
     * clicks work from the position alone.
     */
    public class ImageAdapter extends BaseAdapter {
        public int mCurrpos=0;
        public ImageAdapter(Context c) {
            mContext = c;
        	mTextPaint = new Paint();
        	mTextPaint.setColor(0xffffffff);
        	mTextPaint.setTextSize(30);
        	myFont = Typeface.createFromAsset(getAssets(), "badankadonk.ttf");
        	mTextPaint.setTypeface(myFont);
        	mTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        /**
         * Returns 0 while nothing is selected or while the game status or its level info is not
         * yet set.
         */
        public int getCount() {
    		Spinner sp = (Spinner) findViewById(R.id.SpinnerLvlGroups);
    		String grp;
    		int count=0;
    		if(sp.getSelectedItem()==null) {
    			count=0;
    		} else {
    			grp=((String) sp.getSelectedItem()).toLowerCase();
    			if (GameStatus.globalGameStatus != null) {
    				if (GameStatus.globalGameStatus.mLvlInfo != null) {
    		    		count=GameStatus.globalGameStatus.mLvlInfo.getAvailableLevels(grp);
    				}
    			}
    		}
    		return count;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	mCurrpos=position;
            TextView tv;
            if (convertView == null) {  // if it's not recycled, initialize some attributes
            	tv = new TextView(mContext);
                // 50 dp is converted to pixels and rounded: at density 2.0, (int)(100 + 0.5) gives
                // a 100-pixel square.
                final float scale = mContext.getResources().getDisplayMetrics().density;
                int sz=(int) (50 * scale + 0.5f);
                tv.setLayoutParams(new AbsListView.LayoutParams(sz, sz));
            	tv.setGravity(Gravity.CENTER);
            	// Integer.MAX_VALUE read as ARGB is 0x7FFFFFFF, which is half-transparent white.
            	tv.setTextColor(Integer.MAX_VALUE);
            	tv.setTypeface(myFont);
            	tv.setTextSize(40);
            	tv.setText("");
            } else {
            	tv = (TextView) convertView;
            }

    		// Recycled views are relabelled on every call, so a reused cell never shows the old
    		// number.
    		tv.setText(Integer.toString(position+1));

	    	Spinner sp = (Spinner) findViewById(R.id.SpinnerLvlGroups);
    		String grp=((String) sp.getSelectedItem()).toLowerCase();

	    	LevelInfo li;
			li=GameStatus.globalGameStatus.mLvlInfo;

			// Cells at or beyond the allowed count get the "denied" background. With an allowed
			// count of 3, positions 0 to 2 look normal and 3 onward look locked. Any other group
			// name leaves the background as it was.
			if(grp.equalsIgnoreCase("easy")) {
				if(position>=li.getAllowedLevels(grp)){
		        	tv.setBackgroundResource(R.drawable.level_easy_denied);
				} else {
		        	tv.setBackgroundResource(R.drawable.level_easy);	
				}
        	} else if(grp.equalsIgnoreCase("medium")) {
				if(position>=li.getAllowedLevels(grp)) {
		        	tv.setBackgroundResource(R.drawable.level_medium_denied);
				} else {
		        	tv.setBackgroundResource(R.drawable.level_medium);	
				}		        	
        	} else if(grp.equalsIgnoreCase("hard")) {
		        if (position>=li.getAllowedLevels(grp)){
		        	tv.setBackgroundResource(R.drawable.level_hard_denied);
		        } else {
		        	tv.setBackgroundResource(R.drawable.level_hard);
		        }
        	}

    		return tv;
        }

        public Paint mTextPaint;
		public Typeface myFont;
        private Context mContext;

    }

    /**
     * Constructing one registers it in mDLThread and starts it at once. The res argument is not
     * stored, because run uses the activity's mRes. mHandler can be swapped from onCreate after a
     * rotation.
     */
    private class DLThread extends Thread {
		private Handler mHandler=null;
		public DLThread(Resources res, Handler handler) {
			mHandler=handler;
	        mDLThread = this;
			start();
		}
		@Override
		public void run() {
			DownloadLevels(mHandler, mRes);
		}
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
    	
        if(mDLThread!=null && mDLThread.isAlive()) {
        	showDialog(DIALOG_PROGRESS);
        } else {
        	mDLThread=null;
        }
    	if (mDLThread==null) {
    		// Closes any progress dialog left over from earlier before a new load or check begins.
    		closeDLDialog();		
			String appname=mRes.getString(R.string.app_name);
    		// FREE or local-only builds load the levels right here on the UI thread; other builds
    		// show a check dialog and check online on a CheckThread.
    		if (appname.contains("FREE") || mRes.getString(R.string.localonly).contains("TRUE")) {
    			DownloadLevels(mHandler, mRes);
    		} else {
    			mCheckDialog=ProgressDialog.show(Act_SchemaselScreen.this  , "Please wait", "Checking for online updates...", true, false);
    			new CheckThread();
    		}
    	}
    }
    
    /**
     * Starts itself and calls checkForUpdates off the UI thread. With updates, it forces a
     * download when the easy group is missing or has no levels, and otherwise asks the user.
     * Without updates, it only closes the check dialog.
     */
    private class CheckThread extends Thread {
		public CheckThread() {
			start();
		}
		@Override
		public void run() {
	        if (LevelInfo.checkForUpdates()) {
	        	// Close progress dialog
	        	if (mCheckDialog!=null && mCheckDialog.isShowing()) {
	        		mCheckDialog.dismiss();
	        	}
	        	mCheckDialog=null;
	        	
	        	boolean force=false;
                LevelInfo li = GameStatus.globalGameStatus.mLvlInfo;
	        	//If we do no have any easy levels yet force the download
                LevelInfo.LevelGroupInfo lgi=li.lvlGroupHash.get("easy");
                if(lgi==null) {
                	Log.e("DLThread", "GroupInfo easy not found. Forcing download.");
                	force=true;
                } else {
                	if(lgi.mAvailableLevels<=0) {
                		Log.e("DLThread", "Levelgroup easy does not have any level. Forcing download.");
                		force=true;
                	}
                }

                if (force) {
	                // showDialog must run on the UI thread, so it is posted; the DLThread starts
	                // immediately regardless.
	                mHandler.post(mShowDLProgressDialog);
	                new DLThread(mRes,mHandler);
                } else {
                	// Ask for new levels do download
                	mHandler.post(mShowDLAskDialog);
                }
                
	        } else { 
	        	// Close progress dialog
	        	if (mCheckDialog!=null && mCheckDialog.isShowing()) {
	        		mCheckDialog.dismiss();
	        	}
	        	mCheckDialog=null;	        	
	        }
		}
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Removing the dialog before handing over means the next instance rebuilds it through
    	// onCreateDialog instead of reusing one tied to this activity.
    	removeDialog(DIALOG_PROGRESS);
    	if (mDLThread != null && mDLThread.isAlive()) {
    		// The retained thread gets the new activity's handler in onCreate
    		mDLThread.mHandler = null;
    		return mDLThread;
    	}
    	return super.onRetainNonConfigurationInstance();
    }	  

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds the single menu entry, the one the failure dialog points to.
        menu.add(0, MENU_REFRESH, 0, "Manual sync with server");
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_REFRESH:
            	// A manual sync shows progress, deletes the GEN_PFX_SDCARD directory and resets
            	// the available counts. Only then does it download afresh, so the new counts are
            	// the loaded ones.
            	showDialog(DIALOG_PROGRESS);
            	LevelInfo.deleteDirectory(LevelInfo.GEN_PFX_SDCARD);
            	LevelInfo.resetAvailable(GameStatus.globalGameStatus.mLvlInfo);
            	mDLThread = new DLThread(mRes,mHandler);
            	return true;
        }
        return false;
    }	
    
	/**
	 * Applies the asset font to the spinner. The closed spinner keeps the default look plus the
	 * font, while drop-down rows are yellow, 20 sp, padded and shadowed. The font is loaded once
	 * per adapter, when the adapter is created.
	 */
	private class MyArrayAdapter<T> extends ArrayAdapter<T> {
		public MyArrayAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		Typeface myFont = Typeface.createFromAsset(getAssets(), "badankadonk.ttf");

		@Override
		public TextView getView(int position, View convertView, ViewGroup parent) {
			TextView v= (TextView) super.getView(position, convertView, parent);
			v.setTypeface(myFont);
			return v;
		}

		@Override
		public TextView getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView v= (TextView) super.getDropDownView(position, convertView, parent);
			v.setPadding(8, 8, 8, 8);
			v.setTypeface(myFont);
			v.setTextColor(Color.YELLOW);
			v.setTextSize(20);
			v.setTypeface(myFont);
			// Shadow radius 2, offset (2, 2), colour 0x7F000000, which is black at about half
			// opacity.
			v.setShadowLayer(2,2,2,0x7F000000);
			return v;
        }
	}
	   
    
}
