// Stand-in for the context service, which can't be had here: one per process, in memory. It
// keeps the data sets, answers Historical's queries and Subscription's requests, and takes what a
// recorder publishes.
package com.intel.context.service;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContextService extends Subscription implements IHistoricalBinder, SourcePublisher {

	private static final ContextService sInstance = new ContextService();

	private final List<DataSet> mDataSets = new ArrayList<DataSet>();

	public static ContextService getInstance() {
		return sInstance;
	}

	/**
	 * The data set of this identifier and options, made empty if there is none yet.
	 */
	public synchronized DataSetIdent getDataSetIdent(String identifier, String options) {
		return dataSet(identifier, options).ident;
	}

	/**
	 * Appends the item to the data set and hands it to the data set's observers.
	 */
	@Override
	public synchronized void publishContextUpdate(DataSetIdent dataSet, Item item) {
		for (DataSet ds : mDataSets) {
			if (Arrays.equals(ds.ident.value, dataSet.value)) {
				ds.items.add(item);
				for (ItemObserver observer : new ArrayList<ItemObserver>(ds.observers)) {
					try {
						observer.itemReceived(item);
					} catch (RemoteException e) {
						Log.w("ContextService", "observer gone", e);
					}
				}
			}
		}
	}

	/**
	 * Reads the tuple as a binder call carries it and answers the names of its data sets.
	 */
	@Override
	public synchronized String getDataSet(RecordTuple tuple, String options, CFExceptionContainer container) {
		Parcel parcel = Parcel.obtain();
		tuple.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		DataSet ds = find(parcel.readString(), parcel.readString());
		parcel.recycle();

		JSONArray names = new JSONArray();
		if (ds != null)
			names.put(ds.name);
		return "{\"dataSet\":" + names + "}";
	}

	/**
	 * Runs a query of dataSet, where ("value.F": {"=": v}), latestOf (itemIdentifiers "value_F"),
	 * sort (createdTime.gmtTime asc or desc) and limit (count), in that order.
	 */
	@Override
	public synchronized ItemList getStoredData(String query, CFExceptionContainer container) {
		try {
			JSONObject q = new JSONObject(query);
			DataSet ds = null;
			for (DataSet d : mDataSets) {
				if (d.name.equals(q.optString("dataSet")))
					ds = d;
			}
			if (ds == null)
				throw new JSONException("No data set " + q.opt("dataSet"));

			List<Item> items = new ArrayList<Item>();
			JSONObject where = q.optJSONObject("where");
			for (Item item : ds.items) {
				if (where == null || matches(where, new JSONObject(item.value)))
					items.add(item);
			}

			JSONObject latestOf = q.optJSONObject("latestOf");
			if (latestOf != null) {
				// newest first, so the first item seen for a key is the one kept
				JSONArray identifiers = latestOf.getJSONArray("itemIdentifiers");
				Set<String> seen = new HashSet<String>();
				for (int i = items.size() - 1; i >= 0; i--) {
					JSONObject value = new JSONObject(items.get(i).value);
					StringBuilder key = new StringBuilder();
					for (int j = 0; j < identifiers.length(); j++)
						key.append(value.opt(field(identifiers.getString(j), "value_"))).append('\n');
					if (!seen.add(key.toString()))
						items.remove(i);
				}
			}

			JSONObject sort = q.optJSONObject("sort");
			if (sort != null) {
				String order = sort.getString("createdTime.gmtTime");
				if (order.equals("desc"))
					Collections.reverse(items);
				else if (!order.equals("asc"))
					throw new JSONException("Bad sort order " + order);
			}

			JSONObject limit = q.optJSONObject("limit");
			if (limit != null && limit.getInt("count") < items.size())
				items = items.subList(0, limit.getInt("count"));
			return new ItemList(items);
		} catch (JSONException e) {
			container.setE(new CFException(e.getMessage(), CFException.Source.CFERROR_SRC_INTERFACE,
					CFException.ErrorCode.CFERROR_INTERNAL));
			return null;
		}
	}

	@Override
	public DataSetIdent addItemObserver(ItemObserver observer, SubscriptionTuplet tuplet) throws CFException {
		DataSet ds;
		synchronized (this) {
			ds = dataSet(tuplet.identifier, tuplet.options);
			ds.observers.add(observer);
		}
		answer(observer, ds.ident, CFSubscriptionState.CFActionCode.ACODE_ADD_ITEM_OBSERVER,
				CFSubscriptionState.CFActionStatus.ASTATUS_SUBSCRIPTION_OK);
		return ds.ident;
	}

	@Override
	public void removeAllItemObservers(ItemObserver observer) throws CFException {
		synchronized (this) {
			for (DataSet ds : mDataSets) {
				ds.observers.remove(observer);
			}
		}
		answer(observer, null, CFSubscriptionState.CFActionCode.ACODE_REMOVE_ALL_ITEM_OBSERVER,
				CFSubscriptionState.CFActionStatus.ASTATUS_ALL_SUBSCRIPTION_REMOVED_OK);
	}

	private static void answer(ItemObserver observer, DataSetIdent ident, CFSubscriptionState.CFActionCode code,
			CFSubscriptionState.CFActionStatus status) throws CFException {
		try {
			observer.subscriptionStatus(ident, new CFSubscriptionState(code, status));
		} catch (RemoteException e) {
			throw new CFException("Observer gone", CFException.Source.CFERROR_SRC_INTERFACE,
					CFException.ErrorCode.CFERROR_INTERNAL);
		}
	}

	private static boolean matches(JSONObject where, JSONObject value) throws JSONException {
		for (Iterator<String> keys = where.keys(); keys.hasNext();) {
			String key = keys.next();
			Object expected = where.getJSONObject(key).get("=");
			Object actual = value.opt(field(key, "value."));
			boolean equal = expected instanceof Number && actual instanceof Number
					? ((Number) expected).doubleValue() == ((Number) actual).doubleValue()
					: expected.equals(actual);
			if (!equal)
				return false;
		}
		return true;
	}

	/**
	 * The value field a query names with this prefix.
	 */
	private static String field(String name, String prefix) throws JSONException {
		if (!name.startsWith(prefix))
			throw new JSONException("Bad field " + name);
		return name.substring(prefix.length());
	}

	private DataSet dataSet(String identifier, String options) {
		DataSet ds = find(identifier, options);
		if (ds == null) {
			ds = new DataSet(identifier + "." + mDataSets.size(), identifier, options);
			mDataSets.add(ds);
		}
		return ds;
	}

	private DataSet find(String identifier, String options) {
		for (DataSet ds : mDataSets) {
			if (ds.identifier.equals(identifier) && String.valueOf(ds.options).equals(String.valueOf(options)))
				return ds;
		}
		return null;
	}

	/**
	 * A data set: its items in the order they were created, and its observers.
	 */
	private static class DataSet {
		final String name;
		final String identifier;
		final String options;
		final DataSetIdent ident = new DataSetIdent();
		final List<Item> items = new ArrayList<Item>();
		final List<ItemObserver> observers = new ArrayList<ItemObserver>();

		DataSet(String name, String identifier, String options) {
			this.name = name;
			this.identifier = identifier;
			this.options = options;
			ident.value = name.getBytes(StandardCharsets.UTF_8);
		}
	}
}
