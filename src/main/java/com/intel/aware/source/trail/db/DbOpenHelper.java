/*
 * Process-wide singleton that opens an Accessor connection, obtains its Historical interface and
 * registers both trail tables in a map keyed by table class. init must succeed before getTable
 * returns anything, and exit disconnects and empties the map again. All instance methods
 * synchronize on the helper, so init, exit and lookups do not interleave.
 */
package com.intel.aware.source.trail.db;

import android.content.Context;
import android.util.Log;

import com.intel.context.service.Accessor;
import com.intel.context.service.CFException;
import com.intel.context.service.Historical;

import java.util.HashMap;
import java.util.Map;

public final class DbOpenHelper {

    private final Context mCtx;
    private final Map<Class<?>, DbBase> mTables = new HashMap<Class<?>, DbBase>();

    private Accessor mAccessor;
    private Historical mHistorical;


    private DbOpenHelper(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Tables are built in a fixed order, trail first and then trail-id. If either cannot find its
     * dataset, or a CFException is thrown, exit() tears down the partial state and false is
     * returned. True means both tables are registered.
     */
    public synchronized boolean init()
    {
        boolean result = false;
        try {
            mAccessor = new Accessor(mCtx.getApplicationContext());
            mHistorical = mAccessor.getHistoricalInterface();

            Table_Trail tblTrail = new Table_Trail(mHistorical);
            if(tblTrail.init()) {
                mTables.put(Table_Trail.class, tblTrail);
            }
            else {
                Log.e("DbOpenHelper", "Failed to int Table_Trail");
                exit();
                return result;
            }
            Table_TrailId tblTrailId = new Table_TrailId(mHistorical);
            if(tblTrailId.init()) {
                mTables.put(Table_TrailId.class, tblTrailId);
                result = true;
            }
            else {
                Log.e("DbOpenHelper", "Failed to int Table_TrailId");
                exit();
                return result;
            }
        } catch (CFException e) {
            e.printStackTrace();
            exit();
        }

        return result;
    }

    /**
     * Can be called repeatedly: after the first call mAccessor is null, so only the map clear
     * repeats.
     */
    public synchronized void exit() {
        if(mAccessor != null) {
            mAccessor.disconnect();
            mAccessor = null;
        }
        mTables.clear();
    }

    /**
     * Returns null for any class not registered, including before init or after exit.
     */
    public synchronized DbBase getTable(Class<?> tblClazz) {
        return mTables.get(tblClazz);
    }

    private static volatile DbOpenHelper sInstance;

    /**
     * Double-checked creation on the volatile field. The first call with a non-null context
     * creates the instance and later contexts are ignored. A null context before creation returns
     * null.
     */
    public static DbOpenHelper getInstance(Context ctx) {
        if (sInstance == null) {
            synchronized (DbOpenHelper.class) {
                if (sInstance == null && ctx != null) {
                    sInstance = new DbOpenHelper(ctx.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

}
