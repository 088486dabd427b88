package com.intel.context.service;

import android.os.RemoteException;

/**
 * Historical Interface for using CAC historical service.
 */
public class Historical {
	/**
	 * Each call passes a CFExceptionContainer so errors raised by the service come back and are
	 * rethrown here.
	 */
	private IHistoricalBinder binder;
	private CFException genericException;

	public Historical(IHistoricalBinder binder) {
		this.binder = binder;
		// Built once and rethrown for every RemoteException. Its stack trace is from construction,
		// not from the failed call.
		genericException = new CFException("There was a problem communicating with CAC",
				CFException.Source.CFERROR_SRC_INTERFACE, CFException.ErrorCode.CFERROR_INTERNAL);
	}

	/**
	 * Utility method for getting historical data based on query string.
	 *
	 * @param query The query string.
	 * @return The stored items.
	 */
	public ItemList getStoredData(String query) throws CFException {
		if (query == null)
			throw new IllegalArgumentException();

		try {
			CFExceptionContainer cContainer = new CFExceptionContainer();
			ItemList ret = binder.getStoredData(query, cContainer);
			// An empty container means the service reported no error and ret is the result.
			if (cContainer.isEmpty())
				return ret;
			else
				throw cContainer.getE();
		} catch (RemoteException e) {
			throw genericException;
		}
	}

	/**
	 * Utility method for getting a data set based on record tuple data.
	 *
	 * @param tuple The record tuple data.
	 * @param options The filter passed to the service.
	 * @return The data set.
	 */
	public String getDataSet(RecordTuple tuple, String options) throws CFException {

		// Only tuple is checked; options may be null.
		if (tuple == null)
			throw new IllegalArgumentException();

		try {
			CFExceptionContainer cContainer = new CFExceptionContainer();
			String ret = binder.getDataSet(tuple, options, cContainer);
			if (cContainer.isEmpty())
				return ret;
			else
				throw cContainer.getE();
		} catch (RemoteException e) {
			throw genericException;
		}
	}
}
