/*
 * Abstract subscriber to one context-service source. subscribe registers an inner observer and
 * blocks until the service reports a status; each data item then reaches the subclass's
 * itemReceived. unsubscribe removes the observer and blocks the same way. The inner observer acts
 * as a one-shot latch: it is reset before each request, filled by the first status callback, and
 * read by waitTrigger. A request started without its own reset would return the previous request's
 * status at once.
 */
package com.intel.aware.source.trail.svc;

import android.os.RemoteException;
import android.util.Log;

import com.intel.context.service.Accessor;
import com.intel.context.service.CFException;
import com.intel.context.service.CFSubscriptionState;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.Item;
import com.intel.context.service.ItemObserver;
import com.intel.context.service.Subscription;
import com.intel.context.service.SubscriptionTuplet;

import java.lang.ref.WeakReference;

public abstract class CacWrapper {

	private final Accessor mAccessor;
	private final MyObserver mObserver;
	private final String mSourceStr;
	private final String mTAG;

	private DataSetIdent mDataIdent;

	public CacWrapper(Accessor acc, String source, String tag) {
		// One observer instance is reused for every subscribe and unsubscribe call.
		mObserver = new MyObserver(this);
		mAccessor = acc;
		mSourceStr = source;
		mTAG = tag;
	}

	public CacWrapper(Accessor acc, String source) {
		this(acc, source, "CacWrapper");
	}

	public abstract void itemReceived(Item item);

	/**
	 * Subscribe data
	 * @param opt CAC subscription options
	 * @return return true for success.
	 * @throws CFException
	 */
	public boolean subscribe(String opt) throws CFException {
		boolean bRet = false;

		// subscribe
		Subscription subs = mAccessor.getSubscriptionInterface();
		SubscriptionTuplet tuplet = new SubscriptionTuplet();
		tuplet.identifier = mSourceStr;
		tuplet.options = opt;
		// The reset has to come before the observer is registered. A status callback that fires
		// before waitTrigger is then kept in the latch, not wiped out.
		mObserver.reset();
		// Stored whatever the outcome. unsubscribe uses it only as a non-null marker that
		// subscribe was called.
		mDataIdent = subs.addItemObserver(mObserver, tuplet);

		try {
			// Blocks the calling thread, without a timeout, until subscriptionStatus fires.
			CFSubscriptionState stats = mObserver.waitTrigger();
			if(stats == null) {
				throw new CFException(
						"subscriptionStatus callback with no returned state",
						CFException.Source.CFERROR_SRC_INTERFACE,
						CFException.ErrorCode.CFERROR_INTERNAL);
			}
			else {
				// Success needs both the ADD_ITEM_OBSERVER action code and SUBSCRIPTION_OK. Either
				// mismatch is logged and returns false, and an interrupt also returns false.
				if (stats.getActionCode() != CFSubscriptionState.CFActionCode.ACODE_ADD_ITEM_OBSERVER) {
					Log.e(mTAG, "subscribe - action_code - "+stats.getActionCode().toString());
				}
				else if (stats.getActionStatus() != CFSubscriptionState.CFActionStatus.ASTATUS_SUBSCRIPTION_OK) {
					Log.e(mTAG, "subscribe - status_code - "+stats.getActionStatus().toString());
				}
				else {
					bRet = true;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return bRet;
	}

	/**
	 * Unsubscribe from subscription
	 * @return return true for success.
	 * @throws CFException
	 */
	public boolean unsubscribe() throws CFException {
		boolean bRet = false;

		// With no prior subscribe, returns false without contacting the service. The marker is
		// cleared before removal, so a second call returns false even if this removal fails.
		if (mDataIdent == null) {
			Log.e(mTAG, "[ERROR] No subscription");
			return bRet;
		}
		else {
			mDataIdent = null;
		}

		// unsubscribe
		Subscription subs = mAccessor.getSubscriptionInterface();
		mObserver.reset();
		subs.removeAllItemObservers(mObserver);

		try {
			CFSubscriptionState stats = mObserver.waitTrigger();
			if(stats == null) {
				throw new CFException(
						"subscriptionStatus callback with no returned state",
						CFException.Source.CFERROR_SRC_INTERFACE,
						CFException.ErrorCode.CFERROR_INTERNAL);
			}
			else {
				// Success needs the REMOVE_ALL_ITEM_OBSERVER action code and
				// ALL_SUBSCRIPTION_REMOVED_OK; anything else is logged and returns false.
				if (stats.getActionCode() != CFSubscriptionState.CFActionCode.ACODE_REMOVE_ALL_ITEM_OBSERVER) {
					Log.e(mTAG, "unsubscribe - action_code - "+stats.getActionCode().toString());
				}
				else if (stats.getActionStatus() != CFSubscriptionState.CFActionStatus.ASTATUS_ALL_SUBSCRIPTION_REMOVED_OK) {
					Log.e(mTAG, "unsubscribe - status_code - "+stats.getActionStatus().toString());
				}
				else {
					bRet = true;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return bRet;
	}
	
	/**
	 * Forwards items to the wrapper through a weak reference and latches the first
	 * subscriptionStatus per reset under its own monitor. Once the wrapper has been collected,
	 * items are only logged and then dropped.
	 */
	private class MyObserver implements ItemObserver {
		
		private CFSubscriptionState mStats;
		private boolean mIsTriggered;
		private final WeakReference<CacWrapper> mWrapper;
		
		public MyObserver(CacWrapper wrapper) {
			mWrapper = new WeakReference<CacWrapper>(wrapper);
		}

		@Override
		public void itemReceived(Item item) throws RemoteException {
			Log.v(mTAG, "itemReceived - "+item.getValue());
			final CacWrapper w = mWrapper.get();
			if (w != null) {
				w.itemReceived(item);
			}
		}

		@Override
		public synchronized void subscriptionStatus(DataSetIdent dataSetIdent, CFSubscriptionState state) throws RemoteException {
			// A second status before reset is logged and ignored, so the first state is the one
			// waitTrigger returns.
			if (mIsTriggered) {
				Log.w(mTAG,"[Fatal] Twice trigged subscriptionStatus happened");
			}
			else {
				mStats = state;
				mIsTriggered = true;
				notifyAll();
			}
		}
		
		public synchronized void reset() {
			mStats = null;
			mIsTriggered = false;
		}
		
		public synchronized CFSubscriptionState waitTrigger() throws InterruptedException {
			// Waits in a loop so a spurious wakeup cannot return before the flag is set.
			while (!mIsTriggered) {
				wait();
			}
			return mStats;
		}
	}

}
