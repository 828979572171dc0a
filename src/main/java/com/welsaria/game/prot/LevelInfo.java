/*
 * Tracks level groups such as easy, medium and hard, and fetches their XML level definitions and
 * media, preferring copies downloaded to external storage over assets packaged in the app.
 * initLevelInfo fills lvlGroupHash from the level-quantity XML, processXMLInfo counts how many
 * consecutive levels of one group have all their files present, and load swaps in the persisted
 * map while keeping the available counts already held in memory. Downloads pass through
 * DownloadAssetToSDCard and DownloadFile into a temporary file that is renamed only when complete,
 * and GetInputStream4Resource reads them back. newLevelReached moves a GameStatus through the
 * groups, and save stores the map in SharedPreferences.
 */
package com.welsaria.game.prot;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class LevelInfo 
{
	/**
	 * Per-group progress record, Serializable because save and load write the whole map through
	 * ObjectSerializer; changing its fields affects whether previously stored data can still be
	 * read back.
	 */
	public static class LevelGroupInfo implements Serializable
	{
		private static final long serialVersionUID = -1774389177832046177L;
		String	mName			= "";
		int	mAvailableLevels	= 0;
		/**
		 * Highest level the player has reached in this group; newLevelReached only ever raises it.
		 */
		int	mAllowedLevels		= 1;
		int	mNextLevel			= 1;
		int mBaseSpeed			= 100;
	};

	/**
	 * Keyed by lower-cased group name, because initLevelInfo lower-cases the name attribute before
	 * inserting.
	 */
	public  HashMap<String, LevelGroupInfo> lvlGroupHash =
				new HashMap<String, LevelGroupInfo>();
	public  static final String GEN_PFX_URL=
										"http://www.gamestudio.example/fartforyourlife/";
	public  static final String XML_PFX_URL=
			"http://www.gamestudio.example/fartforyourlife/xmllevels_final/";
	/**
	 * Evaluated once at class load from the external storage directory; ends with a separator so
	 * file names can be appended directly.
	 */
	public  static final String GEN_PFX_SDCARD=
					Environment.getExternalStorageDirectory() + "/.gamestudio/fartforyourlife/";

	public  static final String XML_LEVELQTY_FNAME	="levelquantity.xml";
	public  static final String XML_LEVELLIST_FNAME="levellist.xml";
	public  static final String XML_LEVELLIST_SDCARD=GEN_PFX_SDCARD+XML_LEVELLIST_FNAME;
	public  static final String XML_PFX_SCHEMANAME	="fartforyourlife_";
	/**
	 * Running total of bytes written by every DownloadFile call and reported in progress messages;
	 * nothing here resets it, so it accumulates across groups and levels.
	 */
	public  static long mTotDLBytes=0;

	public static void deleteDirectory(String dirname)
	{
		deleteDirectory(new File(dirname));
	}
	
	/**
	 * Removes children first because File.delete fails on a non-empty directory; the result only
	 * reflects deletion of the top-level path.
	 */
	public static boolean deleteDirectory(File path) 
	{
		try {
			if( path.exists() ) 
			{
				File[] files = path.listFiles();
				for(int i=0; i<files.length; i++) 
				{
					if (files[i].isDirectory()) 
					{
						deleteDirectory(files[i]);
					}
					else 
					{
						files[i].delete();
					}
				}
			}
			return(path.delete());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns 0 for a group that has no entry, so callers cannot tell an unknown group from one
	 * with no levels.
	 */
	public int getAvailableLevels(String levelgrp)
	{
		try
		{
			LevelGroupInfo lgi = lvlGroupHash.get(levelgrp);
			if( lgi != null )
			{
				return lgi.mAvailableLevels;
			}
		}
		catch( Exception e )
		{
			
		}
		
		return 0;
	}

	/**
	 * Like the other getters, an unknown group yields 0 rather than the class default of 100.
	 */
	public int getBaseSpeed(String levelgrp)
	{
		try 
		{
			LevelGroupInfo lgi = lvlGroupHash.get(levelgrp);
			if( lgi != null )
			{
				return lgi.mBaseSpeed;
			}
		}
		catch( Exception e )
		{
			
		}
		
		return 0;
	}
	
	public int getLevel(String levelgrp)
	{
		try
		{
			LevelGroupInfo lgi = lvlGroupHash.get(levelgrp);
			if( lgi != null )
			{
				return lgi.mNextLevel;
			}
		}
		catch( Exception e )
		{
			
		}
		
		return 0;
	}
	
	public int getAllowedLevels(String levelgrp)
	{
		try
		{
			LevelGroupInfo lgi = lvlGroupHash.get(levelgrp);
			if( lgi != null )
			{
				return lgi.mAllowedLevels;
			}
		}
		catch( Exception e )
		{
			
		}
		
		return 0;
	}

	/**
	 * Advances gamestat to the next level and returns true only when play wraps from hard back to
	 * easy. Example: easy has 10 available levels and mLevel is 10; it becomes 11, easy's
	 * mAllowedLevels rises to 11, and because 11 > 10 the level resets to 1 in medium, returning
	 * false.
	 */
	public boolean newLevelReached(GameStatus gamestat)
	{
		boolean finished=false;
		try 
		{
			 LevelGroupInfo lgi=lvlGroupHash.get(gamestat.mLevelGroup);
			 if( lgi == null )
			 {
				return false;
			 }
	
			 gamestat.mLevel++;
			 if( lgi.mAllowedLevels  < gamestat.mLevel )
			 {
				 // New level reached.
			 }
			 // Updates the group being left, before the loop below may switch gamestat to another
			 // group.
			 lgi.mAllowedLevels = Math.max(lgi.mAllowedLevels, gamestat.mLevel );
			 // Loops because the next group may also have too few available levels, in which case
			 // the switch repeats.
			 while( gamestat.mLevel > lgi.mAvailableLevels )
			 {
				 // back to level 1
				 gamestat.mLevel = 1;
				 // new level of difficulty
				 if( gamestat.mLevelGroup.equalsIgnoreCase("easy") )
				 {
					 gamestat.mLevelGroup="medium";
				 }
				 else if( gamestat.mLevelGroup.equalsIgnoreCase("medium") )
				 {
					 gamestat.mLevelGroup="hard";
				 }
				 else if( gamestat.mLevelGroup.equalsIgnoreCase("hard") )
				 {
					 gamestat.mLevelGroup="easy";
					 finished=true;
				 }
				 // Re-reads the record so the loop condition tests the new group's available
				 // count.
				 lgi=lvlGroupHash.get(gamestat.mLevelGroup);
			 }
			 return finished;
		 }
		 catch (Exception ex) 
		 {
		 }
		 
		 
		 return finished;
	}
	
	/**
	 * Stores the whole map as one serialized string under "LevelInfo" in preferences named after
	 * the package; if serialization throws, nothing is put but commit still runs.
	 */
	public void save(Context ctx)
	{
		SharedPreferences sp = 
			ctx.getSharedPreferences(ctx.getApplicationInfo().packageName,
                               Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		try 
		{
			editor.putString("LevelInfo", 
					ObjectSerializer.serialize(
							this.lvlGroupHash));
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		editor.commit();
	}
	
	/**
	 * Replaces the in-memory map with the persisted one, keeping progress fields from storage
	 * while restoring the available counts already computed in memory.
	 */
	public void load(Context ctx)
	{
		SharedPreferences sp = 
			ctx.getSharedPreferences(ctx.getApplicationInfo().packageName,
                                     Context.MODE_PRIVATE);
		HashMap<String, LevelGroupInfo> obj=null;
		try 
		{
			obj = (HashMap<String, LevelGroupInfo>) ObjectSerializer.deserialize(
					sp.getString("LevelInfo",
								ObjectSerializer.serialize(null)
								 ));
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
		if( obj != null )
		{
			// Keep track of the available levels before replacing
			// the local hashmap
			Log.i( "load", "Hashmap successfully loaded." );
			LevelGroupInfo lgi;
			
			// Read before the swap below, since afterwards these getters would see the stored
			// counts instead.
			int neasy=getAvailableLevels("easy");
			int nmed=getAvailableLevels("medium");
			int nhard=getAvailableLevels("hard");
			
			this.lvlGroupHash=obj;
			// The easy count acts as the signal that counts were loaded at all; when it is 0 the
			// stored available counts of all three groups are left as saved.
			if( neasy > 0 )
			{
				lgi = lvlGroupHash.get("easy");
				if( lgi != null )
				{
					lgi.mAvailableLevels=neasy;
					lvlGroupHash.put("easy", lgi);
				}
				lgi = lvlGroupHash.get("medium");
				if( lgi != null )
				{
					lgi.mAvailableLevels=nmed;
					lvlGroupHash.put("medium", lgi);
				}
				lgi = lvlGroupHash.get("hard");
				if( lgi != null )
				{
					lgi.mAvailableLevels=nhard;
					lvlGroupHash.put("hard", lgi);
				}
			}
			
		}
		else
		{
			Log.i( "load", "Nothing to load." );	
		}
	}
	
	public static boolean checkForUpdates()
	{
		Log.w("checkForUpdates","Checking for remote updates.");
		try
		{
			// Checks wether the XML_LEVELLIST_SDCARD file is more than 
			// a certain threashold from the last verified(download) operation
			File tmpf = new File(XML_LEVELLIST_SDCARD);
			// 60 * 1000 * 60 * 6 is 21,600,000 ms, or six hours; a missing file has lastModified
			// 0, so it always passes on to the remote check.
			if( System.currentTimeMillis() <
						(tmpf.lastModified() + (60 * 1000 * 60 * 6) )) // suppose every 6 hours
			{
				Log.w("checkForUpdates","Update not needed. Recently done.");
				return false;
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		HttpURLConnection urlConnection = null;
		try
		{
			// Only opens the connection to read headers; nothing is downloaded here, the caller
			// decides what to do with a true result.
			URL url = new URL(GEN_PFX_URL+XML_LEVELLIST_FNAME);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(true);
			urlConnection.connect();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return false;
		}
		File tmpd = new File(   GEN_PFX_SDCARD );
		tmpd.mkdirs();
		try
		{
			File tmpf = new File(XML_LEVELLIST_SDCARD);
			// Skips the update only when the local copy is newer than the server's Last-Modified
			// and has the same byte length; an unknown remote length of -1 never matches.
			if( (tmpf.lastModified() > urlConnection.getLastModified() ) &&
				tmpf.length() == urlConnection.getContentLength() )
					{
				Log.w("checkForUpdates","Update not needed");
				return false;
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Fills levelinfo from the level-quantity XML, each Group element giving a name and an nlevels
	 * count; returns false if the file cannot be opened or parsed, including a non-numeric
	 * nlevels.
	 */
	static public boolean initLevelInfo(LevelInfo levelinfo,Resources res) 
	{
		InputStream in = null;
		// first determine, if we're in the free mode
		if( !res.getString(R.string.app_name).contains("FREE") )
		{
			if( res.getString(R.string.localonly).contains("TRUE") == false )
			{
				// download the levelqty file
				if( DownloadAssetToSDCard(res,XML_LEVELQTY_FNAME,null) <= 0 )
				{
					Log.w("initLevelInfo","Resource "+XML_LEVELQTY_FNAME+" not available remotely.");
				}
			}
		}
			
		in = GetInputStream4Resource(res,XML_LEVELQTY_FNAME);
		if( in == null )
		{
			Log.w("initLevelInfo","Cannot open schema def "+XML_LEVELQTY_FNAME+" Stopping.");
			return false;
		}

		XmlPullParser parser;
		parser = Xml.newPullParser();
		try 
		{
			parser.setInput(in, null);
		          
			int event = parser.getEventType();
			boolean done = false;
			String tmpName=null;
			int    nlevels=0;
			
			while (event != XmlPullParser.END_DOCUMENT && !done)
			{
				String name=null;
				LevelGroupInfo lgi=null;
				
				switch (event)
				{
					case XmlPullParser.START_DOCUMENT:
						Log.i("processXMLInfo","Start document... ");
						break;
					
					case XmlPullParser.START_TAG:
						name = parser.getName();
						Log.i("processXMLInfo","Start tag "+name);
						if( name.equalsIgnoreCase("Group") )
						{
							int attrcnt=parser.getAttributeCount();
							int i;
							for( i=0;i<attrcnt;i++ )
							{
								String attrname=parser.getAttributeName(i);
								String attrvalue=parser.getAttributeValue(i);
								Log.i("processXMLInfo"
									,"Attr: "+attrname+" Value: "+attrvalue);
								if( attrname.equalsIgnoreCase("name") )
								{
									// Lower-cased so map keys match the lower-case names used by
									// the getters and newLevelReached.
									tmpName=attrvalue.toLowerCase();
									Log.i("processXMLInfo"
										,"levelgroup: "+tmpName);
								}
								if( attrname.equalsIgnoreCase("nlevels") )
								{
									nlevels=Integer.valueOf(attrvalue);
									Log.i("processXMLInfo"
										,"nlevels: "+nlevels);
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						Log.i("processXMLInfo","End tag "+name);
						// Any end tag after a Group start commits that group, so a group is stored
						// as soon as its element or a child element closes; an nlevels absent from
						// the element leaves the count at 0.
						if( tmpName != null )
						{
							// Reuses an existing entry so mAllowedLevels from earlier play
							// survives, while mNextLevel is reset to 1.
							lgi = levelinfo.lvlGroupHash.get(tmpName);
							if( lgi == null )
							{
								lgi=new LevelGroupInfo();
							}
							lgi.mName=tmpName;
							lgi.mNextLevel=1;
							if( tmpName.equalsIgnoreCase("easy") )
							{
								lgi.mBaseSpeed=400;
							}
							if( tmpName.equalsIgnoreCase("medium") )
							{
								lgi.mBaseSpeed=500;
							}
							if( tmpName.equalsIgnoreCase("hard") )
							{
								lgi.mBaseSpeed=600;
							}
							lgi.mAvailableLevels=nlevels;
							levelinfo.lvlGroupHash.put(tmpName, lgi);
							// Cleared so later end tags do not store the same group again.
							tmpName=null;
							nlevels=0;
						}
						break;
				}
				event = parser.next();
			}
		}
		catch( Exception e )
		{	
			return false;
		}
		finally
		{
			try
			{
				in.close();
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
		}
		
		return true;
	}

	/**
	 * Looks up a raw resource id by field name through reflection on R.raw; returns 0 when no such
	 * field exists, which callers treat as "not packaged".
	 */
	public static int getRawResourceIdentifier(String resourcename)
	{
		int resourceid=0;
		try 
		{
			Class<R.raw>  raw = R.raw.class;
			java.lang.reflect.Field field = raw.getField(resourcename);
			resourceid = field.getInt(null);
		} 
		catch (Exception e) 
		{
			Log.e("getRawResourceIdentifier",
					"Failure to get drawable id.", e);
		}
		return resourceid;
	}
	
	/**
	 * Zeros the available counts of the three known groups, leaving any other groups and all
	 * progress fields untouched.
	 */
	public static void resetAvailable(LevelInfo levelinfo) 
	{
		LevelGroupInfo lgi;
		
		lgi = levelinfo.lvlGroupHash.get("easy");
		if( lgi != null )
		{
			lgi.mAvailableLevels=0;
			levelinfo.lvlGroupHash.put("easy", lgi);
		}
		lgi = levelinfo.lvlGroupHash.get("medium");
		if( lgi != null )
		{
			lgi.mAvailableLevels=0;
			levelinfo.lvlGroupHash.put("medium", lgi);
		}
		lgi = levelinfo.lvlGroupHash.get("hard");
		if( lgi != null )
		{
			lgi.mAvailableLevels=0;
			levelinfo.lvlGroupHash.put("hard", lgi);
		}
	}
	
	/**
	 * Returns how many consecutive levels of difflevel, starting at 1, have their definition and
	 * referenced media available. Example: if levels 1 to 5 succeed and level 6 is missing, the
	 * loop breaks with level at 6 and 5 is returned. Free builds always report 3 without checking
	 * anything.
	 */
	public static int processXMLInfo(Resources res, String difflevel, Handler progress,Context ctx)
	{
		int level=1;
		
		// first determine, if we're in the free mode
		if( res.getString(R.string.app_name).contains("FREE") )
		{
			return 3;
		}
		
		// Caps the result at 99 levels.
		while( level < 100 ) // upper bound on the number of levels
		{
			Log.i("processXMLInfo","Processing difficulty '"+difflevel+"' level "+Integer.toString(level));
			// Send info
			if( progress != null )
			{
				// Each message carries a text line under "msg" and the running byte total under
				// "dlbytes".
				Message msg=progress.obtainMessage();
				Bundle b = new Bundle();
				b.putString("msg", "Loading '"+
						difflevel + "' level " + Integer.toString(level));
				b.putLong("dlbytes", mTotDLBytes);
				msg.setData(b);
				progress.sendMessage(msg);
			}
			// Produces the name prefix, then the difficulty and level number, then ".xml", for
			// example the prefix followed by "easy3.xml".
			String xmlname=XML_PFX_SCHEMANAME+difflevel+Integer.toString(level)+".xml";
			InputStream in = null;
			if( res.getString(R.string.localonly).contains("TRUE") )
			{
				if( (in = GetInputStream4Resource(res,xmlname)) == null )
				{
					Log.w("processXMLInfo","Resource "+xmlname+" not available even locally. Internal error.");
					break;
				}
			}
			else
			{
				if( DownloadAssetToSDCard(res,xmlname,progress) <= 0 )
				{
					Log.w("processXMLInfo","Resource "+xmlname+" not available remotely.");
					if( (in = GetInputStream4Resource(res,xmlname)) == null )
					{
						Log.w("processXMLInfo","Resource "+xmlname+" not available even locally. Stopping.");
						break;
					}
					// found locally only: the level is counted without checking its contents
					level++;
					continue;
				}
			}

			in = GetInputStream4Resource(res,xmlname);
			if( in == null )
			{
				Log.w("processXMLInfo","Cannot open schema def "+xmlname+" Stopping.");
				break;
			}

			XmlPullParser parser = Xml.newPullParser();
			try 
			{
					parser.setInput(in, null);
					int event = parser.getEventType();
					boolean done = false;
					while (event != XmlPullParser.END_DOCUMENT && !done)
					{
						String name=null;
						switch (event)
						{
							case XmlPullParser.START_DOCUMENT:
								Log.i("processXMLInfo","Start document... ");
								break;
							
							case XmlPullParser.START_TAG:
								name = parser.getName();
								Log.i("processXMLInfo","Start tag "+name);
								if( name.equalsIgnoreCase("SchemaDef") )
								{
									int attrcnt=parser.getAttributeCount();
									int i;
									for( i=0;i<attrcnt;i++ )
									{
										String attrname=parser.getAttributeName(i);
										String attrvalue=parser.getAttributeValue(i);
										Log.i("processXMLInfo"
											,"Attr: "+attrname+" Value: "+attrvalue);
										if( attrname.equalsIgnoreCase("music") )
										{
											// The attribute names a sound without extension: the
											// remote copy is fetched as name plus ".ogg", while
											// the packaged fallback is looked up by the bare name
											// among raw resources.
											String origname=attrvalue;
											attrvalue=attrvalue+".ogg";
											Log.i("processXMLInfo"
												,"music: "+attrvalue);
											if( DownloadAssetToSDCard(res,attrvalue,progress) <= 0 )
											{
												Log.i("processXMLInfo","Music "+attrvalue+" not available remotely.");
												if( (getRawResourceIdentifier(origname)) == 0 )
												{
													Log.w("processXMLInfo","Music "+origname+" not available even locally. Stopping.");
													// A missing asset fails the current level, so only
													// the levels before it are counted.
													return level-1;
												}
												Log.i("processXMLInfo","Music "+origname+" got from the apk.");
											}
										}
									}
								}
								if( name.equalsIgnoreCase("Background") )
								{
									int attrcnt=parser.getAttributeCount();
									int i;
									for( i=0;i<attrcnt;i++ )
									{
										String attrname=parser.getAttributeName(i);
										String attrvalue=parser.getAttributeValue(i);
										Log.i("processXMLInfo"
											,"Attr "+attrname+" Value"+attrvalue);
										int tileidx;
										if( attrname.equalsIgnoreCase("resname") )
										{
											// Each background is split into four tiles named
											// resname_0.png to resname_3.png, and every one must
											// be obtainable remotely or from the assets.
											for( tileidx=0;tileidx<4;tileidx++ )
											{
												String attrvaluetile=attrvalue+"_"+
													Integer.toString(tileidx)+".png";
												if( DownloadAssetToSDCard(res,attrvaluetile,progress) <= 0 )
												{
													Log.i("processXMLInfo","Background tile "+attrvaluetile+
															" not available remotely.");
													if( (in = GetInputStream4Resource(res,attrvaluetile)) == null )
													{
														Log.w("processXMLInfo","Background tile "+attrvaluetile+
															" not available even locally. Stopping.");
														return level-1;
													}
													// The stream is only opened to prove the asset
													// exists.
													in.close();
													Log.i("processXMLInfo","Background tile "+attrvaluetile+" found.");
												}
											}
											Log.i("processXMLInfo","Background "+attrvalue+" got from the apk.");
										}
									}
								}
								break;
							case XmlPullParser.END_TAG:
								name = parser.getName();
								Log.i("processXMLInfo","End tag "+name);
								break;
						}
						event = parser.next();
					}
			}
			catch( Exception e )
			{	
				// A parse failure stops the scan without counting the current level.
				break;
			}
			level++;
		}
		return level-1;
	}

	/**
	 * Returns 0 in local-only builds, so callers that test for a result of 0 or less fall back to
	 * packaged assets.
	 */
	public static long DownloadAssetToSDCard(Resources res,String urlname,Handler progress)
	{
		if( res.getString(R.string.localonly).contains("TRUE") )
		{
			return 0;
		}
		else
		{
			return DownloadFile(urlname,XML_PFX_URL,GEN_PFX_SDCARD, progress );
		}
	}
	
	/**
	 * Resolves both paths canonically so segments like ".." cannot move outside base; the
	 * separator is appended because a canonical path has no trailing one. Example: base "/a/b/"
	 * with name "../c" resolves to "/a/c", which fails the check.
	 */
	private static boolean isInsideFolder(String base, String name)
	{
		try
		{
			String basePath = new File(base).getCanonicalPath();
			String path = new File(base + name).getCanonicalPath();
			return path.startsWith(basePath + File.separator);
		}
		catch( IOException e )
		{
			return false;
		}
	}

	/**
	 * Downloads urlprefix plus urlname into outprefix plus urlname, returning the file size in
	 * bytes, or -1 on a bad name, connection failure or I/O error.
	 */
	public static long DownloadFile(String urlname, String urlprefix,String outprefix,Handler progress)
	{
		int bread = -1;

		if( !isInsideFolder(outprefix, urlname) )
		{
			Log.w("DownloadAssetToSDCard","Invalid file name "+urlname);
			return -1;
		}

		HttpURLConnection urlConnection = null;
		String inUrl=urlprefix+urlname;
		try
		{
			URL url = new URL(inUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return -1;
		}
		try 
		{
			urlConnection.setRequestMethod("GET");
		} 
		catch (ProtocolException e) 
		{
			e.printStackTrace();
			return -1;
		}
		urlConnection.setDoOutput(true);
		try
		{
			urlConnection.connect();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return -1;
		}

		
		InputStream inputStream = null;

		FileOutputStream out = null;
		
		String fulldestfn=outprefix+urlname;
		// Data goes to a temporary file first so an interrupted transfer never leaves a partial
		// file under the real name.
		String fulltmpfn=outprefix+"tmp.dat";
		File tmpd = new File(   outprefix );
		tmpd.mkdirs();

		int downloadedSize=0;
		int lenghtOfFile=urlConnection.getContentLength();
		try
		{
			try
			{
				File tmpf = new File(fulldestfn);
				// Same freshness test as checkForUpdates: newer locally and equal length means the
				// existing file is reused without reading the body.
				if( (tmpf.lastModified() > urlConnection.getLastModified() ) &&
					tmpf.length() == lenghtOfFile )
				{
					Log.i("DownloadAssetToSDCard","Skipping download of file "+urlname+
							" Lenght: "+tmpf.length());
					// These assignments make the finally block treat the existing file as
					// complete, so it is not deleted.
					downloadedSize=(int)tmpf.length();
					lenghtOfFile=downloadedSize;
					bread=downloadedSize;
					return tmpf.length();
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			if ((inputStream = urlConnection.getInputStream()) == null) 
			{
				return -1;
			}
			out = new FileOutputStream(fulltmpfn);
			// Reads in 64 KiB chunks, posting a progress message after each chunk when a handler
			// is given.
			byte[] buffer=new byte[0x10000];
			int bufferLength = 0;

			while ( (bufferLength = inputStream.read(buffer)) > 0 ) 
			{
				out.write(buffer, 0, bufferLength);
				downloadedSize+=bufferLength;
				mTotDLBytes+=bufferLength;
				// Send info
				if( progress != null )
				{
					Message msg=progress.obtainMessage();
					Bundle b = new Bundle();
					b.putLong("dlbytes", mTotDLBytes);
					msg.setData(b);
					progress.sendMessage(msg);
				}
			}
			out.close();
			bread=downloadedSize;
			return bread;
		}
		catch( IOException e )
		{
			e.printStackTrace();
			return -1;
		}
		finally
		{
			try
			{
				if( out != null ) out.close();
				if( inputStream != null ) inputStream.close();
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
			// keep the download only if it completed with the expected size, or any size when the
			// server gave no length (-1)
			if( bread >= 0 && (lenghtOfFile == downloadedSize || lenghtOfFile < 0) )
			{
				(new File(fulltmpfn)).renameTo(new File(fulldestfn));
			}
			else
			{
				(new File(fulltmpfn)).delete();
				(new File(fulldestfn)).delete();
			}
		}
	}
	
	/**
	 * Returns an open stream that the caller must close: first the downloaded copy in external
	 * storage, if this is not a free or local-only build and the name stays inside that folder,
	 * else the packaged asset, else null.
	 */
	public static InputStream GetInputStream4Resource(Resources res,String resname)
	{
		InputStream sdcardIn = null;
		// first try to get the resource from the sdcard
		String filename=GEN_PFX_SDCARD+resname;
		if( !res.getString(R.string.app_name).contains("FREE") )
		{
			if( res.getString(R.string.localonly).contains("TRUE") == false &&
				isInsideFolder(GEN_PFX_SDCARD, resname) )
			{
				try 
				{
					sdcardIn = new FileInputStream(filename);
				}
				catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				}
				if( sdcardIn != null )
				{
					Log.w("GetInputStream4Resource","Got file "+resname+" from SDCARD.");
					return sdcardIn;
				}
			}
		}
		// if the previous failed, try to get it from the packaged apk
		AssetManager mg=res.getAssets();
		InputStream apkIn = null;
		try 
		{
			apkIn = mg.open(resname);
		}
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		if( apkIn != null )
		{
			Log.w("GetInputStream4Resource","Got file "+resname+" from the apk.");
			return apkIn;
		}
		return null;
	}
}
