/*
 * Receives either a parsed JSON reply or an error for a request id.
 */
package com.zennomex.fashion.net;

import org.json.JSONObject;

public interface IJSONRPCResponseHandler
{
    void onJsonResponse(int rid, JSONObject response,String value);

    void onError(int rid, int code, HttpJsonRequest request);
}
