/*
 * Creates and releases Apache HttpClient objects through one of two nested implementations, which
 * is chosen once when the class loads. The choice depends on the device SDK level: level 8 or
 * above gets AndroidHttpClient, and anything lower gets DefaultHttpClient. getInstance gives every
 * caller that same shared object, and each client it creates should be passed back to close on it.
 */
package com.zennomex.fashion.image;

import android.annotation.TargetApi;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import java.lang.reflect.Field;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class ApiCompatibility {
    private static ApiCompatibility instance;
    static {
        // Fallback level used when the reflective read below throws; because it is 8, a failed
        // read still selects ApiVersion8.
        int sdkInt = 8;
        try {
            // Any failure here, including a missing field, is swallowed by the catch and leaves
            // sdkInt at 8.
            Field sdkIntField = android.os.Build.VERSION.class.getDeclaredField("SDK_INT");
            sdkInt = sdkIntField.getInt(null);
        } catch (Throwable e) { // ignore
        }

        if ( sdkInt >= 8) {
            instance = new ApiVersion8();
        } else {
            instance = new ApiVersionPre8();
        }
    }

    public static ApiCompatibility getInstance() {
        return instance;
    }

    public abstract HttpClient newHttpClient(String userAgent);

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static class ApiVersion8 extends ApiCompatibility {

        @Override
        public HttpClient newHttpClient(String userAgent) {
            // The userAgent string is passed to AndroidHttpClient; such a client must be closed
            // through close below.
            return AndroidHttpClient.newInstance(userAgent);
        }

        @Override
        public void close(HttpClient httpClient) {
            // Only AndroidHttpClient instances are closed here; any other client type, or null, is
            // left as is.
            if (httpClient != null && httpClient instanceof AndroidHttpClient) {
                ((AndroidHttpClient) httpClient).close();
            }
        }
    }

    private static class ApiVersionPre8 extends ApiCompatibility {
        @Override
        public HttpClient newHttpClient(String userAgent) {
            // The userAgent argument is not applied on this path.
            return new DefaultHttpClient();
        }

        @Override
        public void close(HttpClient httpClient) {
            // Shutting down the connection manager releases its connections; a null client or
            // manager makes this a no-op.
            if (httpClient != null && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    public abstract void close(HttpClient httpClient);

}
