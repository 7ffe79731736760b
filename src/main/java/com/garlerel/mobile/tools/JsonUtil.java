/*
 * Converts between JSON text and Java objects through one shared Jackson ObjectMapper. Any failure
 * is logged through Logger.e and gives null instead of an exception, so callers must check every
 * result for null.
 */
package com.garlerel.mobile.tools;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON与对象互转；出错时返回null
 */
public class JsonUtil {
	private static final ObjectMapper mapper = new ObjectMapper();
	static {
		// Unknown JSON fields are skipped instead of failing the whole parse.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static <T> T jsonToBean(String json, Class<T> cls) {
		try {
			return mapper.readValue(json, cls);
		} catch (Exception e) {
			Logger.e("JsonUtil.jsonToBean", e);
			return null;
		}
	}

	public static String beanToJson(Object obj) {
		try {
			return mapper.writeValueAsString(obj);
		} catch (Exception e) {
			Logger.e("JsonUtil.beanToJson", e);
			return null;
		}
	}
}
