// Stand-in for the context service's client library, which can't be had here.
package com.intel.context.service;

import java.util.List;

/**
 * The items a query gives, in the order it gives them.
 */
public class ItemList {

	private final List<Item> items;

	ItemList(List<Item> items) {
		this.items = items;
	}

	public int count() {
		return items.size();
	}

	public Item at(int index) {
		return items.get(index);
	}
}
