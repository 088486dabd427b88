package com.intel.aware.source.trail.db;

import com.intel.aware.source.trail.svc.Trail;

import java.util.ArrayList;
import java.util.List;

public final class TrailHelper {
	
	private TrailHelper() {
	}
	
	/**
	 * Get trails from the database via CAC
	 * @param limit
	 * 		Max number of trails to load. Set limit to 0 to load all trails.
	 * @return Returns a list of trails, or null if an error occurred
	 */
	public static List<TrailDescriptor> getTrails(int limit) {
		// Returns null when a table is not open or the descriptor query fails. A non-null list may
		// be empty.
		List<TrailDescriptor> retVal = null;
		
		// Get data from
		// DB "Historical.location.trailid"
		Table_TrailId trailIdTable = getTrailIdTable();
		if (trailIdTable == null) {
			return retVal;
		}
		List<TrailDescriptor> list = trailIdTable.getTrailDescriptors(limit);
		if (list == null) {
			return retVal;
		}
		
		// Get data from
		// DB "Historical.location.trail"
		Table_Trail trailTable = getTrailTable();
		retVal = new ArrayList<TrailDescriptor>();
		if (trailTable == null) {
			retVal = null;
		}
		else {
			// One query per descriptor. Descriptors whose points cannot be loaded are left out, so
			// the result can be shorter than list.
			for (TrailDescriptor desc : list) {
				Trail trail = trailTable.loadWithId(desc.getRef());
				if (trail != null) {
					desc.trail = trail;
					retVal.add(desc);
				}
			}
		}
		
		return retVal;
	}

	private static Table_TrailId getTrailIdTable() {
		// Passes a null context, so this finds the helper only if DbOpenHelper.getInstance was
		// already called with a real context.
		return (Table_TrailId) DbOpenHelper.getInstance(null).getTable(Table_TrailId.class);
	}
	
	private static Table_Trail getTrailTable() {
		return (Table_Trail) DbOpenHelper.getInstance(null).getTable(Table_Trail.class);
	}
	
}
