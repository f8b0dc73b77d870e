package com.orange.labs.cast.common.oms.api;

/**
 * Receives the Result of a PendingResult.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
