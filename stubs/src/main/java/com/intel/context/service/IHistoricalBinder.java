// Stand-in for the context service's client library, which can't be had here.
package com.intel.context.service;

import android.os.RemoteException;

/**
 * The service side of Historical: errors come back in the container.
 */
public interface IHistoricalBinder {

	ItemList getStoredData(String query, CFExceptionContainer container) throws RemoteException;

	String getDataSet(RecordTuple tuple, String options, CFExceptionContainer container) throws RemoteException;
}
