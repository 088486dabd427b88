/*
 * Holds one recorded trail's points and a hysteresis flag for whether the latest position lies on
 * the trail.
 */
package com.intel.aware.source.trail.svc;

import com.intel.aware.source.trail.utils.Utils;

import java.util.List;

public class Trail {

    private final List<Point> mPoints;
    private boolean mState;

    public Trail(List<Point> points) {
        mPoints = points;
    }

    public int size() {
        return mPoints == null ? 0 : mPoints.size();
    }

    /**
     * Measures the point's distance to the trail with Utils.getDistance and flips state only
     * across the two thresholds; returns true only on a flip. Example: off-trail, dist 0.5 gives
     * no change and false; dist 0.2 turns it on and gives true; a later 0.5 keeps it on. A null
     * point changes nothing.
     */
    public boolean updateState(Point point) {
        if (point == null) {
            return false;
        }

        boolean dirty = false;
        double dist = Utils.getDistance(point, mPoints.toArray(new Point[0]));
        if (mState) {
            // close to trail:
            // - leave trail if distance > 0.7
            if (dist > 0.7) {
                mState = false;
                dirty = true;
            }
        } else {
            // NOT in trail:
            // - go to trail if distance < 0.3
            if (dist < 0.3) {
                mState = true;
                dirty = true;
            }
        }

        return dirty;
    }

    public boolean getState() {
        return mState;
    }

}
