/*
 * Gson helpers that parse JSON text into generic types. The TypeToken carries the element type
 * that erasure would otherwise drop.
 */
package com.zennomex.fashion.net.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class NetDataUtils {
	
	private NetDataUtils(){}
	
    public static<E> ArrayList<E> fromJsonArray(String json, TypeToken<ArrayList<E>> typeToken) {
        // A new Gson is built on each call, and null input returns null.
        Gson gson=new Gson();
        return gson.fromJson(json, typeToken.getType());
    }
    
    public static<E> E fromJson(String json, TypeToken<E> typeToken) {
        Gson gson=new Gson();
        return gson.fromJson(json, typeToken.getType());
    }

}
