/*
 * Checks the match state of a one-leg trail: it turns on below 0.3, turns off above 0.7 and holds
 * in between. updateState reports only whether the state changed, and null changes nothing.
 */
package com.intel.aware.source.trail.svc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class TrailTest {

	/**
	 * JUnit makes a new instance for each test, so each test starts with an unmatched trail.
	 */
	private final Trail trail = new Trail(Arrays.asList(new Point(0, 0), new Point(0.01, 0)));

	/** A point beside the trail at the given distance in the code's unit. */
	private static Point at(double distance) {
		// Longitude 0.005 is mid-leg, so the distance to the trail is the latitude offset.
		return new Point(0.005, distance / 111.194);
	}

	@Test
	public void entersBelowPointThree() {
		assertFalse(trail.updateState(at(0.31)));
		assertFalse(trail.getState());
		assertTrue(trail.updateState(at(0.29)));
		assertTrue(trail.getState());
	}

	@Test
	public void leavesAbovePointSeven() {
		trail.updateState(at(0));
		assertFalse(trail.updateState(at(0.69)));
		assertTrue(trail.getState());
		assertTrue(trail.updateState(at(0.71)));
		assertFalse(trail.getState());
	}

	@Test
	public void keepsItsStateBetweenAndOnNull() {
		assertFalse(trail.updateState(at(0.5)));
		assertFalse(trail.getState());
		trail.updateState(at(0));
		assertFalse(trail.updateState(at(0.5)));
		assertFalse(trail.updateState(null));
		assertTrue(trail.getState());
	}
}
