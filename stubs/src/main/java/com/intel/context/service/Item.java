// Stand-in for the context service's client library, which can't be had here.
package com.intel.context.service;

/**
 * One item of a data set; its value is a JSON object.
 */
public class Item {

	public String value;

	public String getValue() {
		return value;
	}
}
