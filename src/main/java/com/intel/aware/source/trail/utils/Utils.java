/*
 * Helpers for the trail source: a hex map key for data set identifiers, distances from a point to
 * a segment or a polyline of Points, each scaled by 111.194, and a one-line text form of a
 * Location.
 */
package com.intel.aware.source.trail.utils;

import android.location.Location;

import com.intel.aware.source.trail.svc.Point;
import com.intel.context.service.DataSetIdent;

import java.util.Locale;

public class Utils {

	// used to change a dataSet into a string so it can be used as a key for a map
	public static String dataSet2string(DataSetIdent dataSet) {
		StringBuilder sb = new StringBuilder();
		// Each byte becomes two uppercase hex digits, so {0x0A, 0xFF} gives "0AFF".
		for (byte b : dataSet.value) {
			sb.append(String.format("%1$02X", b));
		}

		return sb.toString();
	}

	/**
	 * Returns the smallest distance to any consecutive pair of routine points. With fewer than two
	 * points the loop never runs and 1e10 is returned.
	 */
	public static double getDistance(Point point, Point[] routine) {
		double min_dist = 10000000000.0;

		for (int j = 0; j < routine.length - 1; j++) {
			double dist = Utils.getDistance(routine[j], point, routine[j + 1]);
			if (dist < min_dist) {
				min_dist = dist;
			}
		}

		return min_dist;
	}

	public static double getDistance(Point line_end1, Point point, Point line_end2) {
		double line_length = Math.hypot(line_end2.x - line_end1.x, line_end2.y - line_end1.y);
		double distance;

		// A segment shorter than 1e-10 is treated as a single point to avoid dividing by zero.
		if (line_length < 1e-10) {
			distance = getDistance(line_end1, point);
		} else {
			double length1 = getDistance(line_end1, line_end2);
			double length2 = getDistance(line_end1, point);
			double length3 = getDistance(line_end2, point);

			// An obtuse angle at line_end1 makes that end the nearest point. For segment
			// (0,0)-(1,0) and point (-1,0), length3² is 4L², which is at least 2L², so the result
			// is length2.
			if (length3 * length3 >= length2 * length2 + length1 * length1) {
				distance = length2;
			} else if (length2 * length2 >= length3 * length3 + length1 * length1) {
				distance = length3;
			} else {
				// Otherwise the perpendicular distance is the cross product divided by the segment
				// length. For segment (0,0)-(1,0) and point (0.5,1) this is 1/1*111.194.
				distance = Math.abs((line_end2.y - line_end1.y) * point.x - (line_end2.x - line_end1.x) * point.y
						+ line_end2.x * line_end1.y - line_end1.x * line_end2.y)
						/ line_length * 111.194;
			}
		}
		return distance;

	}

	public static double getDistance(Point point1, Point point2) {
		return Math.hypot(point1.x - point2.x, point1.y - point2.y) * 111.194;
	}

	public static String formatLocation(Location loc) {
		return String.format(Locale.US, "%.6f %.6f %.2f %s", loc.getLongitude(), loc.getLatitude(), loc.getAccuracy(),
				loc.getProvider());
	}

}
