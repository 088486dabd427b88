/*
 * Binds the "Historical.location.trail" dataset, whose rows hold a ref and one longitude/latitude
 * point, and rebuilds a Trail from all rows sharing a ref. The static block builds the options and
 * schema JSON strings before any instance exists, so the constructor can pass them to DbBase.
 */
package com.intel.aware.source.trail.db;

import android.util.Log;

import com.intel.aware.source.trail.svc.Point;
import com.intel.aware.source.trail.svc.Trail;
import com.intel.context.service.CFException;
import com.intel.context.service.Historical;
import com.intel.context.service.Item;
import com.intel.context.service.ItemList;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Table_Trail extends DbBase {

	private static String OPTIONS;
	private static String SCHEMA;
	private static final String[] COLUMNS = { "ref", "longitude", "latitude" };
	private static final String[] COLUMN_TYPES = { "number", "number", "number" };

	static {
		JSONObject obj = new JSONObject(); // OPTIONS
		try {
			// If this put throws, OPTIONS stays null and the constructor passes null on.
			obj.put("max_age", 32);
			OPTIONS = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		obj = new JSONObject(); // SCHEMA
		try {
			JSONObject propertyList = new JSONObject();
			obj.put("type", "object");
			// COLUMNS and COLUMN_TYPES are parallel arrays and must keep equal lengths. For i = 0
			// this adds "ref": {"description":"ref","type":"number","required":true} under
			// "properties".
			for (int i = 0; i < COLUMNS.length; i++) {
				JSONObject property = new JSONObject();
				property.put("description", COLUMNS[i]);
				property.put("type", COLUMN_TYPES[i]);
				property.put("required", true);
				propertyList.put(COLUMNS[i], property);
			}
			obj.put("properties", propertyList);
			SCHEMA = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected Table_Trail(Historical his) {
		super(his, "Historical.location.trail", OPTIONS, SCHEMA);
	}

	/**
	 * Builds a query over this dataset, sorted by creation time ascending and filtered on
	 * value.ref equal to id, so points come back in recording order. Returns null when no row
	 * matches or the service fails. A row without longitude or latitude also aborts the whole load
	 * with null, not a partial trail.
	 */
	public Trail loadWithId(long id) {
		Trail retVal = null;
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("dataSet", getDataset()); // data_set
			JSONObject sort = new JSONObject(); 	// sort by time ascending
			sort.put("createdTime.gmtTime", "asc");
			obj.put("sort", sort);
			JSONObject where = new JSONObject(); 	// where clause
			JSONObject whereId = new JSONObject();
			whereId.put("=", id);
			where.put("value.ref", whereId);
			obj.put("where", where);
			ItemList results = getHistorical().getStoredData(obj.toString());
			if (results.count() == 0) {
		        Log.e("Table_Trail", "Trail with id "+id+" not found!");
		        return retVal;
			}
			
			// Parse data
			ArrayList<Point> points = new ArrayList<Point>();
			points.ensureCapacity(results.count());
			for (int i = 0; i < results.count(); i++) {
				final Item item = results.at(i);
				
				JSONObject value = new JSONObject(item.value);
				// The Point takes longitude first and latitude second; TrailMatcher builds its
				// query points in the same order.
				final double x = value.getDouble("longitude");
				final double y = value.getDouble("latitude");
				
				points.add(new Point(x, y));
			}
			
			retVal = new Trail(points);
        } catch (CFException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
		
		return retVal;
	}

}
