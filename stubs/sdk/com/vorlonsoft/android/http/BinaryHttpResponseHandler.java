// Stand-in for com.vorlonsoft.android.http (not served by any registry): the byte-array response handler, handed on to loopj's android-async-http.
package com.vorlonsoft.android.http;

public abstract class BinaryHttpResponseHandler extends com.loopj.android.http.BinaryHttpResponseHandler {
}
