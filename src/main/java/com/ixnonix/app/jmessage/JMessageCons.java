/*
 * Integer response codes compared against JMessage callback results.
 */
package com.ixnonix.app.jmessage;

/**
 * 监听JMessege的常量
 */

public class JMessageCons {
    public static final int  noUser =801003;//用户不存在
    public static final int  logined =0;//已经登录
}
