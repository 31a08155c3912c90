package com.ixnonix.app.config;

/**
 * 服务地址配置. The system property "ixnonix.server" ("host:port") points the fixed server address
 * at another machine; without it every address stays as written.
 */
public class Constants {
    public static final String WEBSERVICE_NAMESPACE = "http://tempuri.org/";
    /**
     * Passed to the web service calls, which build the endpoint from WEBSERVICE_ADDRESS() instead.
     */
    public static String WEBSERVICE_ADDRESS = WEBSERVICE_ADDRESS() + "/Service1.asmx";
    /**
     * 图片上传地址
     */
    public static String HTTP_PHOTO_ADDRESS = WEBSERVICE_ADDRESS() + "/UploadHandler.ashx";
    /**
     * 病虫样本上传, appended to WEBSERVICE_ADDRESS()
     */
    public static String FileDiscernHandler = "/FileDiscernHandler.ashx";

    /**
     * 服务器根地址, without a trailing "/"
     */
    public static String WEBSERVICE_ADDRESS() {
        return address("http://203.0.113.10:9008");
    }

    /**
     * Replaces "http://203.0.113.10" and any port at the start of url by the host and port that
     * ixnonix.server holds.
     */
    public static String address(String url) {
        String server = System.getProperty("ixnonix.server");
        if (server == null || server.equals("")) return url;
        return url.replaceFirst("^http://203\\.0\\.113\\.10(:\\d+)?(?![\\d.])", "http://" + server);
    }
}
