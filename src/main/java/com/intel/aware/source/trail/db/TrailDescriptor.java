/*
 * Holds one trail-id row (id, counts and ref) plus the Trail loaded for that ref.
 */
package com.intel.aware.source.trail.db;

import com.intel.aware.source.trail.svc.Trail;

import java.util.Locale;

public class TrailDescriptor {

    public long id;
    public int cnt_along;
    public int cnt_reverse;
    public Trail trail;
    // private
    private long ref;

    public long getRef() {
        return ref;
    }

    public void setRef(long ref) {
        this.ref = ref;
    }

    /**
     * Reads trail.size(), so trail has to be assigned first, as TrailHelper does for each
     * descriptor it returns.
     */
    @Override
    public String toString() {
        return String.format(Locale.US,
                "[ID=%d,ALONG=%d,REVERSE=%d,POINTS=%d]",
                id, cnt_along, cnt_reverse, trail.size());
    }

}
