/*
 * Runs each HTTP POST on a cached thread pool. It turns the reply into a JSONObject and passes it
 * to the request's own handler. send wraps a request in a Callable and returns its Future. The
 * worker thread builds the full URL as base plus the request's command, picks a multipart or
 * form-encoded body, checks the status and strips anything before the first brace. It then calls
 * onJsonResponse, or onError with code -1 on any failure. Handler callbacks therefore run on a
 * pool thread, not the caller's thread.
 */
package com.zennomex.fashion.net;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonClient
{
	public final String TAG = "HttpJSONClient";
    private ExecutorService executor;
    public HttpJsonClient()
    {
        // A cached pool makes a new thread whenever none is idle, so concurrent requests are not
        // queued behind each other.
        executor = Executors.newCachedThreadPool();
    }
    public void close()
    {
        executor.shutdown();
        try
        {
            // Waits up to one second for running requests, then interrupts them and waits one more
            // second.
            if (!executor.awaitTermination(1, TimeUnit.SECONDS))
            {
                executor.shutdownNow();
                if (!executor.awaitTermination(1, TimeUnit.SECONDS))
                {
                    Log.e("JSONRPCClient", "executor did not terminate");
                }
            }
        }
        catch (InterruptedException ie)
        {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }

        System.exit(0);
    }

    /**
     * The returned Future is mainly a way to cancel the request; results reach the caller through
     * the request's handler, not through this value.
     */
    public Future<String> send(HttpJsonRequest request,String url)
    {
    	CallHttp callHttp = new CallHttp(request,url);
        return executor.submit(callHttp);
    }

    private class CallHttp implements Callable<String>
    {

        private HttpJsonRequest request;
        private String url;

        public CallHttp(HttpJsonRequest request, String url)
        {
            this.request = request;
            this.url = url;
        }

        @Override
        public String call() throws Exception
        {
            return sendByHttpClient(request, url);
        }

    }

    private String sendByHttpClient(HttpJsonRequest request, String url)
    {
    	boolean isError = false;

    	Log.i(TAG, "url:"+url+request.getCommand());
    	HttpResponse httpResponse = null;
    	try
    	{
    		HttpClient httpClient = HttpUtility.createHttpClient();
    		// The command is appended directly, so the base must end with a separator unless the
    		// command carries it. An empty base means the command must already be a full URL.
    		HttpPost httpPost = new HttpPost(url + request.getCommand());
    		HttpEntity httpEntity = null;
    		// A file forces multipart, and no explicit Content-Type is set here, so the entity
    		// supplies it. Otherwise the string parameters go out form-encoded as UTF-8.
    		if(request.hasFileParameter()){
    			httpEntity = request.getMultipartEntity();
    			if(httpEntity != null)
    				httpPost.setEntity(httpEntity);
    		}else{
    			httpPost.setHeader("Accept-Encoding", "gzip, deflate");
    			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
    			httpEntity = request.getParameterEntity();
    			if(httpEntity != null)
    				httpPost.setEntity(httpEntity);
    		}
    		httpResponse = httpClient.execute(httpPost);
    		int status = httpResponse.getStatusLine().getStatusCode();

    		// Any status other than 200, including other 2xx codes, counts as failure, and the
    		// handler gets onError before the status code is returned as text.
    		if (status != HttpStatus.SC_OK)
    		{
    			handleError(request);
    			return String.valueOf(status);
    		}

    		String response = HttpUtility.read(httpResponse);
    		Log.i(TAG, "[]");
    		if (TextUtils.isEmpty(response))
    		{
    			handleError(request);
    			return "Response is empty.";
    		}
    		response = response.trim();
    		// The second emptiness check catches a body that was only whitespace before trimming.
    		if (TextUtils.isEmpty(response) || (response.indexOf("{") < 0))
    		{
    			handleError(request);
    			return "Response is empty.";
    		}
    		// Drops any prefix before the first brace, so a body such as abc{"code":0} is parsed
    		// as {"code":0}. A body whose JSON starts with a bracket has no brace to find and is
    		// rejected above.
    		response = response.substring(response.indexOf("{"));
    		Log.i(TAG, response + "");

    		JSONObject jsonResponse = new JSONObject(response);
    		IJSONRPCResponseHandler handler = request.getHandler();
    		if (handler != null)
    		{
    			// Runs on the pool thread; NetHandler relies on its own Handler to move observer
    			// notifications back to its thread.
    			handler.onJsonResponse(request.getRequestId(),
    					jsonResponse,request.getValue());
    		}
    	}
    	catch (JSONException e)
    	{
    		isError = true;
    	}
    	catch (OutOfMemoryError e)
    	{
    		isError = true;
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    		isError = true;
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		isError = true;
    	}
    	// Every caught failure, including a parse error or OutOfMemoryError, reaches the handler
    	// as onError, exactly once per request.
    	if (isError)
    	{
    		handleError(request);
    		isError = false;
    	}
    	return String.valueOf(isError);
    }

    /**
     * Reports -1 for every failure kind, so the handler cannot tell an HTTP status from a parse
     * error by this code.
     */
    private void handleError(HttpJsonRequest request){
    	IJSONRPCResponseHandler handler = request.getHandler();
    	if (handler != null)
    	{
    		handler.onError(request.getRequestId(),-1,request);
    	}
    }
}
