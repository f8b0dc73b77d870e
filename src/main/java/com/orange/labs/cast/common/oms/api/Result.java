package com.orange.labs.cast.common.oms.api;

/**
 * Outcome of an asynchronous call, read through its Status.
 */
public interface Result {
    Status getStatus();
}
