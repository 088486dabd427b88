// Stand-in for the context service's client library, which can't be had here.
package com.intel.context.service;

/**
 * Subscribes observers to data sets. Each request is answered through the observer's
 * subscriptionStatus.
 */
public abstract class Subscription {

	/**
	 * @return The data set the observer now receives the items of.
	 */
	public abstract DataSetIdent addItemObserver(ItemObserver observer, SubscriptionTuplet tuplet) throws CFException;

	/**
	 * Takes the observer off every data set.
	 */
	public abstract void removeAllItemObservers(ItemObserver observer) throws CFException;
}
