// Stand-in for the context service's client library, which can't be had here.
package com.intel.context.service;

/**
 * Carries an error raised by the service back to the caller of a binder call.
 */
public class CFExceptionContainer {

	private CFException e;

	/**
	 * @return true when the service reported no error.
	 */
	public boolean isEmpty() {
		return e == null;
	}

	public CFException getE() {
		return e;
	}

	/**
	 * Filled by the service side when the call failed.
	 */
	public void setE(CFException e) {
		this.e = e;
	}
}
