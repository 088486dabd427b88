// Stand-in for the context service's client library, which can't be had here.
package com.intel.context.service;

/**
 * The service's answer to a subscription request.
 */
public class CFSubscriptionState {

	/** The request answered. */
	public enum CFActionCode {
		ACODE_ADD_ITEM_OBSERVER, ACODE_REMOVE_ALL_ITEM_OBSERVER
	}

	/** How the request ended. */
	public enum CFActionStatus {
		ASTATUS_SUBSCRIPTION_OK, ASTATUS_ALL_SUBSCRIPTION_REMOVED_OK
	}

	private final CFActionCode actionCode;
	private final CFActionStatus actionStatus;

	public CFSubscriptionState(CFActionCode actionCode, CFActionStatus actionStatus) {
		this.actionCode = actionCode;
		this.actionStatus = actionStatus;
	}

	public CFActionCode getActionCode() {
		return actionCode;
	}

	public CFActionStatus getActionStatus() {
		return actionStatus;
	}
}
