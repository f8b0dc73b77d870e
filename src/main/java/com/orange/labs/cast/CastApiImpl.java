/*
 * Implements the cast API on top of a connected client. The getters and setters check that the
 * client is non-null and connected, then forward to the client's controller. The application
 * lifecycle calls return lazy PendingResult objects instead. Each of these reads the target
 * CastDevice from the client's Cast.CastOptions when it is built, but sends nothing until
 * setResultCallback is called; the matching LaunchCommandsWrapper method then runs and reports to
 * the given callback. The launch and join overloads all lead into the three-argument
 * launchApplication that takes a relaunch flag.
 */
package com.orange.labs.cast;

import com.orange.labs.cast.common.oms.api.OrangeApiClient;
import com.orange.labs.cast.common.oms.api.PendingResult;
import com.orange.labs.cast.common.oms.api.Result;
import com.orange.labs.cast.common.oms.api.ResultCallback;
import com.orange.labs.cast.common.oms.api.Status;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class CastApiImpl implements Cast.CastApi {

    @Override
    public ApplicationMetadata getApplicationMetadata(OrangeApiClient client)
            throws IllegalStateException {
        // Guard repeated in most accessors here: a null client and a disconnected one both raise
        // IllegalStateException before the controller is touched.
        if ((client == null) || (!client.isConnected())) {
            throw new IllegalStateException("Client is not connected");
        }
        return client.getController().getApplicationMetadata();
    }

    @Override
    public String getApplicationStatus(OrangeApiClient client)
            throws IllegalStateException {
        if ((client == null) || (!client.isConnected())) {
            throw new IllegalStateException("Client is not connected");
        }
        return client.getController().getApplicationStatus();
    }

    @Override
    public double getVolume(OrangeApiClient client)
            throws IllegalStateException {
        if ((client == null) || (!client.isConnected())) {
            throw new IllegalStateException("Client is not connected");
        }
        // Reported as a double on the same 0.0 to 1.0 scale that setVolume accepts.
        return client.getController().getDeviceVolume();
    }

    @Override
    public int getActiveInputState(OrangeApiClient client) throws IllegalStateException {
        // Returns -1 without checking the client or contacting the device, so callers get -1
        // whatever the connection state.
        return -1;
    }

    @Override
    public int getStandbyState(OrangeApiClient client) throws IllegalStateException {
        // Same fixed -1 as getActiveInputState, with no connection check.
        return -1;
    }

    @Override
    public void setVolume(OrangeApiClient client, double volume)
            throws IllegalStateException, IllegalArgumentException, IOException {
        if ((client == null) || (!client.isConnected())) {
            throw new IllegalStateException("Client is not connected");
        }
        // Both bounds are inclusive: 0.0 and 1.0 pass, while -0.1 or 1.01 throw before the
        // controller is called. The connection check runs first, so a disconnected client with a
        // bad volume reports IllegalStateException, not IllegalArgumentException.
        if ((volume < 0.0D) || (volume > 1.0D)) {
            throw new IllegalArgumentException("Volume must be positive and less than 1");
        }
        client.getController().setDeviceVolume(volume);
    }

    @Override
    public boolean isMute(OrangeApiClient client)
            throws IllegalStateException {
        if ((client == null) || (!client.isConnected())) {
            throw new IllegalStateException("Client is not connected");
        }
        return client.getController().getDeviceMuteState();
    }

    @Override
    public void setMute(OrangeApiClient client, boolean mute)
            throws IllegalStateException, IOException {
        if ((client == null) || (!client.isConnected())) {
            throw new IllegalStateException("Client is not connected");
        }
        client.getController().setDeviceMute(mute);
    }

    @Override
    public void setMessageReceivedCallbacks(OrangeApiClient client,
                                            String appNamespace, Cast.MessageReceivedCallback callback)
            throws IOException, IllegalStateException, IllegalArgumentException {
        // Only the namespace and callback are checked here; the callback is then registered
        // against that namespace on the controller.
        if ((appNamespace == null) || (callback == null)) {
            throw new IllegalArgumentException("Params must not be null");
        }
        client.getController().addMessageReceivedCallback(appNamespace, callback);
    }

    @Override
    public void removeMessageReceivedCallbacks(OrangeApiClient client,
                                               String appNamespace)
            throws IOException, IllegalArgumentException {
        client.getController().removeMessageReceivedCallback(appNamespace);
    }

    @Override
    public void requestStatus(OrangeApiClient client)
            throws IllegalStateException, IOException {
        if ((client == null) || (!client.isConnected())) {
            throw new IllegalStateException("Client is not connected");
        }
        client.getController().requestStatus();
    }

    @Override
    public PendingResult<Status> sendMessage(OrangeApiClient client,
                                             String namespace, String message) {
        if ((client == null) || (!client.isConnected())) {
            throw new IllegalStateException("Client is not connected");
        }
        // Unlike the lifecycle calls below, this returns the controller's own PendingResult rather
        // than one built in this class.
        return client.getController().sendMessage(namespace, message);
    }

    @Override
    public PendingResult<Cast.ApplicationConnectionResult> joinApplication(OrangeApiClient client) {
        // Delegates with a null application id, which is passed on unchanged to launchApplication.
        return joinApplication(client, null);
    }

    @Override
    public PendingResult<Cast.ApplicationConnectionResult> joinApplication(OrangeApiClient client,
                                                                           String applicationId, String sessionId) {
        // Joining is carried out as a launch with relaunchIfRunning set to false.
        return launchApplication(client, applicationId, false);
    }

    @Override
    public PendingResult<Cast.ApplicationConnectionResult> joinApplication(OrangeApiClient client,
                                                                           String applicationId) {
        // Passes a null session id to the three-argument overload.
        return joinApplication(client, applicationId, null);
    }

    @Override
    public PendingResult<Cast.ApplicationConnectionResult> launchApplication(OrangeApiClient client,
                                                                             String applicationId, LaunchOptions options) {
        // options must be non-null, since its relaunch flag is read directly here.
        return launchApplication(client, applicationId, options.getRelaunchIfRunning());
    }

    @Override
    public PendingResult<Cast.ApplicationConnectionResult> launchApplication(OrangeApiClient client,
                                                                             String applicationId) {
        // Builds default options with relaunch off, so this overload asks for the same launch as
        // joinApplication with an id.
        LaunchOptions options = new LaunchOptions.Builder().setRelaunchIfRunning(false).build();
        return launchApplication(client, applicationId, options);
    }

    @Override
    public PendingResult<Cast.ApplicationConnectionResult> launchApplication(final OrangeApiClient client,
                                                                             final String applicationId, final boolean relaunchIfRunning) {

        // The cast assumes the client was built with Cast.CastOptions. Any other option type
        // throws ClassCastException here, when this method runs, not later when the callback is
        // set.
        Cast.CastOptions apiOptions = (Cast.CastOptions) client.getApiOptions();
        // The device is captured now, so the later request targets the device configured at the
        // time of this call.
        final CastDevice mCastDevice = apiOptions.mCastDevice;

        return new PendingResult<Cast.ApplicationConnectionResult>() {
            @Override
            public void setResultCallback(ResultCallback<Cast.ApplicationConnectionResult> resultCallback, long time, TimeUnit unit) {
                // The launch starts only when a callback is supplied. time and unit are not used,
                // and the outcome reaches the caller only through resultCallback.
                LaunchCommandsWrapper.launchApplication(client, mCastDevice, applicationId, relaunchIfRunning, resultCallback);
            }

            @Override
            public void setResultCallback(ResultCallback<Cast.ApplicationConnectionResult> resultCallback) {
                // Forwards with a zero timeout and a null unit, neither of which the two-argument
                // form reads.
                setResultCallback(resultCallback, 0, null);
            }

            @Override
            public Cast.ApplicationConnectionResult await() {
                // Neither await form issues a request; both return null and never start the
                // launch.
                return null;
            }

            @Override
            public Cast.ApplicationConnectionResult await(long time, TimeUnit unit) {
                return null;
            }

        };
    }

    @Override
    public PendingResult<Cast.ApplicationMetadataResult> requestRunningWebAppInfo(final OrangeApiClient client) {

        // Same lazy pattern as launchApplication: the device is resolved from the client's options
        // now, and the query is issued only from setResultCallback.
        Cast.CastOptions apiOptions = (Cast.CastOptions) client.getApiOptions();
        final CastDevice mCastDevice = apiOptions.mCastDevice;

        return new PendingResult<Cast.ApplicationMetadataResult>() {
            @Override
            public void setResultCallback(ResultCallback<Cast.ApplicationMetadataResult> resultCallback, long time, TimeUnit unit) {
                LaunchCommandsWrapper.getRunningApplication(client, mCastDevice, resultCallback);
            }

            @Override
            public void setResultCallback(ResultCallback<Cast.ApplicationMetadataResult> resultCallback) {
                setResultCallback(resultCallback, 0, null);
            }

            @Override
            public Cast.ApplicationMetadataResult await() {
                return null;
            }

            @Override
            public Cast.ApplicationMetadataResult await(long time, TimeUnit unit) {
                return null;
            }

        };
    }

    @Override
    public PendingResult<Result> applicationExists(final OrangeApiClient client, final String applicationId) {

        Cast.CastOptions apiOptions = (Cast.CastOptions) client.getApiOptions();
        final CastDevice mCastDevice = apiOptions.mCastDevice;

        return new PendingResult<Result>() {
            @Override
            public void setResultCallback(ResultCallback<Result> resultCallback, long time, TimeUnit unit) {
                // Checks for applicationId on the captured device once a callback is set, and
                // hands the Result to resultCallback.
                LaunchCommandsWrapper.applicationExists(client, mCastDevice, applicationId, resultCallback);
            }

            @Override
            public void setResultCallback(ResultCallback<Result> resultCallback) {
                setResultCallback(resultCallback, 0, null);
            }

            @Override
            public Result await() {
                return null;
            }

            @Override
            public Result await(long time, TimeUnit unit) {
                return null;
            }

        };
    }

    @Override
    public PendingResult<Status> leaveApplication(final OrangeApiClient client) {

        Cast.CastOptions apiOptions = (Cast.CastOptions) client.getApiOptions();
        final CastDevice mCastDevice = apiOptions.mCastDevice;

        return new PendingResult<Status>() {
            @Override
            public void setResultCallback(ResultCallback<Status> resultCallback, long time, TimeUnit unit) {
                // Leaves the application on the captured device, reporting the Status to
                // resultCallback.
                LaunchCommandsWrapper.leaveApplication(client, mCastDevice, resultCallback);
            }

            @Override
            public void setResultCallback(ResultCallback<Status> resultCallback) {
                setResultCallback(resultCallback, 0, null);
            }

            @Override
            public Status await() {
                return null;
            }

            @Override
            public Status await(long time, TimeUnit unit) {
                return null;
            }

        };
    }

    @Override
    public PendingResult<Status> stopApplication(final OrangeApiClient client) {
        // Passes a null session id to the two-argument overload.
        return stopApplication(client, null);
    }

    @Override
    public PendingResult<Status> stopApplication(final OrangeApiClient client, final String sessionID) {

        Cast.CastOptions apiOptions = (Cast.CastOptions) client.getApiOptions();
        final CastDevice mCastDevice = apiOptions.mCastDevice;

        return new PendingResult<Status>() {
            @Override
            public void setResultCallback(ResultCallback<Status> resultCallback, long time, TimeUnit unit) {
                // The captured sessionID, which is null when the one-argument overload was used,
                // is passed on together with the device.
                LaunchCommandsWrapper.stopApplication(client, mCastDevice, sessionID, resultCallback);
            }

            @Override
            public void setResultCallback(ResultCallback<Status> resultCallback) {
                setResultCallback(resultCallback, 0, null);
            }

            @Override
            public Status await() {
                return null;
            }

            @Override
            public Status await(long time, TimeUnit unit) {
                return null;
            }
        };
    }
}
