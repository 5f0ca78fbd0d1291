/*
 * Parses JSON text into an instance of the given class with Gson, returning null whenever parsing
 * throws.
 */
package com.taltato.utils.logistics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {

	/**
	 * 将JSON字符串转换成JavaBean
	 */
	public static <T> T jsonToObject(String jsonString, Class<T> cls) {
		T t = null;
		Gson mGson = null;
		try {
			if (mGson == null) {
				mGson = new GsonBuilder().serializeNulls().create();
			}
			t = mGson.fromJson(jsonString, cls);
		} catch (Exception e) {
		}

		return t;
	}

}
