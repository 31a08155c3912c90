// Stand-in for com.vorlonsoft.android.http (not served by any registry): the response handler, handed on to loopj's android-async-http.
package com.vorlonsoft.android.http;

public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
