// Stand-in for com.vorlonsoft.android.http (not served by any registry): request parameters, handed on to loopj's android-async-http.
package com.vorlonsoft.android.http;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
