/*
 * Static helpers build OkHttp GET, POST, DELETE and PUT requests from a base URL plus a relative
 * path, send them asynchronously, and relay the outcome to an AsyncHttpResponseHandler. Every
 * method except downloadFile wraps that handler in an anonymous TextHttpResponseHandler given to
 * OkHttpCallBack. The wrapper forwards start, finish and failure, and splits success by status
 * code: 200–299 reach onSuccess, any other code reaches onFailure. The entity variants serialize a
 * map to a JSON body, the others send an empty body, and the upload and download build their own
 * OkHttpClient instead of the shared one from OKHttpUtil. Header arrays passed to the handler are
 * always null.
 */
package com.zalterix.sdk.http.asynchttp;

import android.content.Context;

import com.zalterix.sdk.http.Interface.FileHttpResponseHandler;
import com.zalterix.sdk.http.model.HttpInfo;
import com.zalterix.sdk.http.utils.CacheType;
import com.zalterix.sdk.http.utils.CountingFileRequestBody;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.http.utils.OkHttpCallBack;
import com.zalterix.sdk.http.utils.OkHttpFileDowloadCallBack;
import com.zalterix.sdk.logger.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 封装的OKhttpClient请求
 */
@Deprecated
public class HttpNewUtil {


    /**
     * Tag for the Log.e calls below: serialization failures in the entity methods and the local
     * file size in downloadFile.
     */
    private static final String LOG_TAG = "HttpNewUtil";
    /**
     * Content type for the serialized map bodies sent by postAndHeadersEntity and
     * putAndHeadersEntity.
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    /**
     * Content type given to the uploaded file's body in postAndHeadersEntityUpFile.
     */
    private static final MediaType MEDIA_TYPE_MARKDOWN
            = MediaType.parse("text/x-markdown;charset=utf-8");

    //get 请求
    public static void getAndHeaders(String  containerUrl,String url, Map<String, String> headers,
                                      RequestParams params, final AsyncHttpResponseHandler responseHandler){
        // The absolute URL is passed to OkHttpCallBack, and the request tag is computed again from
        // the same arguments, so both carry the same string.
        String tagUrl = getAbsoluteUrl(containerUrl,url);
        Request.Builder builder = new Request.Builder().url(tagUrl)
                .tag(getAbsoluteUrl(containerUrl,url)).get();
        // Headers.of replaces every header already on the builder; a null map leaves the request
        // with no caller headers.
        if(headers!=null){
            builder.headers(Headers.of(headers));
        }
        final Request request = builder.build();
        // Uses the shared client from OKHttpUtil; enqueue returns at once, and results reach the
        // caller only through the callback.
        Call call = OKHttpUtil.getInstance().getmOkHttpClient()
                .newCall(request);
         // OkHttpCallBack gets the shared client, its callback interceptor and header map, the
         // absolute URL, null as the body argument, and the request; each overridden method runs
         // the base TextHttpResponseHandler logic through super before forwarding.
         call.enqueue(new OkHttpCallBack(null,OKHttpUtil.getInstance().getmOkHttpClient(),OKHttpUtil.getInstance().getCallBackInterceptor(),null,tagUrl,OKHttpUtil.getInstance().getHeadermap(), null,request, new com.zalterix.sdk.http.Interface.TextHttpResponseHandler() {
             @Override
             public void onStart() {
                 super.onStart();
                 responseHandler.onStart();
             }

             @Override
             public void onFailure(int code, HttpInfo info,String errorResponse, Throwable throwable) {
                 super.onFailure(code,info, errorResponse, throwable);
                 // HttpInfo is dropped; responseHandler receives null headers.
                 responseHandler.onFailure(code,null, errorResponse, throwable);
             }

             @Override
             public void onFinish() {
                 super.onFinish();
                 responseHandler.onFinish();
             }

             @Override
             public void onSuccess(int code, HttpInfo info, String responseBody,String errorMsg) {
                 super.onSuccess(code, info, responseBody,errorMsg);
                 // Only 200–299 count as success: a 204 goes to onSuccess, while a 304 or 404 goes
                 // to onFailure with the body and errorMsg wrapped in a new Throwable.
                 if(code<300&&code>=200){
                     responseHandler.onSuccess(code,null, responseBody);
                 }else {
                     responseHandler.onFailure(code,null,responseBody,new Throwable(errorMsg));
                 }

             }
         }));

    }


    //get 请求
    public static void getAndHeaders(String containerUrl, final CacheType cacheType, String url, Map<String, String> headers,
                                     RequestParams params, final AsyncHttpResponseHandler responseHandler) {
        // Same flow as the plain GET, plus a Cache-Control header chosen from cacheType.
        String tagUrl = getAbsoluteUrl(containerUrl, url);
        Request.Builder builder = new Request.Builder();
        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        // ONLY_NETWORK adds no-cache, which makes any cached response be validated with the server
        // before use; every other cacheType takes the max-age branch.
        if (cacheType == CacheType.ONLY_NETWORK) {
            cacheBuilder.noCache();
        } else {
            cacheBuilder.maxAge(30, TimeUnit.SECONDS);
        }
        // This runs for every cacheType, so max-age=30s is always set, even alongside noCache.
        cacheBuilder.maxAge(30, TimeUnit.SECONDS);
        // With ONLY_NETWORK the header reads no-cache, max-age=30; with any other type it reads
        // max-age=30 alone.
        CacheControl cache = cacheBuilder.build();
        builder.url(tagUrl)
                .tag(getAbsoluteUrl(containerUrl, url)).get();
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }
        // Set after the headers call, which replaces every header, so the cache control stays.
        builder.cacheControl(cache);
        final Request request = builder.build();
        Call call = OKHttpUtil.getInstance().getmOkHttpClient()
                .newCall(request);
        // Callback wiring is the same as the plain GET, including the null body argument and the
        // 200–299 split.
        call.enqueue(new OkHttpCallBack(null, OKHttpUtil.getInstance().getmOkHttpClient(), OKHttpUtil.getInstance().getCallBackInterceptor(), null, tagUrl, OKHttpUtil.getInstance().getHeadermap(), null, request, new com.zalterix.sdk.http.Interface.TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                responseHandler.onStart();
            }

            @Override
            public void onFailure(int code, HttpInfo info,String errorResponse, Throwable throwable) {
                super.onFailure(code, info , errorResponse, throwable);

                responseHandler.onFailure(code,null, errorResponse, throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                responseHandler.onFinish();
            }

            @Override
            public void onSuccess(int code, HttpInfo info, String responseBody,String errorMsg) {
                super.onSuccess(code, info,responseBody,errorMsg);
                // A 3xx or 4xx code still arrives here and is turned into onFailure with errorMsg
                // as the Throwable message.
                if (code < 300 && code >= 200) {
                    responseHandler.onSuccess(code,null, responseBody);
                } else {
                    responseHandler.onFailure(code, null,responseBody, new Throwable(errorMsg));
                }
            }
        }));

    }

    //post请求
    public static void postAndHeaders(String  containerUrl,String url, Map<String, String> headers,
                                      RequestParams params, final AsyncHttpResponseHandler responseHandler){
        // Here the tag reuses tagUrl directly instead of recomputing it.
        final String tagUrl = getAbsoluteUrl(containerUrl,url);
        Request.Builder builder = new Request.Builder().url(tagUrl)
                .tag(tagUrl);
        if(headers!=null){
            builder.headers(Headers.of(headers));
        }
        // OkHttp rejects a POST built without a body, so an empty body with no media type is
        // attached.
        RequestBody formBody =  RequestBody.create(null, new byte[0]);
        builder.post(formBody);
        final Request request = builder.build();
        Call call = OKHttpUtil.getInstance().getmOkHttpClient()
                .newCall(request);
        // The body argument is an empty string, not null, as in the DELETE, PUT and upload calls.
        call.enqueue(new OkHttpCallBack(null,OKHttpUtil.getInstance().getmOkHttpClient(),OKHttpUtil.getInstance().getCallBackInterceptor(),null,tagUrl,OKHttpUtil.getInstance().getHeadermap(), "",request, new com.zalterix.sdk.http.Interface.TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                responseHandler.onStart();
            }

            @Override
            public void onFailure(int code, HttpInfo info, String errorResponse, Throwable throwable) {
                super.onFailure(code, info,errorResponse, throwable);
                responseHandler.onFailure(code,null, errorResponse, throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                responseHandler.onFinish();
            }

            @Override
            public void onSuccess(int code, HttpInfo info, String responseBody,String errorMsg) {
                super.onSuccess(code, info,responseBody,errorMsg);
                // Any non-2xx response is reported as a failure, so callers never see a redirect
                // or error code in onSuccess.
                if(code<300&&code>=200){
                    responseHandler.onSuccess(code,null, responseBody);
                }else {
                    responseHandler.onFailure(code,null,responseBody,new Throwable(errorMsg));
                }
            }
        }));

    }


    //post请求
    public static void postAndHeadersEntity(String  containerUrl,String url, Map<String, String> headers,
                                      Map<String, Object>  paramsEntity, final AsyncHttpResponseHandler responseHandler){
        final String tagUrl = getAbsoluteUrl(containerUrl,url);
        Request.Builder builder = new Request.Builder().url(tagUrl)
                .tag(tagUrl);
        if(headers!=null){
            builder.headers(Headers.of(headers));
        }
        String json=null;
        // A null map sends an empty, untyped body instead of JSON.
        if(paramsEntity==null) {
            RequestBody formBody = RequestBody.create(null, new byte[0]);
            builder.post(formBody);
        }else{
            try {
                // Serialization runs before any call exists: if it throws, the error is logged,
                // onFailure gets code 0 with null body, and the method returns, so onStart and
                // onFinish never fire for that request.
                json = HttpJsonCommonParser.getString(paramsEntity);
                RequestBody formBody = RequestBody.create(JSON, json);
                builder.post(formBody);

            }catch (Exception e){
                Log.e(LOG_TAG, "----post---: " + e.toString(), e);
                responseHandler.onFailure(0, null, null, e);
                return;
            }

        }

        // Reached only when the body was built, either empty or as JSON.
        final Request request = builder.build();
        Call call = OKHttpUtil.getInstance().getmOkHttpClient()
                .newCall(request);
        // json is the serialized body, or null when paramsEntity is null.
        call.enqueue(new OkHttpCallBack(null,OKHttpUtil.getInstance().getmOkHttpClient(),OKHttpUtil.getInstance().getCallBackInterceptor(),null,tagUrl,OKHttpUtil.getInstance().getHeadermap(), json,request, new com.zalterix.sdk.http.Interface.TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                responseHandler.onStart();
            }

            @Override
            public void onFailure(int code, HttpInfo info,String errorResponse, Throwable throwable) {
                super.onFailure(code,info, errorResponse, throwable);
                responseHandler.onFailure(code,null, errorResponse, throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                responseHandler.onFinish();
            }

            @Override
            public void onSuccess(int code, HttpInfo info, String responseBody,String errorMsg) {
                super.onSuccess(code,info, responseBody,errorMsg);
                if(code<300&&code>=200){
                    responseHandler.onSuccess(code,null, responseBody);
                }else {
                    responseHandler.onFailure(code,null,responseBody,new Throwable(errorMsg));
                }
            }
        }));

    }

    //delete请求
    public static void deletetAndHeaders(String  containerUrl,String url, Map<String, String> headers,
                                      RequestParams params, final AsyncHttpResponseHandler responseHandler){
        final String tagUrl = getAbsoluteUrl(containerUrl,url);
        Request.Builder builder = new Request.Builder().url(tagUrl)
                .tag(tagUrl);
        if(headers!=null){
            builder.headers(Headers.of(headers));
        }
        // An empty body is attached to the DELETE; OkHttp accepts DELETE with or without one.
        RequestBody formBody =  RequestBody.create(null, new byte[0]);
        builder.delete(formBody);
        final Request request = builder.build();
        Call call = OKHttpUtil.getInstance().getmOkHttpClient()
                .newCall(request);
        // Callback wiring matches postAndHeaders, including the empty-string body argument.
        call.enqueue(new OkHttpCallBack(null,OKHttpUtil.getInstance().getmOkHttpClient(),OKHttpUtil.getInstance().getCallBackInterceptor(),null,tagUrl,OKHttpUtil.getInstance().getHeadermap(),"" ,request, new com.zalterix.sdk.http.Interface.TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                responseHandler.onStart();
            }

            @Override
            public void onFailure(int code, HttpInfo info, String errorResponse, Throwable throwable) {
                super.onFailure(code, info,errorResponse, throwable);
                responseHandler.onFailure(code,null, errorResponse, throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                responseHandler.onFinish();
            }

            @Override
            public void onSuccess(int code, HttpInfo info,String responseBody,String errorMsg) {
                super.onSuccess(code, info,responseBody,errorMsg);
                if(code<300&&code>=200){
                    responseHandler.onSuccess(code,null, responseBody);
                }else {
                    responseHandler.onFailure(code,null,responseBody,new Throwable(errorMsg));
                }
            }
        }));

    }

    //Put请求
    public static void putAndHeaders(String  containerUrl,String url, Map<String, String> headers,
                                         RequestParams params, final AsyncHttpResponseHandler responseHandler){
        final String tagUrl = getAbsoluteUrl(containerUrl,url);
        Request.Builder builder = new Request.Builder().url(tagUrl)
                .tag(tagUrl);
        if(headers!=null){
            builder.headers(Headers.of(headers));
        }
        // PUT, like POST, needs a body in OkHttp, so an empty one is sent.
        RequestBody formBody =  RequestBody.create(null, new byte[0]);
        builder.put(formBody);
        final Request request = builder.build();
        Call call = OKHttpUtil.getInstance().getmOkHttpClient()
                .newCall(request);
        call.enqueue(new OkHttpCallBack(null,OKHttpUtil.getInstance().getmOkHttpClient(),OKHttpUtil.getInstance().getCallBackInterceptor(),null,tagUrl,OKHttpUtil.getInstance().getHeadermap(),"" ,request, new com.zalterix.sdk.http.Interface.TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                responseHandler.onStart();
            }

            @Override
            public void onFailure(int code,HttpInfo info, String errorResponse, Throwable throwable) {
                super.onFailure(code,info, errorResponse, throwable);
                responseHandler.onFailure(code,null, errorResponse, throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                responseHandler.onFinish();
            }

            @Override
            public void onSuccess(int code, HttpInfo info,String responseBody,String errorMsg) {
                super.onSuccess(code, info,responseBody,errorMsg);
                if(code<300&&code>=200){
                    responseHandler.onSuccess(code,null, responseBody);
                }else {
                    responseHandler.onFailure(code,null,responseBody,new Throwable(errorMsg));
                }
            }
        }));

    }

    //Put请求
    public static void putAndHeadersEntity(String  containerUrl,String url, Map<String, String> headers,
                                     HashMap<String, Object>  paramsEntity, final AsyncHttpResponseHandler responseHandler){
        final String tagUrl = getAbsoluteUrl(containerUrl,url);
        Request.Builder builder = new Request.Builder().url(tagUrl)
                .tag(tagUrl);
        if(headers!=null){
            builder.headers(Headers.of(headers));
        }
        // Same flow as postAndHeadersEntity, but the body goes out with PUT and the map must be a
        // HashMap.
        String json=null;
        if(paramsEntity==null) {
            RequestBody formBody = RequestBody.create(null, new byte[0]);
            builder.put(formBody);
        }else{
            try {
                // A serialization error ends the method with onFailure(0, null, null, e) before
                // any request is sent.
                json = HttpJsonCommonParser.getString(paramsEntity);
                RequestBody formBody = RequestBody.create(JSON, json);
                builder.put(formBody);

            }catch (Exception e){
                Log.e(LOG_TAG, "----post---: " + e.toString(), e);
                responseHandler.onFailure(0, null, null, e);
                return;
            }

        }
        final Request request = builder.build();
        Call call = OKHttpUtil.getInstance().getmOkHttpClient()
                .newCall(request);
        // The serialized JSON, or null for a null map, is passed as the body argument.
        call.enqueue(new OkHttpCallBack(null,OKHttpUtil.getInstance().getmOkHttpClient(),OKHttpUtil.getInstance().getCallBackInterceptor(),null,tagUrl,OKHttpUtil.getInstance().getHeadermap(),json ,request, new com.zalterix.sdk.http.Interface.TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                responseHandler.onStart();
            }

            @Override
            public void onFailure(int code,HttpInfo info, String errorResponse, Throwable throwable) {
                super.onFailure(code,info, errorResponse, throwable);
                responseHandler.onFailure(code,null, errorResponse, throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                responseHandler.onFinish();
            }

            @Override
            public void onSuccess(int code, HttpInfo info, String responseBody,String errorMsg) {
                super.onSuccess(code, info,responseBody,errorMsg);
                // Same 200–299 split as the other methods.
                if(code<300&&code>=200){
                    responseHandler.onSuccess(code,null, responseBody);
                }else {
                    responseHandler.onFailure(code,null,responseBody,new Throwable(errorMsg));
                }
            }
        }));

    }



    /**
     * Streams a file as a POST body and reports write progress through responseHandler.onProgress.
     */
    public static void postAndHeadersEntityUpFile(String containerUrl, String url, Map<String, String> headers,
                                                  File file, final AsyncHttpResponseHandler responseHandler) {
        final String tagUrl = getAbsoluteUrl(containerUrl, url);
        // The counting body gets its own FileHttpResponseHandler whose progress, finish and
        // failure callbacks are forwarded to responseHandler, in addition to the call callbacks
        // wired below.
        CountingFileRequestBody countingFileRequestBody = new CountingFileRequestBody(file, MEDIA_TYPE_MARKDOWN, new FileHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                responseHandler.onFinish();
            }

            @Override
            public void onProgress(double progress, double totalSize){
            super.onProgress(progress, totalSize);
            responseHandler.onProgress(progress,totalSize);
            }

            @Override
            public void onFailure(int code, HttpInfo info, String response,
                                  Throwable throwable) {
                super.onFailure(code,info, response, throwable);
                responseHandler.onFailure(code,null, response, throwable);
            }



        });
        // The JSON Content-Type set here is dropped along with every other header when headers is
        // non-null, because builder.headers overwrites them all.
        Request.Builder builder = new Request.Builder().url(tagUrl)
                .tag(tagUrl)
                .header("Content-Type", "application/json")
                .post(countingFileRequestBody);
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }

        Request request = builder.build();

        // Each upload builds its own client with 6000-second connect, read and write timeouts, so
        // the shared client's timeouts and interceptors do not apply to this transfer.
        OkHttpClient clientup = new OkHttpClient.Builder()
                .connectTimeout(6000, TimeUnit.SECONDS)
                .readTimeout(6000, TimeUnit.SECONDS)
                .writeTimeout(6000, TimeUnit.SECONDS)
                .build();

        // The new client goes to OkHttpCallBack, while the callback interceptor and header map
        // still come from OKHttpUtil.
        clientup.newCall(request).enqueue(new OkHttpCallBack(null,clientup,OKHttpUtil.getInstance().getCallBackInterceptor(),null,tagUrl,OKHttpUtil.getInstance().getHeadermap(), "",request, new com.zalterix.sdk.http.Interface.TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                responseHandler.onStart();
            }

            @Override
            public void onFailure(int code, HttpInfo info,String errorResponse, Throwable throwable) {
                super.onFailure(code, info, errorResponse, throwable);
                responseHandler.onFailure(code,null, errorResponse, throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                responseHandler.onFinish();
            }

            @Override
            public void onSuccess(int code, HttpInfo info, String responseBody,String errorMsg) {
                super.onSuccess(code, info, responseBody,errorMsg);
                // A completed upload with a non-2xx status is reported through onFailure.
                if(code<300&&code>=200){
                    responseHandler.onSuccess(code,null, responseBody);
                }else {
                    responseHandler.onFailure(code,null,responseBody,new Throwable(errorMsg));
                }
            }
        }));

    }


    //下载请求
    public void downloadFile(final Context context,String fileTag,final String urlPath,String path,String fileName,final AsyncHttpResponseHandler responseHandler) {
        // Instance method, unlike the static request helpers, so it needs an HttpNewUtil object;
        // the target directory is created when it does not exist yet.
        final File dir = new File(path);
        if(!dir.exists()){
            dir.mkdirs();
        }
        // An existing file here is treated as a partial download to resume.
        File file = new File(path,fileName);

        // length is the existing size minus two, floored at zero, and goes to the download
        // callback: a 1000-byte file gives 998, and a missing, empty or 1-byte file gives 0.
        long length = file.length()-2;
        if (length <= 0) {
            length = 0;
        }
        // The Range header asks for bytes from the current file size onward; a missing file has
        // length 0, so bytes=0- asks for the whole resource. fileTag, not the URL, becomes the
        // tag.
        Request request = new Request.Builder()
                .url(urlPath)
                .tag(fileTag)
                .header("RANGE", "bytes=" + file.length() + "-")
                .build();

        // A default client is built for each download, so the shared client's settings and
        // interceptors do not apply.
        OkHttpClient clientload = new OkHttpClient();
        Log.e(LOG_TAG,"--file.length()--: "+file.length());

        // OkHttpFileDowloadCallBack gets the context, the shared callback interceptor and header
        // map, the URL, the target file and the computed length.
        clientload.newCall(request).enqueue(new OkHttpFileDowloadCallBack(context,
                OKHttpUtil.getInstance().getCallBackInterceptor(),urlPath,OKHttpUtil.getInstance().getHeadermap(), null,file,length,new FileHttpResponseHandler() {


            @Override
            public void onStart() {
                super.onStart();
                responseHandler.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                responseHandler.onFinish();
            }

            @Override
            public void onSuccess(int code, HttpInfo info, String responseBody,String errorMsg) {
                super.onSuccess(code, info,responseBody,errorMsg);
                // A range response such as 206 falls inside 200–299 and is reported as success.
                if(code<300&&code>=200){
                    responseHandler.onSuccess(code,null, responseBody);
                }else {
                    responseHandler.onFailure(code,null,responseBody,new Throwable(errorMsg));
                }
            }

            @Override
            public void onFailure(int code, HttpInfo info,String errorResponse, Throwable throwable) {
                super.onFailure(code,info, errorResponse, throwable);
                responseHandler.onFailure(code,null, errorResponse, throwable);
            }


            // Progress values come from the download callback and are passed through unchanged.
            @Override
            public void onProgress(double bytesWritten, double totalSize){
                 super.onProgress(bytesWritten, totalSize);
                responseHandler.onProgress(bytesWritten, totalSize);
            }
        }));

    }



    /**
     * Joins by plain concatenation with no slash handling: base "a/b" with "/c" gives "a/b/c", but
     * with "c" gives "a/bc". A null or empty path returns the base unchanged, even when the base
     * is null.
     */
    private static String getAbsoluteUrl(String containerUrl,String relativeUrl) {
        String url=containerUrl;
        if (!(relativeUrl == null || relativeUrl.length() == 0))

            url = containerUrl + relativeUrl;
        return url;
    }

}
