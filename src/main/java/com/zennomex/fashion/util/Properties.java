/*
 * Holds app-wide constants: a logging switch and the base address for API requests.
 */
package com.zennomex.fashion.util;

public class Properties {

    public static final boolean isLog = true;
    public static final String mUrl = "https://203.0.113.10/api/";

    private Properties() {

    }
}
