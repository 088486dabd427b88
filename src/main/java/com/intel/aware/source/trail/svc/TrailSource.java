/*
 * Runs a context source that, while at least one data set is subscribed, listens for passive
 * location fixes, hands each accepted fix to a TrailMatcher and publishes the matched trail ids to
 * every subscribed data set. The first activateContext builds the pipeline through
 * initializeLocked, and the deactivateContext that empties the map tears it down through
 * cleanupLocked, both under the object lock. A background HandlerThread receives the location
 * callbacks and runs matcher reloads. Those reloads happen once at start and again after items
 * arrive on the trail id table subscription. A broadcast receiver kills the process when the
 * context service reports that it has disconnected.
 */
package com.intel.aware.source.trail.svc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.intel.aware.source.trail.db.Table_TrailId;
import com.intel.aware.source.trail.utils.Utils;
import com.intel.context.service.Accessor;
import com.intel.context.service.CFException;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.Item;
import com.intel.context.service.SourceAccessService;
import com.intel.context.service.SourceEngineAccess;
import com.intel.context.service.SourcePublisher;
import com.intel.context.service.SubscriptionTuplet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrailSource extends SourceAccessService implements LocationListener {
	/**
	 * Keyed by the hex string of the data set identifier and guarded by its own monitor. When it
	 * becomes empty or non-empty, the pipeline is torn down or built.
	 */
	private final Map<String, MyPublisher> mDataSets = new HashMap<String, MyPublisher>();
	/**
	 * Time in milliseconds of the last accepted fix. It starts at 0 and is used only to throttle
	 * onLocationChanged.
	 */
	private long mLastTimestamp;
	private Handler mHandler;
	private HandlerThread mHandlerThread;
	private Accessor mAccessor;
	private CacWrapper mCacWrapperLocation;
	private CacWrapper mCacWrapperTable;
	private LocationManager mLM;
	private TrailMatcher mMatcher;
	private BroadcastReceiver mCACDeadReceiver;

	@Override
	public void updateContext() {

	}

	/**
	 * Initialization runs only when the map is empty. If it fails, false is returned and the data
	 * set is not registered. Activating a data set that is already in the map replaces its
	 * publisher.
	 */
	@Override
	public boolean activateContext(SubscriptionTuplet options, DataSetIdent dataSet, SourcePublisher publisher)
			throws CFException {
		Log.v("TrailSource", "activateContext - " + Utils.dataSet2string(dataSet) + " - " + options.options);

		synchronized (this) {
			if (mDataSets.size() == 0) {
				if (!initializeLocked()) {
					Log.e("TrailSource", "Failed to initialize source");
					return false;
				}
			}

			synchronized (mDataSets) {
				mDataSets.put(Utils.dataSet2string(dataSet), new MyPublisher(dataSet, publisher));
			}

		}

		return true;
	}

	@Override
	public boolean deactivateContext(DataSetIdent dataSet) throws CFException {
		Log.v("TrailSource", "deactivateContext - " + Utils.dataSet2string(dataSet));

		synchronized (this) {
			synchronized (mDataSets) {
				// Removing a data set that is not in the map changes nothing. If the map is then
				// empty, cleanupLocked finds its fields already null and does nothing.
				mDataSets.remove(Utils.dataSet2string(dataSet));
			}

			if (mDataSets.size() == 0) {
				cleanupLocked();
			}
		}

		return true;
	}

	@Override
	public void init(SourceEngineAccess access) {

		// The null check stops a second registration if init is called again. onDestroy clears the
		// field so that unregistering happens once.
		if (null == mCACDeadReceiver) {
			mCACDeadReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if ("com.intel.context.service.SERVICE_DICONNECTED".equals(intent.getAction())) {
						// the context service went away: kill the whole process
						Log.d("TrailSource", "Force to cleanup!!");
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			};

			IntentFilter intentFilter = new IntentFilter("com.intel.context.service.SERVICE_DICONNECTED");
			getApplicationContext().registerReceiver(mCACDeadReceiver, intentFilter);
		}

	}

	@Override
	public void onDestroy() {
		if (null != mCACDeadReceiver) {
			getApplicationContext().unregisterReceiver(mCACDeadReceiver);
			mCACDeadReceiver = null;
		}

		super.onDestroy();
	}

	/**
	 * For tids [3, 7], every data set receives the item {"values":[3,7]}. This runs on the handler
	 * thread, so the mDataSets lock keeps the loop consistent with concurrent activate and
	 * deactivate calls.
	 */
	public void publish(List<Long> tids) {
		try {
			JSONArray jvals = new JSONArray();
			for (Long tid : tids) {
				jvals.put(tid);
			}

			JSONObject jroot = new JSONObject();
			jroot.put("values", jvals);

			Item item = new Item();
			item.value = jroot.toString();

			synchronized (mDataSets) {
				for (String k : mDataSets.keySet()) {
					mDataSets.get(k).publish(item);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The caller must hold the object lock. Each failure path calls cleanupLocked, so a partly
	 * built pipeline is released before false is returned.
	 */
	private boolean initializeLocked() {
		cleanupLocked();

		try {
			mAccessor = new Accessor(getApplicationContext());

		} catch (CFException e) {
			e.printStackTrace();
			cleanupLocked();
			return false;
		}

		// Items from this subscription are discarded. Fixes reach the matcher only through the
		// passive LocationManager listener registered at the end.
		CacWrapper cacwrapper = new CacWrapper(mAccessor, "com.intel.aware.location") {
			@Override
			public void itemReceived(Item item) {
			}

		};

		try {
			if (!cacwrapper.subscribe("{\"mode\":1}")) {
				cleanupLocked();
				return false;
			}

		} catch (CFException e) {
			e.printStackTrace();
			cleanupLocked();
			return false;
		}

		mCacWrapperLocation = cacwrapper;

		TrailMatcher matcher = new TrailMatcher(this);
		if (!matcher.init()) {
			cleanupLocked();
			return false;
		}

		mMatcher = matcher;

		mHandlerThread = new HandlerThread("TrailSource", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		Looper lp = mHandlerThread.getLooper();
		if (lp == null) {
			throw new RuntimeException();
		}

		mHandler = new Handler(lp);

		// The first reload is queued on the handler thread before the table subscription exists.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mMatcher.reload();
			}
		});

		cacwrapper = new CacWrapper(mAccessor, "Historical.location.trailid") {

			@Override
			public void itemReceived(Item item) {
				// reload the matcher 5 seconds after the last table update
				mHandler.removeCallbacksAndMessages(null);
				// Cancelling pending messages collapses a burst of items into a single reload.
				// Items at 0 s, 2 s and 4 s give one reload at 9 s. This can also cancel the
				// initial reload if it is still queued.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mMatcher.reload();
					}
				}, 5000);
			}
		};

		try {
			if (!cacwrapper.subscribe(Table_TrailId.OPTIONS)) {
				cleanupLocked();
				return false;
			}

		} catch (CFException e) {
			e.printStackTrace();
			cleanupLocked();
			return false;
		}

		mCacWrapperTable = cacwrapper;

		mLM = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A zero minimum time and distance pass every passive fix to this listener on the handler
		// thread. Rate and accuracy filtering happen in onLocationChanged.
		mLM.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this, mHandlerThread.getLooper());

		return true;
	}

	/**
	 * Every step checks for null, so initializeLocked can call this first and call it again on
	 * partial state.
	 */
	private void cleanupLocked() {

		if (mLM != null) {
			mLM.removeUpdates(this);
			mLM = null;
		}

		if (mCacWrapperTable != null) {
			try {
				mCacWrapperTable.unsubscribe();
			} catch (CFException e) {
				e.printStackTrace();
			}

			mCacWrapperTable = null;
		}

		if (mHandlerThread != null) {
			mHandlerThread.quit();

			if (mMatcher != null) {
				// Stopping is signalled after quit and before join, while a reload may still be
				// running. join then waits for the thread to end before exit() is called on the
				// matcher.
				mMatcher.shouldStop();
			}

			try {
				mHandlerThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mHandlerThread = null;
		}

		if (mMatcher != null) {
			mMatcher.exit();
			mMatcher = null;
		}

		if (mCacWrapperLocation != null) {
			try {
				mCacWrapperLocation.unsubscribe();
			} catch (CFException e) {
				e.printStackTrace();
			}

			mCacWrapperLocation = null;
		}

		if (mAccessor != null) {
			mAccessor.disconnect();
			mAccessor = null;
		}

	}

	/**
	 * Example: a fix at 12000 ms after one accepted at 10000 ms is dropped because the gap is
	 * under 3000. A fix with accuracy over 100 m is dropped too, and a dropped fix does not move
	 * mLastTimestamp.
	 */
	@Override
	public void onLocationChanged(Location location) {
		Log.v("TrailSource", Utils.formatLocation(location));
		if (location.getTime() - mLastTimestamp < 3000) {
			return;
		}

		if (location.getAccuracy() > 100) {
			return;
		}

		mLastTimestamp = location.getTime();
		List<Long> tids = mMatcher.match(location);
		publish(tids);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Binds a data set to its publisher so that each published item is tagged with that data set.
	 */
	static class MyPublisher {

		private final SourcePublisher mPublisher;
		private final DataSetIdent mDataSet;

		public MyPublisher(DataSetIdent dataSet, SourcePublisher publisher) {
			mPublisher = publisher;
			mDataSet = dataSet;
		}

		public void publish(Item item) {
			mPublisher.publishContextUpdate(mDataSet, item);
		}
	}

}
