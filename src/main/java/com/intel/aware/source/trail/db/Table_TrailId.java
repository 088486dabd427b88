/*
 * Binds the "Historical.location.trailid" dataset, whose rows hold a trail id, along and reverse
 * counts, and the ref that links to point rows in the trail dataset. getTrailDescriptors turns the
 * stored rows into TrailDescriptor objects, newest first. TrailHelper then resolves each ref
 * through Table_Trail. The static block prepares options and schema exactly as Table_Trail does.
 */
package com.intel.aware.source.trail.db;

import com.intel.context.service.CFException;
import com.intel.context.service.Historical;
import com.intel.context.service.Item;
import com.intel.context.service.ItemList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Table_TrailId extends DbBase {

    public static String OPTIONS;
    private static String SCHEMA;
    private static final String[] COLUMNS = {"id", "along", "reverse", "ref"};
    private static final String[] COLUMN_TYPES = {"number", "number", "number", "number"};

    static {
        JSONObject obj = new JSONObject(); // OPTIONS
        try {
            // If this put throws, OPTIONS stays null.
            obj.put("max_age", 31);
            OPTIONS = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        obj = new JSONObject(); // SCHEMA
        try {
            JSONObject propertyList = new JSONObject();
            obj.put("type", "object");
            // Parallel arrays: index i pairs a column name with its type, so both arrays must keep
            // the same length.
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

    protected Table_TrailId(Historical his) {
        super(his, "Historical.location.trailid", OPTIONS, SCHEMA);
    }

    /**
     * A positive queryLimit adds a "limit" clause; zero or a negative value fetches every row. An
     * empty result gives an empty list, while a service error or any row missing a field gives
     * null.
     */
    public List<TrailDescriptor> getTrailDescriptors(int queryLimit) {
        List<TrailDescriptor> retVal = null;

        try {
            JSONObject obj = new JSONObject();
            {
                obj.put("dataSet", getDataset());
                JSONObject sort = new JSONObject();
                // Descending creation time puts the newest rows first, so a limit keeps the newest
                // rather than the oldest.
                sort.put("createdTime.gmtTime", "desc");
                obj.put("sort", sort);
                if (queryLimit > 0) {
                    JSONObject qlimit = new JSONObject();
                    qlimit.put("count", queryLimit);
                    obj.put("limit", qlimit);
                }
                // The latestOf clause names "value_id" under itemIdentifiers; the JSON sent looks
                // like {"latestOf":{"itemIdentifiers":["value_id"]}}.
                JSONArray latest = new JSONArray();
                latest.put("value_id");
                JSONObject latestof = new JSONObject();
                latestof.put("itemIdentifiers", latest);
                obj.put("latestOf", latestof);
            }
            ItemList results = getHistorical().getStoredData(obj.toString());
            // Parse data
            ArrayList<TrailDescriptor> trails = new ArrayList<TrailDescriptor>();
            trails.ensureCapacity(results.count());
            for (int i = 0; i < results.count(); i++) {
                final Item item = results.at(i);

                // Each item value is a JSON string. A missing or non-numeric field throws
                // JSONException and discards every descriptor already parsed.
                JSONObject value = new JSONObject(item.value);
                TrailDescriptor t = new TrailDescriptor();
                t.id = value.getLong("id");
                t.cnt_along = value.getInt("along");
                t.cnt_reverse = value.getInt("reverse");
                // The ref is what TrailHelper passes to Table_Trail.loadWithId to fetch the
                // points.
                t.setRef(value.getLong("ref"));
                trails.add(t);
            }

            retVal = trails;
        } catch (CFException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }

}
