// Stand-in for the context service's client library, which can't be had here.
package com.intel.context.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A source the context service loads. The host calls these methods directly.
 */
public abstract class SourceAccessService extends Service {

	public abstract void init(SourceEngineAccess access);

	/**
	 * Starts publishing to the data set.
	 */
	public abstract boolean activateContext(SubscriptionTuplet options, DataSetIdent dataSet, SourcePublisher publisher)
			throws CFException;

	/**
	 * Stops publishing to the data set.
	 */
	public abstract boolean deactivateContext(DataSetIdent dataSet) throws CFException;

	public abstract void updateContext();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
