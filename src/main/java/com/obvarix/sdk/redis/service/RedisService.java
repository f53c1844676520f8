package com.obvarix.sdk.redis.service;

import com.obvarix.common.beans.PageDataBean;
import com.obvarix.sdk.redis.model.CacheOption;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface RedisService {
	/**
	 * Increments the counter at key by 1. A key that does not exist starts from 0, so its first
	 * value is 1.
	 */
	long getSequence(String key);

	/**
	 * The option is applied only when the key is absent before this call.
	 */
	long getSequence(String key, CacheOption option);

	PageDataBean getDatasPage(String key, int pageNo, int pageSize);

	<T> void saveObj(String key, T val);

	<T> void saveObj(String key, T val, CacheOption option);

	void saveStr(String key, String val);

	void saveStr(String key, String val, CacheOption option);

	void saveMap(String key, Map<String, Object> map);

	/**
	 * 用 hash结构，替换string的特定key的value值
	 *
	 * @param key     key
	 * @param hashKey hashKey
	 * @param hashVal hashKey对应的值
	 */
	void setMap(String key, String hashKey, Object hashVal);

	void saveMap(String key, Map<String, Object> map, CacheOption option);

	/**
	 * 用 Set结构存储 （见方法{@link #getStrSet(java.lang.String)} ）
	 *
	 * @param key
	 * @param val
	 */
	void saveChildStr(String key, String val);

	/**
	 * 用 Set结构存储 （见方法{@link #getStrSet(java.lang.String)} ）
	 *
	 * @param key
	 * @param vals
	 */
	void saveChildStrs(String key, String[] vals);

	Map<String, Object> getMap(String key);

	Map<String, Object> getMap(String key, List<String> hashKeys);

	/**
	 * 用 hash结构， 获取特定key的value值
	 *
	 * @param key     key
	 * @param hashKey hashKey
	 * @return
	 */
	Object getMap(String key, String hashKey);

	/**
	 * 根据key匹配模式获取多个数据
	 *
	 * @param keyPattern
	 * @return
	 */
	List<Map<String, Object>> getMapByKeyPattern(String keyPattern);

	/**
	 * 根据key列表获取多个数据
	 *
	 * @param keys
	 * @return
	 */
	List<Map<String, Object>> getMapByKeys(List<String> keys);


	/**
	 * Values are read with Java deserialization, so only what the object template wrote can be
	 * read here.
	 */
	Object getObj(String key);

	List<Object> getObjByKeys(List<String> keys);


	String getStr(String key);

	/**
	 * 根据keys列表获取多个数据
	 *
	 * @param keys
	 * @return
	 */
	List<String> getStrByKeys(List<String> keys);

	/**
	 * 用 Set结构存储 （见方法{@link #saveChildStr(java.lang.String, java.lang.String)}/{@link #saveChildStrs(java.lang.String, java.lang.String[])} ）
	 *
	 * @param key
	 * @return
	 */
	Set<String> getStrSet(String key);

	/**
	 * Only the expire-time option is read, as seconds, and other entries are ignored.
	 */
	void setOption(String key, CacheOption option);

	void remove(String key);

	void removeSet(String key, String val);

	void removeSet(String key, List<String> vals);

	void removeMap(String key, String hashKey);

	void removeMap(String key, List<String> hashKeys);

	boolean exist(String key);

	/**
	 * expire is in seconds.
	 */
	void expire(String key, long expire);

	void expire(String key);

	/**
	 * Sets a fixed expiry of 3600 seconds, one hour.
	 */
	void expireDef(String key);
}
