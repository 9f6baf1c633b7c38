/*
 * Converts between JSON text and Java objects with fastjson. It has one serializer and parsers for
 * a single bean, a bean list, and maps of objects, strings or Integer arrays. Each parser catches
 * any exception, prints its stack trace and returns whatever its variable holds at that point.
 */
package cn.xs8.app.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastJsonHelper {

	public static String createJsonString(Object value) {
		return JSON.toJSONString(value);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getObject(String jsonString, Class<T> cls) {
		// This stays null when parsing throws, so callers must check for null.
		T t = null;
		try {
			t = JSON.parseObject(jsonString, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> getListObject(String jsonString, Class<T> cls) {
		// This empty list is returned only when parseArray throws; a successful parse replaces it
		// with fastjson's own result.
		List<T> list = new ArrayList<T>();
		try {
			list = JSON.parseArray(jsonString, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<Map<String, Object>> getListMap(String jsonString) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			// The anonymous TypeReference subclass keeps the generic element type at runtime,
			// which a plain Class argument cannot express.
			list = JSON.parseObject(jsonString,
					new TypeReference<List<Map<String, Object>>>() {
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static Map<String, Object> getMapObj(String jsonString) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map = JSON.parseObject(jsonString,
					new TypeReference<Map<String, Object>>() {
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	public static Map<String, String> getMapStr(String jsonString) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			map = JSON.parseObject(jsonString,
					new TypeReference<Map<String, String>>() {
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	public static Map<String, Integer[]> getMapIntArray(String jsonString) {
		Map<String, Integer[]> map = new HashMap<String, Integer[]>();
		try {
			map = JSON.parseObject(jsonString,
					new TypeReference<Map<String, Integer[]>>(){});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
}
