/*
 * Wraps Spring Data Redis calls behind RedisService: strings, counters and string sets go through
 * the string-serialized template, while objects, hashes and lists go through the JDK-serialized
 * one. Writes that take a CacheOption store the data first and then call setOption, which only
 * applies an expiry in seconds. Most methods catch any exception, log it and return an empty value
 * instead; getSequence, getObj, getMap with a hash-key list, getMapByKeys, getMapByKeyPattern and
 * the expire methods let exceptions reach the caller.
 */
package com.obvarix.sdk.redis.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.obvarix.common.beans.PageDataBean;
import com.obvarix.common.utils.StringExtUtils;
import com.obvarix.sdk.redis.model.CacheOption;
import com.obvarix.sdk.redis.service.RedisService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SetOperations;
import org.springframework.data.redis.core.ValueOperations;

public class RedisServiceImpl implements RedisService {
	private static final Logger log = LoggerFactory.getLogger(RedisServiceImpl.class);
	private RedisTemplate<String, Object> redisTemplate;
	private RedisTemplate<String, String> strRedisTemplate;
	private ValueOperations<String, String> strValueOperation;
	private ValueOperations<String, Object> objValueOperation;
	private SetOperations<String, String> strSetOperation;
	private HashOperations<String, String, Object> hashOperation;


	/**
	 * INCR by one: a missing key starts from zero, so the first call returns 1; a value that is
	 * not an integer string makes Redis reject the command.
	 */
	@Override
	public long getSequence(String key) {
		return strValueOperation.increment(key, 1L);
	}

	@Override
	public long getSequence(String key, CacheOption option) {
		// The option is applied only when the key did not exist, so the expiry is set once at
		// creation and INCR keeps it afterwards. Example: with a 3600-second option the first call
		// returns 1 and starts a one-hour TTL, and the counter vanishes an hour later whatever its
		// count.
		if (!strRedisTemplate.hasKey(key)) {
			long sequence = strValueOperation.increment(key, 1L);
			setOption(key, option);
			return sequence;
		} else {
			return strValueOperation.increment(key, 1L);
		}
	}

	@Override
	public PageDataBean getDatasPage(String key, int pageNo, int pageSize) {
		try {
			// Pages count from 1; the list is read through the object template.
			ListOperations<String, Object> listOperation = redisTemplate.opsForList();
			PageDataBean page = new PageDataBean();
			page.setPageNo(pageNo);
			page.setPageSize(pageSize);
			page.setTotal(listOperation.size(key));
			// Redis ranges include both ends and start at index 0: pageNo 2 with pageSize 10 reads
			// indexes 10 to 19. The long casts keep large page numbers from overflowing int.
			// pageNo 0 gives -10 to -1, which Redis reads as the last ten items. Total is the list
			// length, 0 for a missing key.
			page.setDatas(listOperation.range(key, (long) (pageNo - 1) * pageSize, (long) pageNo * pageSize - 1));
			return page;
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
			// A failure yields null rather than an empty page, so callers must check for it.
			return null;
		}
	}

	@Override
	public <T> void saveObj(String key, T val) {
		try {
			objValueOperation.set(key, val);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
		}
	}

	@Override
	public <T> void saveObj(String key, T val, CacheOption option) {
		try {
			// SET replaces the value and drops any previous TTL, so the expiry has to be applied
			// again afterwards; without an expiry option the key no longer expires.
			objValueOperation.set(key, val);
			setOption(key, option);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
		}
	}

	@Override
	public void saveStr(String key, String val) {
		try {
			strValueOperation.set(key, val);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
		}
	}

	@Override
	public void saveStr(String key, String val, CacheOption option) {
		try {
			strValueOperation.set(key, val);
			setOption(key, option);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
		}
	}

	@Override
	public void saveMap(String key, Map<String, Object> map) {
		try {
			// HMSET merges the given fields into any existing hash, keeping its other fields and
			// the key's current TTL.
			hashOperation.putAll(key, map);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
		}
	}

	@Override
	public void setMap(String key, String hashKey, Object hashVal) {
		try {
			hashOperation.put(key, hashKey, hashVal);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
		}
	}

	@Override
	public void saveMap(String key, Map<String, Object> map, CacheOption option) {
		try {
			hashOperation.putAll(key, map);
			setOption(key, option);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
		}
	}

	@Override
	public List<Map<String, Object>> getMapByKeyPattern(String keyPattern) {
		// KEYS matches the glob pattern across the keyspace; each match is then read with its own
		// HGETALL, so a matching key that is not a hash throws and ends the call.
		Set<String> keys = redisTemplate.keys(keyPattern);
		List<Map<String, Object>> vals = Lists.newArrayList();
		for (String key : keys) {
			vals.add(hashOperation.entries(key));
		}
		return vals;
	}

	@Override
	public void saveChildStr(String key, String val) {
		try {
			strSetOperation.add(key, val);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
		}
	}

	@Override
	public void saveChildStrs(String key, String[] vals) {
		try {
			strSetOperation.add(key, vals);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
		}
	}

	@Override
	public Map<String, Object> getMap(String key) {
		try {
			return hashOperation.entries(key);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
			return Maps.newHashMap();
		}
	}

	@Override
	public List<Map<String, Object>> getMapByKeys(List<String> keys) {
		List<Map<String, Object>> values = Lists.newArrayList();
		// A missing key yields an empty map, so the result has one entry per input key in the same
		// order.
		keys.stream().forEach(key -> {
			values.add(hashOperation.entries(key));
		});
		return values;
	}

	@Override
	public Map<String, Object> getMap(String key, List<String> hashKeys) {
		if (hashKeys == null || hashKeys.size() == 0) {
			return hashOperation.entries(key);
		} else {
			Map<String, Object> resultMaps = Maps.newHashMap();
			// multiGet returns values in hashKeys order with null for absent fields, so pairing by
			// index puts each value with its field; absent fields appear with null values and a
			// repeated field collapses into one entry. Example: fields [a, b] where only a exists
			// gives {a=value, b=null}.
			List<Object> hashValues = hashOperation.multiGet(key, hashKeys);
			int index = 0;
			for (String hashKey : hashKeys) {
				resultMaps.put(hashKey, hashValues.get(index));
				index++;
			}
			return resultMaps;
		}
	}

	@Override
	public Object getMap(String key, String hashKey) {
		try {
			// The existence check costs a second round trip; an absent field returns null without
			// calling get.
			if (!hashOperation.hasKey(key, hashKey)) {
				return null;
			}
			return hashOperation.get(key, hashKey);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
			return null;
		}

	}

	@Override
	public Object getObj(String key) {
		// A missing key gives null; errors, such as a value that cannot be deserialized, reach the
		// caller.
		return objValueOperation.get(key);
	}

	@Override
	public List<Object> getObjByKeys(List<String> keys) {
		try {
			return objValueOperation.multiGet(keys);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
			return Lists.newArrayList();
		}
	}

	@Override
	public String getStr(String key) {
		try {
			return strValueOperation.get(key);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
			// Failure returns an empty string while a missing key returns null, so callers can
			// tell the two apart.
			return "";
		}
	}

	@Override
	public List<String> getStrByKeys(List<String> keys) {
		try {
			return strValueOperation.multiGet(keys);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
			return Lists.newArrayList();
		}
	}

	@Override
	public Set<String> getStrSet(String key) {
		try {
			return strSetOperation.members(key);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
			return Sets.newHashSet();
		}
	}

	@Override
	public void setOption(String key, CacheOption option) {
		try {
			// Only the KEY_EXPIRE_TIME entry is used, as seconds, and it must be a Long: an
			// Integer throws ClassCastException, which is logged here and leaves the key without a
			// new expiry. Example: DEF_REXPRE_TIME_OPTION sets 3600 seconds.
			if (!StringExtUtils.isEmpty(key) && option != null && option.exist(CacheOption.KEY_EXPIRE_TIME)) {
				redisTemplate.expire(key, (Long) option.value(CacheOption.KEY_EXPIRE_TIME), TimeUnit.SECONDS);
			}
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
		}
	}

	@Override
	public void remove(String key) {
		try {
			redisTemplate.delete(key);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
		}
	}

	@Override
	public void removeSet(String key, String val) {
		try {
			strSetOperation.remove(key, val);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
		}
	}

	@Override
	public void removeSet(String key, List<String> vals) {
		try {
			// The list becomes an Object array passed as the set members to remove.
			strSetOperation.remove(key, vals.toArray());
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
		}
	}

	@Override
	public void removeMap(String key, String hashKey) {
		try {
			hashOperation.delete(key, hashKey);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
		}

	}

	@Override
	public void removeMap(String key, List<String> hashKeys) {
		try {
			hashOperation.delete(key, hashKeys.toArray());
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
		}

	}

	@Override
	public boolean exist(String key) {
		try {
			return redisTemplate.hasKey(key);
		} catch (Exception ex) {
			log.error("redis\u64cd\u4f5c\u51fa\u73b0\u5f02\u5e38.", ex);
			return false;
		}
	}

	@Override
	public void expire(String key, long expire) {
		redisTemplate.expire(key, expire, TimeUnit.SECONDS);
	}

	@Override
	public void expire(String key) {
		// Redis reports -1 for a key without expiry and -2 for a missing key; only a positive
		// remaining TTL is written back, in whole seconds, so such keys are left as they are.
		long expire = redisTemplate.getExpire(key, TimeUnit.SECONDS);
		if (expire > 0) {
			redisTemplate.expire(key, expire, TimeUnit.SECONDS);
		}
	}

	@Override
	public void expireDef(String key) {
		// Uses CacheOption.DEFVAL_EXPIRE_TIME, 3600 seconds.
		redisTemplate.expire(key, CacheOption.DEFVAL_EXPIRE_TIME, TimeUnit.SECONDS);
	}

	public RedisTemplate<String, Object> getRedisTemplate() {
		return redisTemplate;
	}

	public void setRedisTemplate(RedisTemplate<String, Object> redisTemplate) {
		this.redisTemplate = redisTemplate;
	}

	public RedisTemplate<String, String> getStrRedisTemplate() {
		return strRedisTemplate;
	}

	public void setStrRedisTemplate(RedisTemplate<String, String> strRedisTemplate) {
		this.strRedisTemplate = strRedisTemplate;
	}

	public ValueOperations<String, String> getStrValueOperation() {
		return strValueOperation;
	}

	public void setStrValueOperation(ValueOperations<String, String> strValueOperation) {
		this.strValueOperation = strValueOperation;
	}

	public ValueOperations<String, Object> getObjValueOperation() {
		return objValueOperation;
	}

	public void setObjValueOperation(ValueOperations<String, Object> objValueOperation) {
		this.objValueOperation = objValueOperation;
	}

	public SetOperations<String, String> getStrSetOperation() {
		return strSetOperation;
	}

	public void setStrSetOperation(SetOperations<String, String> strSetOperation) {
		this.strSetOperation = strSetOperation;
	}

	public HashOperations<String, String, Object> getHashOperation() {
		return hashOperation;
	}

	public void setHashOperation(HashOperations<String, String, Object> hashOperation) {
		this.hashOperation = hashOperation;
	}
}
