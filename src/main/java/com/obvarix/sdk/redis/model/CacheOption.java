/*
 * Holds named cache settings in a string-keyed map; RedisServiceImpl.setOption reads only the
 * KEY_EXPIRE_TIME entry, which it expects as a Long count of seconds.
 */
package com.obvarix.sdk.redis.model;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CacheOption implements Serializable {
	public static final String KEY_EXPIRE_TIME = "ExpreTime";
	public static final Long DEFVAL_EXPIRE_TIME = 3600L;
	/**
	 * One shared instance carrying the one-hour default; options added to it reach every caller
	 * that uses it.
	 */
	public static final CacheOption DEF_REXPRE_TIME_OPTION = new CacheOption(KEY_EXPIRE_TIME, DEFVAL_EXPIRE_TIME);
	private Map<String, Object> options = Maps.newHashMap();

	public CacheOption() {
	}

	public CacheOption(String key, Object val) {
		if (options == null) {
			options = Maps.newHashMap();
		}
		options.put(key, val);
	}

	public CacheOption(Map<String, Object> options) {
		if (options != null) {
			// The caller's map is kept, not copied, so changes on either side show in both; null
			// keeps the empty default map.
			this.options = options;
		}
	}

	public void addOption(String key, Object val) {
		if (options == null) {
			options = Maps.newHashMap();
		}
		options.put(key, val);
	}

	public void addOptions(Map<String, Object> otherOptions) {
		if (options == null) {
			options = new HashMap<>();
		}
		options.putAll(otherOptions);
	}

	public boolean exist(String key) {
		return options != null && options.containsKey(key);
	}

	public Object value(String key) {
		return options != null && options.containsKey(key) ? options.get(key) : null;
	}

	public Map<String, Object> options() {
		return options;
	}
}
