/*
 * Checks the distance from a point to a polyline: the nearest segment wins, projections are
 * clamped to segment ends, and fewer than two points give 1e10.
 */
package com.intel.aware.source.trail.utils;

import static org.junit.Assert.assertEquals;

import com.intel.aware.source.trail.svc.Point;

import org.junit.Test;

public class UtilsTest {

	private static final double KM = 111.194; // one degree in the code's distance unit

	@Test
	public void beyondAnEndMeasuresToThatEnd() {
		Point[] segment = { new Point(0, 0), new Point(1, 0) };
		assertEquals(KM, Utils.getDistance(new Point(2, 0), segment), 1e-9);
		// (-1, 1) lies before the start, so it measures to (0, 0), the square root of 2 degrees
		// away.
		assertEquals(Math.hypot(1, 1) * KM, Utils.getDistance(new Point(-1, 1), segment), 1e-9);
	}

	@Test
	public void besideASegmentMeasuresSquareToTheLine() {
		Point[] segment = { new Point(0, 0), new Point(1, 0) };
		assertEquals(0.3 * KM, Utils.getDistance(new Point(0.5, 0.3), segment), 1e-9);
		assertEquals(0.3 * KM, Utils.getDistance(new Point(0.5, -0.3), segment), 1e-9);
	}

	@Test
	public void nearestOfSeveralSegmentsCounts() {
		Point[] routine = { new Point(0, 0), new Point(1, 0), new Point(1, 1) };
		// The first segment is hypot(0.2, 0.5), about 0.54 degrees, away; the second, along x = 1,
		// is only 0.2 away.
		assertEquals(0.2 * KM, Utils.getDistance(new Point(1.2, 0.5), routine), 1e-9);
	}

	@Test
	public void zeroLengthSegmentMeasuresToItsPoint() {
		Point[] segment = { new Point(1, 1), new Point(1, 1) };
		// A zero-length segment has no direction to project onto, so the distance is to its point.
		assertEquals(KM, Utils.getDistance(new Point(1, 2), segment), 1e-9);
	}

	@Test
	public void fewerThanTwoPointsGiveNoSegment() {
		assertEquals(1e10, Utils.getDistance(new Point(0, 0), new Point[] { new Point(0, 0) }), 0);
		assertEquals(1e10, Utils.getDistance(new Point(0, 0), new Point[0]), 0);
	}
}
