/*
 * Holds the base URL and sends each request through the shared client, lazily created once.
 * Requests carrying the cmd_permissions id get an empty base instead, so their command must be a
 * complete URL.
 */
package com.zennomex.fashion.net;

import java.util.concurrent.Future;

public class JsonClient extends HttpJsonClient 
{

    private static JsonClient instance = null;
    private String mUrl = "https://203.0.113.10/api/";

	/**
	 * Affects only requests sent after the call; ones already submitted keep the URL they were
	 * built with.
	 */
	public void updateUrl(String url){
		this.mUrl = url;
	}
    private JsonClient()
    {
    }
    public static JsonClient instance(){
    	if(instance == null ){
    		instance = new JsonClient();
    	}
    	return instance;
    }
    public Future<String> command(HttpJsonRequest req)
    {
    	if(req.getRequestId() == Command.cmd_permissions){
    		return this.send(req, "");
    	}else{
    		return this.send(req, this.mUrl);
    	}
    }

}
