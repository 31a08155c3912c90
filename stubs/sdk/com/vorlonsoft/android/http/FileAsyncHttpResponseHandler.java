// Stand-in for com.vorlonsoft.android.http (not served by any registry): the file response handler, handed on to loopj's android-async-http.
package com.vorlonsoft.android.http;

import java.io.File;

public abstract class FileAsyncHttpResponseHandler extends com.loopj.android.http.FileAsyncHttpResponseHandler {
    public FileAsyncHttpResponseHandler(File file) {
        super(file);
    }
}
