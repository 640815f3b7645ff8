package fr.braratec.beatthegrid.utils;

import com.google.gson.Gson;

public class JsonSerializer {

	public static String serialize(Object target) {
		String jsonResult = new Gson().toJson(target);
		
		return jsonResult;
	}
	
	
	/**
	 * A new Gson is built per call. The caller must cast the returned Object to theClass.
	 */
	public static Object deserialize(String data, Class<?> theClass) {
		return new Gson().fromJson(data, theClass);
	}
}
