/*
 * Checks the path where the trail points data set exists but the descriptor data set does not. The
 * helper's init fails without exposing either table, and activation fails without leaving a worker
 * looper or a location subscription behind.
 */
package com.intel.aware.source.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.intel.aware.source.trail.db.DbOpenHelper;
import com.intel.aware.source.trail.db.Table_Trail;
import com.intel.aware.source.trail.db.Table_TrailId;
import com.intel.aware.source.trail.svc.TrailSource;
import com.intel.context.service.CFException;
import com.intel.context.service.SubscriptionTuplet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs in a JVM of its own: "Historical.location.trailid" is never stored here.
 */
@RunWith(RobolectricTestRunner.class)
public class MissingTablesTest {

	@Test
	public void initFailsAndOpensNoTableWhenOneHasNoDataSet() {
		// One point for ref 1 creates only the points data set.
		Host.points(1, 0, 0);
		DbOpenHelper helper = DbOpenHelper.getInstance(RuntimeEnvironment.getApplication());
		assertFalse(helper.init());
		assertNull(helper.getTable(Table_Trail.class));
		assertNull(helper.getTable(Table_TrailId.class));
	}

	@Test
	public void activateFailsAndLeavesNothingRunning() throws CFException {
		TrailSource source = Robolectric.setupService(TrailSource.class);
		source.init(null);
		assertFalse(source.activateContext(new SubscriptionTuplet(), Host.ident("a"), null));
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			// A looper thread with this name would mean that activation started a worker and left
			// it running.
			assertNotEquals("TrailSource", looper.getThread().getName());
		}
		// the location subscription made before the tables were found is gone again
		ShadowLog.clear();
		// The test takes any entry under the CacWrapper tag after this publish as a sign that a
		// location subscription is still live.
		Host.store("com.intel.aware.location", "{\"mode\":1}", "{}");
		assertEquals(0, ShadowLog.getLogsForTag("CacWrapper").size());
	}
}
