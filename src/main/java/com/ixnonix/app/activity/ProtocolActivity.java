package com.ixnonix.app.activity;

import android.os.Bundle;

import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;

/**
 * 用户协议: a title bar and the fixed agreement text.
 */
public class ProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initTileView("用户协议");
    }
}
