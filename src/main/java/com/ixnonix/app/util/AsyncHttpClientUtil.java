/*
 * Wraps one shared AsyncHttpClient behind static GET and POST helpers so callers need not hold a
 * client. initClient() must run before any other method, because each helper forwards to the
 * stored client along with the caller's handler, which receives the result asynchronously.
 */
package com.ixnonix.app.util;

import android.content.Context;

import com.vorlonsoft.android.http.AsyncHttpClient;
import com.vorlonsoft.android.http.AsyncHttpResponseHandler;
import com.vorlonsoft.android.http.BinaryHttpResponseHandler;
import com.vorlonsoft.android.http.FileAsyncHttpResponseHandler;
import com.vorlonsoft.android.http.RequestParams;

public class AsyncHttpClientUtil {

    /**
     * Both limits are 4000 ms and are applied to the client in initClient().
     */
    private static final int RESPONSE_TIME = 4 * 1000;
    private static final int CONNECT_TIME = 4 * 1000;

    /**
     * Set only by initClient(); it is null until then, so the helpers throw NullPointerException
     * if called first.
     */
    private static AsyncHttpClient mClientGeneral;


    /**
     * Stores the given client and changes its timeouts in place, so those settings also hold
     * wherever else that instance is used.
     */
    public static void initClient(AsyncHttpClient mClientGeneral) {
        AsyncHttpClientUtil.mClientGeneral = mClientGeneral;
        AsyncHttpClientUtil.mClientGeneral
                .setConnectTimeout(CONNECT_TIME);
        AsyncHttpClientUtil.mClientGeneral
                .setResponseTimeout(RESPONSE_TIME);
    }

    public static void get(
            Context context,
            String url,
            RequestParams params,
            AsyncHttpResponseHandler responseHandler) {

        mClientGeneral.get(context, url, params, responseHandler);

    }


    public static void get(
            Context context,
            String url,
            AsyncHttpResponseHandler responseHandler) {

        mClientGeneral.get(context, url, responseHandler);
    }


    public static void post(
            Context context,
            String url,
            RequestParams params,
            AsyncHttpResponseHandler responseHandler) {

        mClientGeneral.post(context, url, params, responseHandler);
    }



    /**
     * downloadByte() and downloadFile() are plain GETs; the handler type decides whether the body
     * arrives as bytes or as a file.
     */
    public static void downloadByte(
            Context context,
            String url,
            BinaryHttpResponseHandler responseHandler) {

        mClientGeneral.get(context, url, responseHandler);
    }


    public static void downloadFile(
            Context context,
            String url,
            FileAsyncHttpResponseHandler responseHandler) {

        mClientGeneral.get(context, url, responseHandler);
    }
}
