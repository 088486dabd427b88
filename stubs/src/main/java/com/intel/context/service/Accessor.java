// Stand-in for the context service's client library, which can't be had here: it connects to
// the stand-in ContextService of this process.
package com.intel.context.service;

import android.content.Context;

/**
 * A connection to the context service.
 */
public class Accessor {

	private ContextService service;

	public Accessor(Context context) throws CFException {
		service = ContextService.getInstance();
	}

	public Historical getHistoricalInterface() throws CFException {
		return new Historical(connected());
	}

	public Subscription getSubscriptionInterface() throws CFException {
		return connected();
	}

	/**
	 * Drops the connection; the interfaces can't be had from it after this.
	 */
	public void disconnect() {
		service = null;
	}

	private ContextService connected() throws CFException {
		if (service == null)
			throw new CFException("Not connected to CAC", CFException.Source.CFERROR_SRC_INTERFACE,
					CFException.ErrorCode.CFERROR_INTERNAL);
		return service;
	}
}
