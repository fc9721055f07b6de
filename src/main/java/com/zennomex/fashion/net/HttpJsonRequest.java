/*
 * Holds one request's data: the command path appended to the client's base URL, string parameters,
 * at most one file, the request id, an opaque value, and the handler that receives the result.
 * HttpJsonClient asks hasFileParameter to choose between getMultipartEntity and
 * getParameterEntity, then routes the result through getHandler. The id and value come back
 * unchanged in the handler callbacks, so the receiver can match the reply to its request.
 */
package com.zennomex.fashion.net;

import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class HttpJsonRequest{

	/**
	 * Keyed by name, so adding a parameter twice keeps only the last value, for example a new page
	 * number replacing the old one.
	 */
	protected Map<String, String> mParameters = new HashMap<String, String>();
	protected String mUrl;
	private IJSONRPCResponseHandler mHandler;
	private int requestid;
	private String value;
	private String fileKey;
	private File fileValue;

	public HttpJsonRequest(String value, int reqid, String url,
			IJSONRPCResponseHandler handler) {
		this.value = value;
		requestid = reqid;
		mUrl = url;
		mHandler = handler;
	}

	public HttpJsonRequest(int reqid, String url,
			IJSONRPCResponseHandler handler) {
		this(null, reqid, url, handler);
	}

	public int getRequestId() {
		return requestid;
	}

	public String getCommand() {
		return mUrl;

	}

	/**
	 * Removes only the string parameters; a file set by addFileParameter stays and keeps the
	 * request multipart.
	 */
	public void clear() {
		mParameters.clear();
	}

	public HttpEntity getParameterEntity() throws UnsupportedEncodingException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		Set<Entry<String, String>> set = mParameters.entrySet();
		for (Entry<String, String> entry : set) {
			// parameter values may hold tokens or passwords, so only names are logged
			Log.i("" + mUrl, entry.getKey());
			BasicNameValuePair pair = new BasicNameValuePair(entry.getKey(),
					entry.getValue());
			params.add(pair);
		}
		// Form-encodes the pairs as UTF-8; with no parameters the body is simply empty.
		return new UrlEncodedFormEntity(params, "utf-8");
	}

	/**
	 * Only valid once a file is set, since the file part is always added first and the string
	 * parameters follow it as UTF-8 text parts.
	 */
	public MultipartEntity getMultipartEntity()
			throws UnsupportedEncodingException {
		MultipartEntity entity = new MultipartEntity();
		
		FileBody fileBody = new FileBody(fileValue);
		entity.addPart(fileKey, fileBody);
		if (mParameters == null || mParameters.size() == 0) {
			return entity;
		}
		Set<Entry<String, String>> set = mParameters.entrySet();
		for (Entry<String, String> entry : set) {
			StringBody stringBody = new StringBody(entry.getValue(), java.nio.charset.Charset.forName("UTF-8"));
			entity.addPart(entry.getKey(), stringBody);
		}
		return entity;
	}

	/**
	 * A null name or value is ignored rather than stored, so optional fields can be passed
	 * straight through.
	 */
	public void addStringParameter(String name, String value) {
		if (name == null || value == null)
			return;
		Log.i("" + mUrl, name + "#string#");
		mParameters.put(name, value);
	}

	/**
	 * Only one file slot exists, so a second call replaces the first file and its part name.
	 */
	public void addFileParameter(String name, File value) {
		if (name == null || value == null)
			return;
		Log.i("" + mUrl, name + "#file#" + value);
		this.fileKey = name;
		this.fileValue = value;
	}

	public IJSONRPCResponseHandler getHandler() {
		return mHandler;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Only the file decides the body type, not the presence of string parameters.
	 */
	public boolean hasFileParameter() {
		return fileValue != null;
	}
}
