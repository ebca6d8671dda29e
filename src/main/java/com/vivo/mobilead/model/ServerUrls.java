package com.vivo.mobilead.model;

/**
 * The ad server's URLs. Their host is the system property "adserver.url", such as
 * http://127.0.0.1:18093, read once when this class loads; without it every request fails as
 * unreachable (101).
 */
public class ServerUrls {
    private static final String HOST = System.getProperty("adserver.url", "");

    /**
     * These URLs are built once from HOST, so setting the property after this class loads changes
     * none of them.
     */
    public static final String AD_URL = HOST + "/ad";
    public static final String STRATEGY_URL = HOST + "/strategy";
    public static final String REPORT_URL = HOST + "/report";
}
