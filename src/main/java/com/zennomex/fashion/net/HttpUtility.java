/*
 * Builds Apache HTTP clients with fixed timeouts and turns a response body into a string. A caller
 * creates a client, executes its request and passes the response to read, which consumes the body
 * and closes its stream.
 */
package com.zennomex.fashion.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtility {

	/**
	 * 30000 ms, used both for connecting and for each socket read.
	 */
	private static final int TIMEOUT = 30 * 1000;

	private HttpUtility() {
	}

	/**
	 * A new client for each request, with connect and read timeouts.
	 */
	public static HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}

	/**
	 * Reads the whole body as UTF-8, unpacking it when the server sent it gzip or deflate encoded.
	 * Returns null when there is no body.
	 */
	public static String read(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return null;
		}
		InputStream in = entity.getContent();
		Header encoding = response.getFirstHeader("Content-Encoding");
		// No header gives an empty string, so the body is read as is; matching is by substring of
		// the lowercased value, so x-gzip also takes the gzip path.
		String value = encoding == null ? "" : encoding.getValue().toLowerCase();
		if (value.contains("gzip")) {
			in = new GZIPInputStream(in);
		} else if (value.contains("deflate")) {
			in = new InflaterInputStream(in);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// All bytes are gathered before decoding, so a multibyte UTF-8 character split between
			// two reads still decodes correctly.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
