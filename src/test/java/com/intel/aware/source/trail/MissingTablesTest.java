package com.intel.aware.source.trail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.intel.aware.source.trail.db.DbOpenHelper;
import com.intel.aware.source.trail.db.Table_Trail;
import com.intel.aware.source.trail.db.Table_TrailId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs in a JVM of its own: "Historical.location.trailid" is never stored here.
 */
@RunWith(RobolectricTestRunner.class)
public class MissingTablesTest {

	@Test
	public void initFailsAndOpensNoTableWhenOneHasNoDataSet() {
		Rows.points(1, 0, 0);
		DbOpenHelper helper = DbOpenHelper.getInstance(RuntimeEnvironment.getApplication());
		assertFalse(helper.init());
		assertNull(helper.getTable(Table_Trail.class));
		assertNull(helper.getTable(Table_TrailId.class));
	}
}
