package com.orange.labs.cast.network.dial;

import android.content.Context;
import android.net.Uri;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.orange.labs.cast.CastDevice;
import com.orange.labs.cast.common.OCastLog;

import java.net.HttpURLConnection;

public class DialRestClient {
    private static final String TAG = "DialRestClient";

    public interface RequestCallback {
        /**
         * Call when the request has completed
         *
         * @param code Cast status code
         * @param data The response body if available
         */
        void onResult(int code, String data);
    }

    /**
     * No trailing slash; executeRequest appends "/apps/".
     */
    private static String buildDeviceBaseUrl(CastDevice device) {
        return "http://" + device.getIpAddress().getHostAddress() + ":" + device.getServicePort();
    }

    private static void executeRequest(Context context, CastDevice device, final String method, String suffix,
                                       final RequestCallback callback) {
        AsyncHttpClient httpClient = AsyncHttpClient.getDefaultInstance();
        String endPoint = buildDeviceBaseUrl(device) + "/apps/";

        if (suffix != null) {
            endPoint += suffix;
        }

        OCastLog.d(TAG, "Executing request = " + method + " " + endPoint);

        AsyncHttpRequest request = new AsyncHttpRequest(Uri.parse(endPoint), method);

        // 15 seconds, in milliseconds.
        request.setTimeout(15000);

        httpClient.executeString(request, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                // Any exception is reported as status 15 with null data. The callback is invoked
                // exactly once per request on either path.
                if (e != null) {
                    e.printStackTrace();
                    callback.onResult(15, null);
                    return;
                }

                int responseCode = source.getHeaders().getHeaders().getResponseCode();
                OCastLog.d(TAG, "DIAL request : code = " + responseCode + ", result = " + result);

                callback.onResult(getCastStatusCodeFromResponseCode(responseCode), result);
            }
        });
    }

    private static void executeRequest(Context context, CastDevice device, final String method,
                                       final RequestCallback callback) {
        executeRequest(context, device, method, null, callback);
    }

    /**
     * Maps an HTTP response code to a cast status code
     */
    private static int getCastStatusCodeFromResponseCode(int code) {
        int castStatusCode;

        // 200 and 201 map to 0, 404 to 2004 and 500 to 8. Every other code, including other 2xx
        // such as 204, maps to 13.
        switch (code) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                OCastLog.d(TAG, "DIAL Request SUCCESS");
                castStatusCode = 0;
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                OCastLog.d(TAG, "DIAL Request APPLICATION NOT FOUND, please check that your application Id is registered or running");
                castStatusCode = 2004;
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                OCastLog.d(TAG, "DIAL Request INTERNAL ERROR");
                castStatusCode = 8;
                break;
            default:
                OCastLog.d(TAG, "DIAL Request UNKNOWN ERROR");
                castStatusCode = 13;
                break;
        }
        return castStatusCode;
    }

    /**
     * This method gets details of the running application on the target device
     *
     * @param callback onResult
     */
    public static void getRunningAppDetails(Context context, CastDevice device, final RequestCallback callback) {
        // No suffix, so this queries the "/apps/" root rather than a single app.
        executeRequest(context, device, "GET", callback);
    }

    /**
     * This method gets information on an application on the target device.
     *
     * @param appId    The application identifier
     * @param callback onResult
     */
    public static void getAppDetails(Context context, CastDevice device, String appId, final RequestCallback callback) {
        executeRequest(context, device, "GET", appId, callback);
    }

    /**
     * This method is used to launch an application on the target device.
     *
     * @param appId    The application identifier
     * @param callback onResult
     */
    public static void launchApp(Context context, CastDevice device, String appId, final RequestCallback callback) {
        executeRequest(context, device, "POST", appId, callback);
    }

    /**
     * This method is used to stop an application.
     *
     * @param appId    The application identifier
     * @param callback onResult
     */
    public static void stopApp(Context context, CastDevice device, String appId, final RequestCallback callback) {
        executeRequest(context, device, "DELETE", appId, callback);
    }
}
