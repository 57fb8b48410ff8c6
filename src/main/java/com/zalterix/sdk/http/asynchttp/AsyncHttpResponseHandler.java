package com.zalterix.sdk.http.asynchttp;

/**
 * Used to intercept and handle the responses from requests made using {@link HttpNewUtil}.
 */
@Deprecated
public abstract class AsyncHttpResponseHandler {
    private static final String LOG_TAG = "AsyncHttpResponseHandler";

    public void onStart() {}


    public void onFinish() {}

    /**
     * The header array is always null when this is called from HttpNewUtil. Only a 2xx code
     * arrives here.
     */
    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    /**
     * From HttpNewUtil, this receives both transport errors and non-2xx replies; the header array
     * is always null.
     */
    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    /**
     * Called only by the upload and download helpers; byte counts arrive as doubles.
     */
    public void onProgress(double bytesWritten, double totalSize){

    }


}
