// Stand-in for the context service's client library, which can't be had here.
package com.intel.context.service;

/**
 * An error raised by the context service or by the interface to it.
 */
public class CFException extends Exception {

	/** Where the error was raised. */
	public enum Source {
		CFERROR_SRC_INTERFACE
	}

	/** What went wrong. */
	public enum ErrorCode {
		CFERROR_INTERNAL
	}

	public CFException(String message, Source source, ErrorCode code) {
		super(message);
	}
}
