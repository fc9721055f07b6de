/*
 * Chooses, once, when the class is first loaded, which way to create and release the Apache
 * HttpClient that the app uses, based on the running SDK level. The static block reads the level
 * and stores one of two private subclasses in a static field. getInstance then hands that same
 * object to every caller. Callers should pass each client they got from newHttpClient back to
 * close on that same instance, because each subclass releases only the kind of client it creates.
 */
package com.zennomex.fashion.net;

import android.annotation.TargetApi;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import java.lang.reflect.Field;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class ApiCompatibility
{

    private static ApiCompatibility instance = null;
    static
    {
        // Falls back to 8 if the reflective read fails, so the FROYO branch below is taken in that
        // case.
        int sdkInt = 8;
        try
        {
            Field field = Build.VERSION.class.getDeclaredField("SDK_INT");
            sdkInt = field.getInt(null);
        }
        catch (Throwable t)
        {
        }
        // FROYO is API level 8, so any level from 8 up gets the AndroidHttpClient path.
        if (sdkInt >= Build.VERSION_CODES.FROYO)
        {
            instance = new ApiVersion8();
        }
        else
        {
            instance = new ApiVersionPre8();
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static class ApiVersion8 extends ApiCompatibility
    {

        @Override
        public HttpClient newHttpClient(String userAgent)
        {
            // Unlike the pre-8 path, the user agent string is actually applied here.
            return AndroidHttpClient.newInstance(userAgent);
        }

        @Override
        public void close(HttpClient httpclient)
        {
            // Any other HttpClient type is silently ignored, so a client built by the other
            // subclass is never closed here.
            if (httpclient != null && httpclient instanceof AndroidHttpClient)
            {
                ((AndroidHttpClient) httpclient).close();
            }
        }

    }

    private static class ApiVersionPre8 extends ApiCompatibility
    {

        @Override
        public HttpClient newHttpClient(String userAgent)
        {
            // The userAgent argument is not used on this path.
            return new DefaultHttpClient();
        }

        @Override
        public void close(HttpClient httpclient)
        {
            // Shutting down the connection manager releases the client's pooled connections.
            if (httpclient != null && httpclient.getConnectionManager() != null)
            {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Never null, because the static block always assigns one of the two subclasses before any
     * caller can reach this method.
     */
    public static ApiCompatibility getInstance()
    {
        return instance;
    }

    public abstract HttpClient newHttpClient(String userAgent);

    public abstract void close(HttpClient httpclient);
}
