package com.orange.labs.cast;

import com.orange.labs.cast.common.OCastLog;
import com.orange.labs.cast.common.oms.api.Api;
import com.orange.labs.cast.common.oms.api.OrangeApiClient;
import com.orange.labs.cast.common.oms.api.PendingResult;
import com.orange.labs.cast.common.oms.api.Result;
import com.orange.labs.cast.common.oms.api.Status;

import java.io.IOException;

/**
 * Entry point of the cast API. It holds the shared constants, the Api handle, a single CastApi
 * implementation and the listener, option and result types used with them.
 */
public class Cast {
    private static final String TAG = "Cast";

    /**
     * Key for an extra. Code that reads the extra finds it by this exact string, so changing the
     * value breaks those lookups.
     */
    public static final String EXTRA_APP_NO_LONGER_RUNNING = "com.orange.cast.EXTRA_APP_NO_LONGER_RUNNING";

    /**
     * Upper bound on the length of a message namespace. This class only declares it.
     */
    public static final int MAX_NAMESPACE_LENGTH = 128;

    /**
     * Upper bound on message length: 65536 = 64 * 1024.
     */
    public static final int MAX_MESSAGE_LENGTH = 65536;

    /**
     * Active input state is not known.
     */
    public static final int ACTIVE_INPUT_STATE_UNKNOWN = -1;

    /**
     * Active input state "no".
     *
     * @see Listener#onActiveInputStateChanged(int)
     * @see CastApi#getActiveInputState(OrangeApiClient)
     */
    public static final int ACTIVE_INPUT_STATE_NO = 0;

    /**
     * Active input state "yes".
     *
     * @see Listener#onActiveInputStateChanged(int)
     * @see CastApi#getActiveInputState(OrangeApiClient)
     */
    public static final int ACTIVE_INPUT_STATE_YES = 1;

    /**
     * Standby state is not known.
     */
    public static final int STANDBY_STATE_UNKNOWN = -1;

    /**
     * Standby state meaning that cast device is not in standby.
     *
     * @see Listener#onStandbyStateChanged(int)
     * @see CastApi#getStandbyState(OrangeApiClient)
     */
    public static final int STANDBY_STATE_NO = 0;

    /**
     * Standby state meaning that cast device is in standby.
     *
     * @see Listener#onStandbyStateChanged(int)
     * @see CastApi#getStandbyState(OrangeApiClient)
     */
    public static final int STANDBY_STATE_YES = 1;

    /**
     * One Api instance is created when the class loads and shared by every caller.
     */
    public static final Api API = new Api();

    /**
     * The field has the same name as the CastApi interface. Cast.CastApi used as a value means
     * this shared CastApiImpl; used as a type it means the interface. Every caller gets the same
     * instance, and each call names its own OrangeApiClient.
     */
    public static final CastApi CastApi = new CastApiImpl();

    /**
     * Receives notifications regarding the status, metadata, volume, active input and standby state
     * of the Cast application. All methods do nothing by default.
     */
    public static class Listener {
        /**
         * Called when the status of the cast application has changed.
         *
         * @see CastApi#getApplicationStatus(OrangeApiClient)
         */
        public void onApplicationStatusChanged() {}

        /**
         * Called to notify that the volume of the receiver has changed.
         *
         * @see CastApi#getVolume(OrangeApiClient)
         * @see CastApi#isMute(OrangeApiClient)
         */
        public void onVolumeChanged() {}

        /**
         * Called to notify that the application running on the receiver has stopped.
         *
         * @param statusCode the reason why the application was stopped on the receiver.
         */
        public void onApplicationDisconnected(int statusCode) {}

        /**
         * Called when the application metadata changes.
         *
         * @param applicationMetadata new metadata for the application.
         */
        public void onApplicationMetadataChanged(ApplicationMetadata applicationMetadata) {}

        /**
         * Called when the device's active input state has changed.
         *
         * @param activeInputState the new active input state.
         * @see CastApi#getActiveInputState(OrangeApiClient)
         */
        public void onActiveInputStateChanged(int activeInputState) {}

        /**
         * Called when the device's standby state has changed.
         *
         * @param standbyState the new standby state.
         * @see CastApi#getStandbyState(OrangeApiClient)
         */
        public void onStandbyStateChanged(int standbyState) {}
    }


    /**
     * Options for the Cast API. Use the builder returned by {@link #builder(CastDevice, Listener)}
     * to construct an instance.
     */
    public static final class CastOptions implements Api.ApiOptions {
        /**
         * Set once from the builder and never reassigned. Package-private so code in this package
         * can read them without the getters.
         */
        final CastDevice mCastDevice;
        final Listener mCastListener;

        private boolean mVerboseLoggingEnabled;

        /**
         * Values are copied from the builder when build() runs, so later changes to the builder do
         * not affect an options object that already exists.
         */
        private CastOptions(Builder builder) {
            mVerboseLoggingEnabled = builder.verboseLoggingEnabled;
            mCastDevice = builder.castDevice;
            mCastListener = builder.castListener;
        }

        /**
         * Builder for {@link CastOptions}.
         */
        public static final class Builder {
            /**
             * Verbose logging stays off unless setVerboseLoggingEnabled is called.
             */
            private boolean verboseLoggingEnabled = false;

            private CastDevice castDevice;
            private Listener castListener;

            /**
             * Private, so a builder can only come from CastOptions.builder. The device and
             * listener are fixed here and are not checked for null.
             */
            private Builder(CastDevice castDevice, Listener castListener) {
                this.castDevice = castDevice;
                this.castListener = castListener;
            }

            /**
             * Sets whether verbose logging is enabled. If no value is set, logging is disabled.
             */
            public Builder setVerboseLoggingEnabled(boolean verboseLoggingEnabled) {
                // Besides recording the flag, this changes the global OCastLog setting straight
                // away, before build() and for every client in the process. The last call made
                // anywhere wins.
                this.verboseLoggingEnabled = verboseLoggingEnabled;
                OCastLog.setVerboseLoggingEnabled(verboseLoggingEnabled);

                return this;
            }

            /**
             * Builds a new {@link CastOptions} instance with set parameters.
             */
            public CastOptions build() {
                // Each call returns a new CastOptions, so one builder can produce several option
                // sets.
                return new CastOptions(this);
            }
        }

        /**
         * Returns a new builder for {@link CastOptions}.
         *
         * @param castDevice the CastDevice with which this API is associated.
         * @param castListener the global Cast listener.
         */
        public static Builder builder(CastDevice castDevice, Listener castListener) {
            // Device and listener are passed through unchanged, and null values are accepted.
            return new Builder(castDevice, castListener);
        }

        public CastDevice getCastDevice() {
            return mCastDevice;
        }

        public Listener getCastListener() {
            return mCastListener;
        }
    }

    /**
     * Receives messages for a namespace registered with setMessageReceivedCallbacks. It is given
     * the sending device, the namespace and the message text.
     */
    public interface MessageReceivedCallback {

        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    /**
     * Operations on a connected cast application. Every method takes the OrangeApiClient to act
     * on. Launch, join, stop, leave and send report their outcome through a PendingResult. The
     * synchronous getters and setters throw IllegalStateException when that client is not
     * connected.
     */
    public interface CastApi {
        /**
         * Begins the process to connect to the Cast application.
         *
         * @param api the client used to perform the connection.
         * @return a pending Result that provides an {@link ApplicationConnectionResult} as its result.
         */
        PendingResult<ApplicationConnectionResult> joinApplication(OrangeApiClient api);

        /**
         * Begins the process to connect to the Cast application.
         *
         * @param api the client used to perform the operation.
         * @param applicationId the ID of the application to join.
         * @return a pending Result that provides an {@link ApplicationConnectionResult} as its result.
         */
        PendingResult<ApplicationConnectionResult> joinApplication(OrangeApiClient api, String applicationId);

        /**
         * Begins the process to connect to the Cast application.
         *
         * @param api the client used to perform the operation.
         * @param applicationId the ID of the application to join.
         * @param sessionId the session of the application to join.
         * @return a pending Result that provides an {@link ApplicationConnectionResult} as its result.
         */
        PendingResult<ApplicationConnectionResult> joinApplication(OrangeApiClient api, String applicationId, String sessionId);

        /**
         * Begins the process to connect to the Cast application.
         *
         * @param api the client used to perform the operation.
         * @param applicationId the ID of the application to launch.
         * @return a pending Result that provides an {@link ApplicationConnectionResult} as its result.
         */
        PendingResult<ApplicationConnectionResult> launchApplication(OrangeApiClient api, String applicationId);

        /**
         * Begins the process to connect to the Cast application.
         *
         * @param api the client used to perform the operation.
         * @param applicationId the ID of the application to launch.
         * @param relaunchIfRunning whether the application is relaunched if it is already running.
         * @return a pending Result that provides an {@link ApplicationConnectionResult} as its result.
         */
        PendingResult<ApplicationConnectionResult> launchApplication(OrangeApiClient api, String applicationId, boolean relaunchIfRunning);

        /**
         * Begins the process to connect to the Cast application.
         *
         * @param api the client used to perform the operation.
         * @param applicationId the ID of the application to launch.
         * @param joinOptions options used to launch the application.
         * @return a pending Result that provides an {@link ApplicationConnectionResult} as its result.
         * @see #joinApplication(OrangeApiClient, String, String)
         */
        PendingResult<ApplicationConnectionResult> launchApplication(OrangeApiClient api, String applicationId, LaunchOptions joinOptions);

        /**
         * Checks the availability of an application on the receiver with the specified application id.
         *
         * @param api the client used to perform the call
         * @param applicationId an identifier with which the application can be found.
         * @return a PendingResult with the result of the check.
         */
        PendingResult<Result> applicationExists(OrangeApiClient api, String applicationId);

        /**
         * Stops the running Cast application.
         *
         * @param api the client used to perform the call
         * @return {@link PendingResult} that provides a Status as its result.
         */
        PendingResult<Status> stopApplication(OrangeApiClient api);

        /**
         * Stops the running Cast application with the given session.
         *
         * @param api the client used to perform the call
         * @param sessionId the web application's session.
         * @return {@link PendingResult} that provides a Status as its result.
         */
        PendingResult<Status> stopApplication(OrangeApiClient api, String sessionId);

        /**
         * Leave the running Cast application.
         *
         * @return {@link PendingResult} that provides a Status as its result. {@link Status}
         * indicates the result of the operation.
         */
        PendingResult<Status> leaveApplication(OrangeApiClient api);

        /**
         * Returns whether the Cast device is in standby or not.
         *
         * @return {@link #STANDBY_STATE_UNKNOWN}, {@link #STANDBY_STATE_YES} or {@link #STANDBY_STATE_NO}.
         * @throws IllegalStateException If the {@link OrangeApiClient} is not connected.
         */
        int getStandbyState(OrangeApiClient api) throws IllegalStateException;

        /**
         * Returns the device's active input state.
         *
         * @return {@link #ACTIVE_INPUT_STATE_UNKNOWN}, {@link #ACTIVE_INPUT_STATE_YES} or
         * {@link #ACTIVE_INPUT_STATE_NO}.
         * @throws IllegalStateException If the {@link OrangeApiClient} is not connected.
         */
        int getActiveInputState(OrangeApiClient api) throws IllegalStateException;

        /**
         * Returns the associated application's status.
         *
         * @return Returns the Cast application's status
         * @throws IllegalStateException If the {@link OrangeApiClient} is not connected.
         */
        String getApplicationStatus(OrangeApiClient api) throws IllegalStateException;

        /**
         * Returns the metadata for the associated application
         *
         * @return Returns metadata for the associated application
         * @throws IllegalStateException If the {@link OrangeApiClient} is not connected
         */
        ApplicationMetadata getApplicationMetadata(OrangeApiClient api) throws IllegalStateException;

        /**
         * Requests the metadata for the application that is associated with this session.
         *
         * @param api the client used to perform the call
         * @return a PendingResult that provides an {@link ApplicationMetadataResult} as its result.
         */
        PendingResult<ApplicationMetadataResult> requestRunningWebAppInfo(OrangeApiClient api);

        /**
         * Asks the receiver to report its status. Status is reported to {@link Listener}.
         *
         * @param api the client used to perform the call
         * @throws IllegalStateException If the {@link OrangeApiClient} is not connected.
         * @throws IOException If the status could not be requested.
         */
        void requestStatus(OrangeApiClient api) throws IllegalStateException, IOException;

        /**
         * Returns the cast volume for this application.
         *
         * @throws IllegalStateException If the {@link OrangeApiClient} is not connected.
         */
        double getVolume(OrangeApiClient api) throws IllegalStateException;

        /**
         * Sets the volume at which this application is played on the Cast device.
         *
         * @param volume the new volume
         * @throws IllegalStateException If the {@link OrangeApiClient} is not connected.
         * @throws IllegalArgumentException If the volume is not valid.
         * @throws IOException If the volume could not be sent.
         */
        void setVolume(OrangeApiClient api, double volume) throws IllegalStateException, IllegalArgumentException, IOException;

        /**
         * Returns whether this application on the Cast device is muted or not.
         *
         * @throws IllegalStateException If the {@link OrangeApiClient} is not connected.
         */
        boolean isMute(OrangeApiClient api) throws IllegalStateException;

        /**
         * Sends a mute request to the cast device.
         *
         * @param mute {@code true} to mute the cast device, {@code false} to unmute the cast device.
         * @throws IllegalStateException If the {@link OrangeApiClient} is not connected.
         * @throws IOException If the request could not be sent.
         */
        void setMute(OrangeApiClient api, boolean mute) throws IllegalStateException, IOException;

        /**
         * Routes the message from the custom channel to the receiver application.
         *
         * @param namespace custom namespace.
         * @param message message to be sent to the receiver application
         * @return {@link PendingResult} that provides a Status as its result. {@link Status}
         * indicates the result of the operation.
         */
        PendingResult<Status> sendMessage(OrangeApiClient api, String namespace, String message);

        /**
         * Sets the callbacks to receive messages for the specified namespace
         *
         * @param namespace the namespace to listen on.
         * @param callbacks the callback for this namespace.
         */
        void setMessageReceivedCallbacks(OrangeApiClient api, String namespace, MessageReceivedCallback callbacks)
                throws IOException, IllegalStateException, IllegalArgumentException;

        /**
         * Disables delivery of received messages to previously registered callbacks.
         *
         * @param namespace the namespace whose callbacks are removed.
         */
        void removeMessageReceivedCallbacks(OrangeApiClient api, String namespace) throws IOException, IllegalArgumentException;

    }

    /**
     * Result of joinApplication or launchApplication. getWasLaunched tells a fresh launch apart
     * from joining an application that was already running.
     */
    public interface ApplicationConnectionResult extends Result {
        /**
         * Returns the {@link ApplicationMetadata} of the connected application.
         */
        ApplicationMetadata getApplicationMetadata();

        /**
         * Returns the application status of the application.
         */
        String getApplicationStatus();

        /**
         * Returns the session ID for the connected application.
         */
        String getSessionId();

        /**
         * Returns whether the application was launched as a result of the request.
         */
        boolean getWasLaunched();
    }

    /**
     * Result of requestRunningWebAppInfo. It carries only the metadata of the running application.
     */
    public interface ApplicationMetadataResult extends Result {
        /** Returns the {@link ApplicationMetadata} of the connected application. */
        ApplicationMetadata getApplicationMetadata();
    }
}
