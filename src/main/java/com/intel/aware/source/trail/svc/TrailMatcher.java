/*
 * Loads every stored trail and tests each incoming location against them, returning the ids of
 * trails whose state is on. init must come first, since TrailHelper reads tables from the
 * DbOpenHelper singleton that init prepares. reload replaces the list only on success, and match
 * works on whatever list was last loaded.
 */
package com.intel.aware.source.trail.svc;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.intel.aware.source.trail.db.DbOpenHelper;
import com.intel.aware.source.trail.db.TrailDescriptor;
import com.intel.aware.source.trail.db.TrailHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TrailMatcher {

	// data
	private final Context mCtx;
	private DbOpenHelper mDbHelper;

	// data
	private List<TrailDescriptor> mTrails;

	private volatile boolean mShouldStop;

	public TrailMatcher(Context ctx)
	{
		mCtx = ctx;
	}

	public boolean init()
	{
		Log.v("TrailMatcher", "init");
		boolean bInitSuccess = false;

		DbOpenHelper dbhelper = DbOpenHelper.getInstance(mCtx);
		if(dbhelper.init()) {
			mDbHelper = dbhelper;
			bInitSuccess = true;
		}
		else {
			Log.e("TrailMatcher", "Failed to init processing dbhelper");
			exit();
		}

		return bInitSuccess;
	}

	public void exit()
	{
		Log.v("TrailMatcher", "exit");
		if(mTrails != null) {
			mTrails.clear();
			mTrails = null;
		}
		if(mDbHelper != null) {
			// Clears the shared singleton's connection and tables, so TrailHelper finds no tables
			// until init runs again.
			mDbHelper.exit();
			mDbHelper = null;
		}
	}

	public boolean reload() {
		boolean result = false;

		long timeStart = Calendar.getInstance().getTimeInMillis();
		// A limit of 0 loads every trail. On failure mTrails keeps its previous value.
		List<TrailDescriptor> list = TrailHelper.getTrails(0); // load all trails
		if(list != null)
		{
			Log.v("TrailMatcher", "Total Reloaded "+list.size()+" trails");
			result = true;
			long timeEnd = Calendar.getInstance().getTimeInMillis();
			Log.d("TrailMatcher", "Reloading costs "+(timeEnd - timeStart)+"ms");
			mTrails = list;
		}

		return result;
	}
	
	/**
	 * Volatile, so a call from another thread stops a running match at its next trail. The flag is
	 * never cleared, so later matches skip the loop and return empty lists.
	 */
	public void shouldStop() {
		mShouldStop = true;
	}

	public List<Long> match(Location loc) {
		
		long timeStart = Calendar.getInstance().getTimeInMillis();
		List<Long> matches = new ArrayList<Long>();
		
		// If no reload has succeeded, the result is an empty list.
		if (mTrails != null) {
	        for (TrailDescriptor t : mTrails) {
	        	if (mShouldStop) {
	        		break;
	        	}
	            // Every trail is updated for every location, so each trail's on/off state depends
	            // on the whole sequence of locations seen, not just this one.
	            t.trail.updateState( new Point(loc.getLongitude(), loc.getLatitude()) );
	        	if (t.trail.getState()) {
	        		matches.add(t.id);
	        	}
	        }
		}
		
		Log.v("TrailMatcher","match point " + loc.getLongitude() + "-" + loc.getLatitude() + " results " + matches.size());
		long timeEnd = Calendar.getInstance().getTimeInMillis();
		Log.d("TrailMatcher", "Matching costs "+(timeEnd - timeStart)+"ms");
		return matches;

	}

}
