/*
 * Wraps one parsed reply: its request id, the caller's opaque value, the numeric code, the error
 * text and a normalized data object. parseData always turns the data field into a JSONObject when
 * the code means success, so later readers see one shape. The Parcelable methods write and read
 * the fields in the same fixed order, and data travels as its JSON text.
 */
package com.zennomex.fashion.net;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonResponse implements Parcelable{
	
	private String value;
    private int request_id;
    private JSONObject data;
	private int code;
	private String _err;
	
	public String toString() {
		return "["+request_id+","+code+","+_err+","+value+"]"+data;
	}
	
	public void clear(){
		data = null;
	}
	/**
	 * parseData also sets code and _err as a side effect, so both are filled before isSucceeded is
	 * used.
	 */
	public HttpJsonResponse(int rid, JSONObject response,String value) {
		this.request_id = rid;
		this.value = value;
		this.data = parseData(response);
	}
	private JSONObject parseData(JSONObject response) {

		// optInt yields 0 when code is missing or not numeric, and 0 means success, so a reply
		// with no code counts as succeeded.
		code = response.optInt("code");
		_err = response.optString("error");
		JSONObject data = null;
		// Failed replies keep data null, so hasData is false for every failure.
		if(isSucceeded()){
			Object obj = response.opt("data");
	    	try {
	    		// An array is wrapped as {"list":[...]}, and a scalar such as a message string as
	    		// {"data":"..."}, so getData is always an object on success.
	    		if(obj instanceof JSONArray){
	    			data = new JSONObject();
	    			try {
						data.put("list", obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    		}else if(obj instanceof JSONObject){
	    			data = (JSONObject) obj;
	    		}else{
	    			data = new JSONObject();
	    			data.put("data", obj);
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	public boolean isSucceeded(){
		return code == 0;
	}
	public String getErrorStr(){
		return _err;
	}
	public int getRequestID(){
		return request_id;
	}
	public boolean hasData() {
		return data != null;
	}
	public JSONObject getData() {
		return this.data;
	}
	public String getValue(){
		return this.value;
	}
	public int getCode() {
		return code;
	}


	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The order here must match the Parcel constructor exactly: code, id, error, value, then data
	 * as text.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeInt(request_id);
		dest.writeString(_err);
		dest.writeString(value);
		// Null data becomes an empty string, which the reading constructor turns back into null.
		dest.writeString(data==null?"":data.toString());
		
	}
	public HttpJsonResponse(Parcel source){
		code = source.readInt();
		request_id = source.readInt();
		_err = source.readString();
		value = source.readString();
		String dataStr = source.readString();
		data = null;
		if(!TextUtils.isEmpty(dataStr)){
			try {
				data = new JSONObject(dataStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    public static final Parcelable.Creator<HttpJsonResponse> CREATOR = 
    		new Parcelable.Creator<HttpJsonResponse>() {
				
				@Override
				public HttpJsonResponse[] newArray(int size) {
					return new HttpJsonResponse[size];
				}
				
				@Override
				public HttpJsonResponse createFromParcel(Parcel source) {
					return new HttpJsonResponse(source);
				}
			};
}
