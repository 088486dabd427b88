// Stand-in for the context service's client library, which can't be had here.
package com.intel.context.service;

/**
 * The identifier and options of the data set a subscription asks for.
 */
public class SubscriptionTuplet {

	public String identifier;
	public String options;
}
