package com.norberen.jiayu.volley.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's JSON text. The models keep nested data (pics, list, child ...) in String
 * fields and parse it again later, so an array or object read into a String becomes its JSON
 * text.
 */
public class JsonUtil {
	private static final Gson GSON = new GsonBuilder().registerTypeAdapter(String.class, new TypeAdapter<String>() {
		@Override
		public void write(JsonWriter out, String value) throws IOException {
			out.value(value);
		}

		@Override
		public String read(JsonReader in) throws IOException {
			JsonToken token = in.peek();
			if (token == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
				return TypeAdapters.JSON_ELEMENT.read(in).toString();
			}
			if (token == JsonToken.BOOLEAN) {
				return Boolean.toString(in.nextBoolean());
			}
			return in.nextString();
		}
	}).create();

	/** The value of key in the JSON object text: strings as they are, arrays and objects as JSON text, "" when missing or null. */
	public static String getJsonValueByKey(String json, String key) {
		JsonObject object = JsonParser.parseString(json).getAsJsonObject();
		JsonElement value = object.get(key);
		if (value == null || value.isJsonNull()) {
			return "";
		}
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	public static <T> T toObject(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}

	/** The objects of the JSON array text; an empty list for "", null or text that is no array of them. */
	public static <T> List<T> toObjectList(String json, Class<T> type) {
		List<T> list = new ArrayList<T>();
		try {
			for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
				list.add(GSON.fromJson(element, type));
			}
		} catch (RuntimeException e) {
			list.clear();
		}
		return list;
	}
}
