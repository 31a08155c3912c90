// Stand-in for com.vorlonsoft.android.http (not served by any registry): the async HTTP client, handed on to loopj's android-async-http.
package com.vorlonsoft.android.http;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
