package com.intel.aware.source.trail.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Process;

import com.intel.aware.source.trail.Host;
import com.intel.context.service.CFException;
import com.intel.context.service.SubscriptionTuplet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/**
 * The stand-in service is process-wide, so each test keeps its trails at a place of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class TrailSourceTest {

	private static final double KM = 111.194; // one degree in the code's distance unit

	/**
	 * Holds the lines the publisher received; each fix clears it, so it shows only what that fix
	 * caused.
	 */
	private final List<String> published = new ArrayList<String>();
	private TrailSource source;
	/**
	 * The fix timestamp in milliseconds, which starts at 0 and is moved only by the fix helpers.
	 */
	private long time;

	@Before
	public void setUp() {
		source = Robolectric.setupService(TrailSource.class);
		source.init(null);
	}

	/** Stops what a test left active, so that it reaches no later test's rows. */
	@After
	public void tearDown() throws CFException {
		source.deactivateContext(Host.ident("a"));
		source.deactivateContext(Host.ident("b"));
	}

	/** Stores a trail of one 0.01 degree leg east from (lon, lat). */
	private static void storeTrail(long id, double lon, double lat) {
		// The trail's ref is its id, and the points go in before the descriptor.
		Host.points(id, lon, lat, lon + 0.01, lat);
		Host.trailId(id, 0, 0, id);
	}

	private boolean activate(String name) throws CFException {
		SubscriptionTuplet tuplet = new SubscriptionTuplet();
		tuplet.identifier = name;
		boolean active = source.activateContext(tuplet, Host.ident(name),
				(dataSet, item) -> published.add(name + " " + item.value));
		Host.idle();
		return active;
	}

	/** A fix at this distance north of the middle of the trail from (lon, lat), after ms after the last. */
	private List<String> fix(double lon, double lat, double distance, float accuracy, long after) {
		time += after;
		published.clear();
		// Longitude lon + 0.005 is the leg's midpoint, so the nearest distance is the northward
		// offset alone; a distance of 0.29 adds about 0.00261 degrees of latitude.
		Host.fix(lon + 0.005, lat + distance / KM, accuracy, time);
		return published;
	}

	/** A fix 5 s after the last, accurate to 10. */
	private List<String> fix(double lon, double lat, double distance) {
		return fix(lon, lat, distance, 10, 5000);
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void activateFollowsFixesWithBothTablesStored() throws CFException {
		storeTrail(10, 10, 10);
		assertTrue(activate("a"));
		// The service itself must be the only listener on the passive provider.
		assertEquals(Arrays.asList(source),
				shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER));
	}

	@Test
	public void publishesTheIdsOfMatchedTrailsToEveryDataSet() throws CFException {
		storeTrail(20, 20, 20);
		activate("a");
		activate("b");
		assertEquals(Arrays.asList("a {\"values\":[20]}", "b {\"values\":[20]}"), fix(20, 20, 0.29));
		// A fix far from every trail still publishes, with an empty list.
		assertEquals(Arrays.asList("a {\"values\":[]}", "b {\"values\":[]}"), fix(-50, -50, 0));
	}

	@Test
	public void dropsFixesTooSoonOrTooInaccurate() throws CFException {
		storeTrail(30, 30, 30);
		activate("a");
		// Timeline: the fix at 5000 is accepted. The fix at 7999 is 2999 ms later and is dropped.
		// The fix at 8000 is 3000 ms after the accepted one, but accuracy 101 drops it. The second
		// fix at 8000, with accuracy 100, is accepted.
		assertEquals(Arrays.asList("a {\"values\":[30]}"), fix(30, 30, 0, 10, 5000));
		assertEquals(0, fix(-50, -50, 0, 10, 2999).size());
		// the dropped fix did not move the clock of the last accepted one
		assertEquals(0, fix(-50, -50, 0, 101, 1).size());
		assertEquals(Arrays.asList("a {\"values\":[]}"), fix(-50, -50, 0, 100, 0));
	}

	@Test
	public void staysMatchedUpToPointSevenAway() throws CFException {
		storeTrail(40, 40, 40);
		activate("a");
		// 0.31 stays outside the trail, 0.29 enters it, 0.69 keeps the match and 0.71 leaves it.
		assertEquals(Arrays.asList("a {\"values\":[]}"), fix(40, 40, 0.31));
		assertEquals(Arrays.asList("a {\"values\":[40]}"), fix(40, 40, 0.29));
		assertEquals(Arrays.asList("a {\"values\":[40]}"), fix(40, 40, 0.69));
		assertEquals(Arrays.asList("a {\"values\":[]}"), fix(40, 40, 0.71));
	}

	@Test
	public void reloadsFiveSecondsAfterTheLastTrailRow() throws CFException {
		storeTrail(50, 50, 50);
		activate("a");
		storeTrail(51, 51, 51);
		// Trail 51 is stored after activation. The clock runs 4 s, a new descriptor row comes in,
		// and 4 s later the fix still finds nothing, because only 4 s have passed since that last
		// row.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		Host.trailId(51, 1, 0, 51);
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("a {\"values\":[]}"), fix(51, 51, 0));
		// One more second makes 5 s since the last row, and trail 51 is now matched.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("a {\"values\":[51]}"), fix(51, 51, 0));
	}

	@Test
	public void deactivatingTheLastDataSetStopsUpdatesAndSubscriptions() throws CFException {
		storeTrail(60, 60, 60);
		activate("a");
		activate("b");
		assertTrue(source.deactivateContext(Host.ident("a")));
		assertEquals(Arrays.asList("b {\"values\":[60]}"), fix(60, 60, 0));

		assertTrue(source.deactivateContext(Host.ident("b")));
		// No location listener of any provider remains once the last data set is gone.
		assertEquals(0, shadowOf(locationManager()).getLocationUpdateListeners().size());
		assertEquals(0, fix(60, 60, 0).size());
		ShadowLog.clear();
		// New trail rows, a location item and a 5 s wait must produce no CacWrapper log, which the
		// test takes to mean that no subscription survived.
		storeTrail(61, 61, 61);
		Host.store("com.intel.aware.location", "{\"mode\":1}", "{}");
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		Host.idle();
		assertEquals(0, ShadowLog.getLogsForTag("CacWrapper").size());
	}

	@Test
	public void serviceGoneKillsTheProcess() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.intel.context.service.SERVICE_DICONNECTED"));
		Host.idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void destroyedServiceNoLongerListensForTheDisconnect() {
		// After onDestroy the same broadcast must leave the process alive.
		source.onDestroy();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.intel.context.service.SERVICE_DICONNECTED"));
		Host.idle();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}
}
