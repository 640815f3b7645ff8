package fr.braratec.beatthegrid.utils;

import com.google.gson.Gson;

public class JsonSerializer {

	public static String serialize(Object target) {
		return new Gson().toJson(target);
	}
	
	
	/**
	 * A new Gson is built per call. The result has the type of theClass.
	 */
	public static <T> T deserialize(String data, Class<T> theClass) {
		return new Gson().fromJson(data, theClass);
	}
}
