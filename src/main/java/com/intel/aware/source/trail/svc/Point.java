/*
 * An immutable coordinate pair: both fields are final and set only by the constructor.
 */
package com.intel.aware.source.trail.svc;

/**
 * A trail point or a fix: x is the longitude and y the latitude.
 */
public class Point {

	public final double x;
	public final double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

}
