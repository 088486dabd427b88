/*
 * Wraps a Historical store handle and, on init, looks up the one dataset matching a type
 * identifier and an options string. Subclasses call init first, then query through getHistorical
 * and getDataset.
 */
package com.intel.aware.source.trail.db;

import com.intel.context.service.CFException;
import com.intel.context.service.Historical;
import com.intel.context.service.RecordTuple;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbBase {

    // main data
    private final Historical mHistorical;

    // table options
    private final String mIdent;
    private final String mOptions;

    // derived stuff
    private String mDataset;

    protected DbBase(Historical historical,
            String type, String options, String schema) {
        mHistorical = historical;
        mIdent = type;
        mOptions = options;
    }

    /**
     * Must succeed before subclasses query, since getDataset stays null until then; returns false
     * when the lookup finds no unique dataset.
     */
    protected boolean init() {
        mDataset = findTable();
        return mDataset != null;
    }

    protected final Historical getHistorical() {
        return mHistorical;
    }

    protected final String getDataset() {
        return mDataset;
    }

    /**
     * Sends a tuple with the identifier, options and an empty date request, then reads the reply's
     * "dataSet" array. Only a single entry is accepted: zero or several entries, a CFException or
     * a malformed reply all yield null.
     */
    protected String findTable() {
        String ds = null;
        RecordTuple tup = new RecordTuple();
        tup.setIdentifier(mIdent);
        tup.setOptions(mOptions);
        tup.setDateTimeRequest("");
        try {
            String reply = mHistorical.getDataSet(tup, "");
            JSONObject obj = new JSONObject(reply);
            JSONArray array = obj.getJSONArray("dataSet");
            if(array.length() == 1) {
                ds = array.getString(0);
            }
        } catch (CFException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ds;
    }
}
