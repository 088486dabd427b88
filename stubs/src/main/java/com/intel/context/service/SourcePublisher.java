// Stand-in for the context service's client library, which can't be had here.
package com.intel.context.service;

/**
 * Takes the items a source publishes to a data set.
 */
public interface SourcePublisher {

	void publishContextUpdate(DataSetIdent dataSet, Item item);
}
