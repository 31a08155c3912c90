/*
 * Screen that shows a fixed version description layout under a title bar.
 */
package com.ixnonix.app.activity;

import android.os.Bundle;

import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;

public class VersionActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        initView();
    }

    private void initView() {
        initTileView("版本说明");
    }

}
