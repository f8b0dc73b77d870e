package com.orange.labs.cast.common.oms.api;

/**
 * Handle naming an API that an OrangeApiClient is built with. Its options implement ApiOptions.
 */
public class Api {

    /**
     * Marker for the options given together with an Api to OrangeApiClient.Builder.addApi.
     */
    public interface ApiOptions {
    }
}
