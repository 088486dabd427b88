/*
 * Checks how TrailHelper joins descriptors and points from the two history data sets, and how a
 * table behaves before initialisation.
 */
package com.intel.aware.source.trail.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.intel.aware.source.trail.Host;
import com.intel.aware.source.trail.svc.Point;
import com.intel.context.service.Accessor;
import com.intel.context.service.CFException;
import com.intel.context.service.Historical;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrailHelperTest {

    @Test
    public void getTrailsGivesNewestDescriptorPerIdWithItsPoints() {
        Host.trailId(3, 0, 0, 30); // no points
        Host.trailId(1, 1, 0, 10);
        // These points belong to ref 10, which the later descriptor for id 1 replaces, so they
        // must not show up in the result.
        Host.points(10, 0, 0, 0, 0.01);
        Host.trailId(2, 2, 2, 20);
        // Ref 11's points are split across two calls with other rows between them, to show that
        // they are gathered by ref rather than by position.
        Host.points(11, 10, 10);
        Host.points(20, 5, 5, 5, 5.01);
        Host.points(11, 10, 10.01, 10.01, 10.01);
        Host.trailId(1, 5, 1, 11);
        // Every row is stored before init, which needs both data sets to exist.
        assertTrue(DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).init());

        List<TrailDescriptor> trails = TrailHelper.getTrails(0);
        // Id 3 is left out because its ref 30 has no points, so only ids 1 and 2 remain, in that
        // order.
        assertEquals(2, trails.size());
        TrailDescriptor first = trails.get(0);
        assertEquals(1, first.id);
        assertEquals(5, first.cnt_along);
        assertEquals(1, first.cnt_reverse);
        assertEquals(11, first.getRef());
        assertEquals(3, first.trail.size());
        // in stored order the points run (10,10), (10,10.01), (10.01,10.01): the middle of the
        // first leg lies on the trail
        assertTrue(first.trail.updateState(new Point(10, 10.005)));
        assertEquals(2, trails.get(1).id);
        assertEquals(2, trails.get(1).trail.size());

        trails = TrailHelper.getTrails(1);
        assertEquals(1, trails.size());
        assertEquals(1, trails.get(0).id);
    }

    @Test
    public void unknownDataSetFailsTheQuery() throws CFException {
        Historical historical = new Accessor(RuntimeEnvironment.getApplication()).getHistoricalInterface();
        try {
            historical.getStoredData("{\"dataSet\":\"none\"}");
            fail();
        } catch (CFException expected) {
        }
        // not initialised, so the table has no data set to ask for
        Table_TrailId table = new Table_TrailId(historical);
        assertNull(table.getTrailDescriptors(0));
    }
}
