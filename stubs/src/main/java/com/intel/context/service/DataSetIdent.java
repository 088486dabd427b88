// Stand-in for the context service's client library, which can't be had here.
package com.intel.context.service;

/**
 * Identifies one data set of the service.
 */
public class DataSetIdent {

	public byte[] value;
}
