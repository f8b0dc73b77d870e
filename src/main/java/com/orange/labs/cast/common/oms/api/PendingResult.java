package com.orange.labs.cast.common.oms.api;

import java.util.concurrent.TimeUnit;

/**
 * Result of a call that completes later: read it with await or have it delivered to a
 * ResultCallback.
 */
public interface PendingResult<R extends Result> {
    R await();

    R await(long time, TimeUnit unit);

    void setResultCallback(ResultCallback<R> callback);

    void setResultCallback(ResultCallback<R> callback, long time, TimeUnit unit);
}
