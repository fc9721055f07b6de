package com.zennomex.fashion.net;

import android.annotation.TargetApi;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import java.lang.reflect.Field;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class ApiCompatibility
{

    private static ApiCompatibility insatance = null;
    static
    {
        int _SDK_INT = 8;
        try
        {
            Class<?> buildClass = Build.VERSION.class;
            Field field = buildClass.getDeclaredField("SDK_INT");
            _SDK_INT = field.getInt(null);
        }
        catch (Throwable t)
        {
        }
        if (_SDK_INT >= 8)
        {
            insatance = new ApiVersion8();
        }
        else
        {
            insatance = new ApiVersion8_();
        }
    }

    @TargetApi(8)
    private static class ApiVersion8 extends ApiCompatibility
    {

        @Override
        public HttpClient newHttpClient(String userAgent)
        {
            HttpClient delegate = AndroidHttpClient.newInstance(userAgent);
            return delegate;
        }

        @Override
        public void close(HttpClient httpclient)
        {
            if (httpclient != null && httpclient instanceof AndroidHttpClient)
            {
                ((AndroidHttpClient) httpclient).close();
            }
        }

    }

    private static class ApiVersion8_ extends ApiCompatibility
    {

        @Override
        public HttpClient newHttpClient(String userAgent)
        {
            HttpClient delegate = new DefaultHttpClient();
            return delegate;
        }

        @Override
        public void close(HttpClient httpclient)
        {
            if (httpclient != null && httpclient.getConnectionManager() != null)
            {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

    public static ApiCompatibility getInstance()
    {
        return insatance;
    }

    public abstract HttpClient newHttpClient(String userAgent);

    public abstract void close(HttpClient httpclient);
}
