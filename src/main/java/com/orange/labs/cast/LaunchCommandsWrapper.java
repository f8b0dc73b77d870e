/*
 * Turns application lifecycle requests (launch, running-app query, stop, leave and existence
 * check) into asynchronous DialRestClient calls, and reports each outcome to a ResultCallback as
 * an anonymous result object. Status 0 means success throughout. Nonzero codes from the client are
 * passed through, while parse failures and local precondition failures are reported as 2100.
 * Launching first fetches the app's details and stores the resulting ApplicationMetadata on the
 * client's controller, and only then may stop and restart the app. That order matters because
 * stopApplication reads the id to stop back from the controller's stored metadata.
 */
package com.orange.labs.cast;

import com.orange.labs.cast.common.OCastLog;
import com.orange.labs.cast.common.oms.api.OrangeApiClient;
import com.orange.labs.cast.common.oms.api.Result;
import com.orange.labs.cast.common.oms.api.ResultCallback;
import com.orange.labs.cast.common.oms.api.Status;
import com.orange.labs.cast.network.dial.DialRestClient;
import com.orange.labs.cast.network.dial.responses.ApplicationDetails;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Technology specific commands when application is launched (cast/stop/...)
 *
 */
public class LaunchCommandsWrapper {

    /**
     * Tag passed to OCastLog for every log line written by this class.
     */
    private static final String TAG = "LaunchCommandsWrapper";

    // Start the launching of the app and return immediately
    public static void launchApplication(final OrangeApiClient apiClient, final CastDevice castDevice, final String applicationId,
                                         final boolean relaunchIfRunning,
                                         final ResultCallback<Cast.ApplicationConnectionResult> callback) {

        // Check if app is already running
        DialRestClient.getAppDetails(apiClient.getContext(), castDevice, applicationId,
                new DialRestClient.RequestCallback() {
                    // Runs when the details request completes; castStatusCode 0 means the request
                    // succeeded and result holds the details body to parse.
                    @Override
                    public void onResult(final int castStatusCode, String result) {
                        // Any nonzero code ends the launch here: the caller gets that same code
                        // with null metadata, status and session and wasLaunched false, and no
                        // launch request is sent.
                        if (castStatusCode != 0) {
                            callback.onResult(new Cast.ApplicationConnectionResult() {
                                @Override
                                public Status getStatus() {
                                    return new Status(castStatusCode);
                                }

                                @Override
                                public ApplicationMetadata getApplicationMetadata() {
                                    return null;
                                }

                                @Override
                                public String getApplicationStatus() {
                                    return null;
                                }

                                @Override
                                public String getSessionId() {
                                    return null;
                                }

                                @Override
                                public boolean getWasLaunched() {
                                    return false;
                                }
                            });
                            return;
                        }

                        try {
                            // Parsing may throw SAX, parser-configuration or IO exceptions; these
                            // and any other exception raised in this block go to
                            // throwApplicationConnectionError and are reported as status 2100.
                            final ApplicationDetails appDetails = new ApplicationDetails(result);

                            // Metadata combines the name the device reports with the requested id;
                            // the remaining fields are left null.
                            final ApplicationMetadata applicationMetadata = new ApplicationMetadata(appDetails.getName(), null,
                                    applicationId, null, null);
                            // Stored before any stop is attempted because stopApplication takes
                            // the id to stop from the controller's metadata, not from its
                            // argument; moving this after the stop call would make the stop use
                            // whatever metadata was stored earlier, or fail with 2100 when none
                            // was.
                            apiClient.getController().setApplicationMetadata(applicationMetadata);

                            OCastLog.d(TAG, "Application (" + applicationId + ") is " + (appDetails.isRunning() ? "already" : "not") + " running");
                            // The app counts as already running only when the reported name equals
                            // the requested id exactly and the device says it runs; every other
                            // case goes straight to a fresh launch.
                            if (appDetails.getName().equals(applicationId) && appDetails.isRunning()) {
                                // With relaunch requested the chain is stop, then start on
                                // success, so the callback fires once, either from
                                // startApplication or from the failure branch below.
                                if (relaunchIfRunning) {
                                    stopApplication(apiClient, castDevice, applicationId, new ResultCallback<Status>() {
                                        @Override
                                        public void onResult(Status status) {
                                            // Only a successful stop leads to a fresh launch,
                                            // reusing the metadata built from the details read
                                            // before stopping.
                                            if (status.isSuccess()) {
                                                // Application is stopped, start it
                                                startApplication(apiClient, castDevice, applicationId, callback, applicationMetadata);
                                            } else {
                                                // A failed stop is reported as 2100 whatever code
                                                // the stop returned; the status text always reads
                                                // running, since this branch is only reached for a
                                                // running app.
                                                callback.onResult(new Cast.ApplicationConnectionResult() {
                                                    @Override
                                                    public Status getStatus() {
                                                        return new Status(2100);
                                                    }

                                                    @Override
                                                    public ApplicationMetadata getApplicationMetadata() {
                                                        return applicationMetadata;
                                                    }

                                                    @Override
                                                    public String getApplicationStatus() {
                                                        return appDetails.isRunning() ? "running" : "stopped";
                                                    }

                                                    @Override
                                                    public String getSessionId() {
                                                        return null;
                                                    }

                                                    @Override
                                                    public boolean getWasLaunched() {
                                                        return false;
                                                    }
                                                });
                                            }
                                        }
                                    });
                                } else {
                                    // Without relaunch, an already running app is reported as
                                    // success with status running and wasLaunched true, and no
                                    // launch request is sent.
                                    callback.onResult(new Cast.ApplicationConnectionResult() {
                                        @Override
                                        public Status getStatus() {
                                            return new Status(0);
                                        }

                                        @Override
                                        public ApplicationMetadata getApplicationMetadata() {
                                            // Read from the controller when the getter is called,
                                            // so it returns the object stored above unless the
                                            // controller's metadata is replaced before then.
                                            return apiClient.getController().getApplicationMetadata();
                                        }

                                        @Override
                                        public String getApplicationStatus() {
                                            return "running";
                                        }

                                        @Override
                                        public String getSessionId() {
                                            return null;
                                        }

                                        @Override
                                        public boolean getWasLaunched() {
                                            return true;
                                        }
                                    });
                                }
                            } else {
                                // Application is not running, start it
                                startApplication(apiClient, castDevice, applicationId, callback, applicationMetadata);
                            }
                        } catch (SAXException e) {
                            throwApplicationConnectionError(e, callback);
                        } catch (ParserConfigurationException e) {
                            throwApplicationConnectionError(e, callback);
                        } catch (IOException e) {
                            throwApplicationConnectionError(e, callback);
                        } catch (Exception e) {
                            throwApplicationConnectionError(e, callback);
                        }
                    }
                }
        );
    }

    public static void getRunningApplication(OrangeApiClient apiClient, CastDevice castDevice,
                                             final ResultCallback<Cast.ApplicationMetadataResult> callback) {

        // Asks the device which application is currently running; unlike a launch, nothing is
        // stored on the controller.
        DialRestClient.getRunningAppDetails(apiClient.getContext(), castDevice,
                new DialRestClient.RequestCallback() {
                    @Override
                    public void onResult(final int castStatusCode, String result) {
                        // Nonzero codes are forwarded unchanged with null metadata.
                        if (castStatusCode != 0) {
                            callback.onResult(new Cast.ApplicationMetadataResult() {
                                @Override
                                public Status getStatus() {
                                    return new Status(castStatusCode);
                                }

                                @Override
                                public ApplicationMetadata getApplicationMetadata() {
                                    return null;
                                }
                            });
                            return;
                        }

                        try {
                            final ApplicationDetails appDetails = new ApplicationDetails(result);
                            // Only the reported name is kept; the application id in this metadata
                            // is null.
                            final ApplicationMetadata applicationMetadata = new ApplicationMetadata(appDetails.getName(), null,
                                    null, null, null);
                            OCastLog.d(TAG, "Application is " + (appDetails.isRunning() ? "already" : "not") + " running");
                            if (appDetails.isRunning()) {
                                callback.onResult(new Cast.ApplicationMetadataResult() {
                                    @Override
                                    public Status getStatus() {
                                        return new Status(0);
                                    }

                                    @Override
                                    public ApplicationMetadata getApplicationMetadata() {
                                        return applicationMetadata;
                                    }
                                });
                            } else {
                                // A reply that parses but says nothing is running is reported as
                                // status 2005 with null metadata.
                                callback.onResult(new Cast.ApplicationMetadataResult() {
                                    @Override
                                    public Status getStatus() {
                                        return new Status(2005);
                                    }

                                    @Override
                                    public ApplicationMetadata getApplicationMetadata() {
                                        return null;
                                    }
                                });
                            }
                        } catch (SAXException | ParserConfigurationException | IOException e) {
                            // Only these three parse exceptions are caught here and reported as
                            // 2100; other exceptions are not handled in this callback.
                            callback.onResult(new Cast.ApplicationMetadataResult() {
                                @Override
                                public Status getStatus() {
                                    return new Status(2100);
                                }

                                @Override
                                public ApplicationMetadata getApplicationMetadata() {
                                    return null;
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Reports a failed connection as status 2100 with every other field null or false, then prints
     * the exception's stack trace after the callback has returned.
     */
    private static void throwApplicationConnectionError(Exception e, ResultCallback<Cast.ApplicationConnectionResult> callback) {
        callback.onResult(new Cast.ApplicationConnectionResult() {
            @Override
            public Status getStatus() {
                return new Status(2100);
            }

            @Override
            public ApplicationMetadata getApplicationMetadata() {
                return null;
            }

            @Override
            public String getApplicationStatus() {
                return null;
            }

            @Override
            public String getSessionId() {
                return null;
            }

            @Override
            public boolean getWasLaunched() {
                return false;
            }
        });
        e.printStackTrace();
    }

    /**
     * Sends the launch request with metadata built by the caller; the result mirrors the response
     * code, so 0 yields running and wasLaunched true, and any other code yields stopped, false and
     * that code as the status.
     */
    private static void startApplication(final OrangeApiClient apiClient, CastDevice castDevice, final String applicationId,
                                          final ResultCallback<Cast.ApplicationConnectionResult> callback,
                                          final ApplicationMetadata applicationMetadata) {
        OCastLog.d(TAG, "Launching application, timestamp=" + System.currentTimeMillis());
        DialRestClient.launchApp(apiClient.getContext(), castDevice, applicationId,
                new DialRestClient.RequestCallback() {
                    @Override
                    public void onResult(final int responseCode, String result) {
                        OCastLog.v(TAG, "startApplication responseCode = " + responseCode + " result = " + result);
                        callback.onResult(new Cast.ApplicationConnectionResult() {
                            @Override
                            public ApplicationMetadata getApplicationMetadata() {
                                return applicationMetadata;
                            }

                            @Override
                            public String getApplicationStatus() {
                                return responseCode == 0 ? "running" : "stopped";
                            }

                            @Override
                            public boolean getWasLaunched() {
                                return responseCode == 0;
                            }

                            @Override
                            public Status getStatus() {
                                return new Status(responseCode);
                            }

                            @Override
                            public String getSessionId() {
                                // No session id is provided on this path.
                                return null;
                            }
                        });
                    }
                }
        );
    }

    public static void stopApplication(OrangeApiClient apiClient, CastDevice castDevice, String applicationName,
                                       final ResultCallback<Status> callback) {
        OCastLog.d(TAG, "Stopping application, timestamp=" + System.currentTimeMillis());

        // Fails with 2100 and sends no request when there is no device, no connected controller or
        // no metadata stored on the controller yet. The id sent to the device always comes from
        // that stored metadata.
        ApplicationMetadata applicationMetadata = null;
        // Both the controller lookup and its metadata getter run inside this try, so an
        // IllegalStateException from either leaves the metadata null and leads to the 2100 result
        // below.
        try {
            applicationMetadata = apiClient.getController().getApplicationMetadata();
        } catch (IllegalStateException notConnected) {
            OCastLog.d(TAG, "Client is not connected");
        }
        if (castDevice == null || applicationMetadata == null) {
            callback.onResult(new Status(2100));
        } else {

            String applicationId = applicationMetadata.getApplicationId();

            DialRestClient.stopApp(apiClient.getContext(), castDevice, applicationId,
                    new DialRestClient.RequestCallback() {
                        @Override
                        public void onResult(int responseCode, String result) {
                            // The device's response code becomes the status unchanged, so 0 means
                            // the stop succeeded.
                            callback.onResult(new Status(responseCode));
                        }
                    }
            );
        }
    }

    /**
     * Completes immediately with status 0 without contacting the device.
     */
    public static void leaveApplication(OrangeApiClient apiClient, CastDevice castDevice,
                                        ResultCallback<Status> callback) {
        callback.onResult(new Status(0));
    }

    /**
     * Uses the app-details request only for its status code: 0 means the device answered for
     * applicationName, and the response body is not parsed.
     */
    public static void applicationExists(OrangeApiClient apiClient, CastDevice castDevice, String applicationName,
                                         final ResultCallback<Result> callback) {
        DialRestClient.getAppDetails(apiClient.getContext(), castDevice, applicationName,
                new DialRestClient.RequestCallback() {
                    @Override
                    public void onResult(final int castStatusCode, String result) {
                        callback.onResult(new Result() {
                            @Override
                            public Status getStatus() {
                                return new Status(castStatusCode);
                            }
                        });
                    }
                }
        );
    }
}
