// Stand-in for the context service's client library, which can't be had here.
package com.intel.context.service;

/**
 * What the service hands a source on init.
 */
public interface SourceEngineAccess {
}
