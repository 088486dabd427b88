// Stand-in for the context service's client library, which can't be had here.
package com.intel.context.service;

import android.os.RemoteException;

/**
 * Receives the items of the data sets it is subscribed to, and the answers to its requests.
 */
public interface ItemObserver {

	void itemReceived(Item item) throws RemoteException;

	void subscriptionStatus(DataSetIdent dataSetIdent, CFSubscriptionState state) throws RemoteException;
}
