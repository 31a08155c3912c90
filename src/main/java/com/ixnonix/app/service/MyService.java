/*
 * An empty subclass of the JPush JCommonService that adds nothing of its own.
 */
package com.ixnonix.app.service;

import cn.jpush.android.service.JCommonService;

public class MyService extends JCommonService {
}
