/*
 * Static wrapper over NetWorkUtils for GET, POST, PUT and DELETE calls. Each call logs the verb
 * and URL, then sends the shared header map with the app context from LiveLibManager. It passes a
 * handler from getTextResponseHandler that forwards start, finish, success and failure to the
 * caller's AsyncCallback. Failures reported by the library are also written to the log and
 * uploaded through LogUploader.
 */
package com.zalterix.sdk.live.lib.http;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.model.HttpInfo;
import com.zalterix.sdk.http.utils.CacheType;
import com.zalterix.sdk.http.utils.NetWorkUtils;
import com.zalterix.sdk.live.lib.LiveLibManager;
import com.zalterix.sdk.live.lib.utils.LogUploader;
import com.zalterix.sdk.log.LogTypeEnum;
import com.zalterix.sdk.utils.log.Log;

import java.util.HashMap;
import java.util.Map;

public class HttpClient {

    /**
     * Header names that callers can use with setHttpHeader; this class itself never sets them.
     */
    public static final String LIVE_HTTP_HEADER_TOKEN = "zhiboToken";
    public static final String LIVE_HTTP_HEADER_SOURCE = "Source";
    public static final String LIVE_HTTP_HEADER_CONTENT_TYPE = "Content-Type";

    /**
     * One map is shared by every request; setHttpHeader replaces the value for an existing key,
     * and headers stay until overwritten because nothing here removes them.
     */
    private static Map<String, String> headerMap = new HashMap<>();

    /**
     * Private constructor, since only the static methods are used.
     */
    private HttpClient() {
    }

    public static void setHttpHeader(String key, String value) {
        headerMap.put(key, value);
    }

    /**
     * Delegates with null params, so this class adds no query parameters of its own.
     */
    public static void get(String url, final AsyncCallback asyncCallback) {
        get(url, null, asyncCallback);
    }

    public static void get(final String url, Map<String, String> params, final AsyncCallback asyncCallback) {
        Log.d("[Method][begin]: GET | " + url);
        // Only GET passes CacheType.ONLY_NETWORK; the other verbs take no cache type.
        NetWorkUtils.getInstance().get(LiveLibManager.getContext(),
                CacheType.ONLY_NETWORK,
                url,
                headerMap,
                params,
                getTextResponseHandler(url, asyncCallback));
    }

    /**
     * Params here are Map<String, Object>, unlike GET's String map, and are handed to NetWorkUtils
     * as given.
     */
    public static void post(final String url, Map<String, Object> params, final AsyncCallback asyncCallback) {
        Log.d("[Method][begin]: POST | " + url);
        NetWorkUtils.getInstance().post(LiveLibManager.getContext(),
                url,
                headerMap,
                params,
                getTextResponseHandler(url, asyncCallback));
    }

    public static void put(final String url, Map<String, Object> params, final AsyncCallback asyncCallback) {
        Log.d("[Method][begin]: PUT | " + url);
        NetWorkUtils.getInstance().put(LiveLibManager.getContext(),
                url,
                headerMap,
                params,
                getTextResponseHandler(url, asyncCallback));
    }

    public static void delete(final String url, Map<String, Object> params, final AsyncCallback asyncCallback) {
        Log.d("[Method][begin]: DELETE | " + url);
        NetWorkUtils.getInstance().delete(LiveLibManager.getContext(),
                url,
                headerMap,
                params,
                getTextResponseHandler(url, asyncCallback));
    }

    private static TextHttpResponseHandler getTextResponseHandler(final String url, final AsyncCallback asyncCallback) {
        // The callback may be null; each hook checks it, so requests can be sent without one,
        // while failure logging and upload still run.
        final TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                if (asyncCallback != null) {
                    asyncCallback.onStart();
                }
            }

            @Override
            public void onFinish() {
                if (asyncCallback != null) {
                    asyncCallback.onFinish();
                }
            }

            @Override
            public void onFailure(int statusCode, HttpInfo httpInfo, String responseString, Throwable throwable) {
                // Only the status code and body reach the caller; the throwable goes to the log
                // alone.
                if (asyncCallback != null) {
                    asyncCallback.onFailure(statusCode, responseString);
                }

                if (throwable != null) {
                    Log.e(throwable.getMessage());
                }

                StringBuilder builder = new StringBuilder();
                // The message reads as url, then the response body, then the exception message
                // when present, and is uploaded with the error log type.
                builder.append("url: ").append(url).append(", response").append(responseString);
                if (throwable != null) {
                    builder.append(", exception: ").append(throwable.getMessage());
                }
                LogUploader.logInfoUp("http-failure", builder.toString(), LogTypeEnum.YXTLogTypeError);
            }

            @Override
            public void onSuccess(int statusCode, HttpInfo httpInfo, String responseString, String errorMsg) {
                // The library's success path is checked again: only 2xx reaches onSuccess, so a
                // 404 with a body goes to onFailure(404, body), and this branch uploads no log.
                if (asyncCallback != null) {

                    if (isSuccessful(statusCode)) {
                        asyncCallback.onSuccess(responseString);
                    } else {
                        asyncCallback.onFailure(statusCode, responseString);
                    }
                }
            }
        };
        return textHttpResponseHandler;
    }

    private static boolean isSuccessful(int statusCode) {
        // Range is 200 to 299: 200 and 204 pass, 300 does not.
        return statusCode >= 200 && statusCode < 300;
    }


}
