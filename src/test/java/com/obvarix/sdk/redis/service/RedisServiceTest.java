/*
 * Checks each RedisService operation against a live Redis, reading results back through the
 * service and, for TTLs and list setup, through the raw template. Tests share only the key prefix
 * P, and the AfterEach cleanup clears every key under it, so no test sees another's data. TTLs are
 * checked as ranges because seconds pass between write and read.
 */
package com.obvarix.sdk.redis.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.obvarix.common.beans.PageDataBean;
import com.obvarix.sdk.redis.example.RedisExample;
import com.obvarix.sdk.redis.model.CacheOption;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Runs against the Redis on localhost:6379 through the beans RedisConfig builds. Every key starts
 * with "sdk-redis-test:" and is removed after each test.
 */
@SpringBootTest(classes = RedisExample.class)
class RedisServiceTest {
	private static final String P = "sdk-redis-test:";

	@Autowired
	private RedisService redisService;
	@Autowired
	@Qualifier("redisTemplate")
	private RedisTemplate<String, Object> redisTemplate;

	@AfterEach
	void removeKeys() {
		// Keys outside the prefix, such as the empty key in the setOption test, survive this
		// cleanup and must be removed by the test itself.
		redisTemplate.delete(redisTemplate.keys(P + "*"));
	}

	/**
	 * Redis TTL in seconds: -1 means the key exists with no expiry, and -2 means it does not
	 * exist.
	 */
	private long ttl(String key) {
		return redisTemplate.getExpire(key);
	}

	private void assertTtlWithin(String key, long min, long max) {
		long ttl = ttl(key);
		// The lower bound is exclusive and the upper inclusive, so a key saved with option value
		// 100 passes for any TTL from 1 to 100.
		assertTrue(ttl > min && ttl <= max, key + " ttl " + ttl);
	}

	@Test
	void counter() {
		assertEquals(1, redisService.getSequence(P + "seq"));
		assertEquals(2, redisService.getSequence(P + "seq"));
		assertEquals(-1, ttl(P + "seq"));
		// The option is applied only when the call creates the key.
		assertEquals(1, redisService.getSequence(P + "seqOpt", new CacheOption(CacheOption.KEY_EXPIRE_TIME, 100L)));
		assertEquals(2, redisService.getSequence(P + "seqOpt", new CacheOption(CacheOption.KEY_EXPIRE_TIME, 5000L)));
		// The TTL stays within 100 because the second call's 5000 was ignored.
		assertTtlWithin(P + "seqOpt", 0, 100);
	}

	@Test
	void strings() {
		redisService.saveStr(P + "s1", "one");
		redisService.saveStr(P + "s2", "two", new CacheOption(CacheOption.KEY_EXPIRE_TIME, 100L));
		assertEquals("one", redisService.getStr(P + "s1"));
		assertNull(redisService.getStr(P + "missing"));
		// Results follow key order, with null in place of a missing key.
		assertEquals(Lists.newArrayList("one", "two", null), redisService.getStrByKeys(Lists.newArrayList(P + "s1", P + "s2", P + "missing")));
		assertEquals(-1, ttl(P + "s1"));
		assertTtlWithin(P + "s2", 0, 100);
	}

	@Test
	void objects() {
		redisService.saveObj(P + "o1", Lists.newArrayList("a", 1));
		redisService.saveObj(P + "o2", 42L, new CacheOption(CacheOption.KEY_EXPIRE_TIME, 100L));
		assertEquals(Lists.newArrayList("a", 1), redisService.getObj(P + "o1"));
		// The list comes back equal, element types included, and a missing key again yields null.
		assertEquals(Lists.newArrayList(Lists.newArrayList("a", 1), 42L, null), redisService.getObjByKeys(Lists.newArrayList(P + "o1", P + "o2", P + "missing")));
		assertTtlWithin(P + "o2", 0, 100);
	}

	@Test
	void hashes() {
		Map<String, Object> map = Maps.newHashMap();
		map.put("a", 1);
		map.put("b", "x");
		redisService.saveMap(P + "h:1", map);
		// Copied before field c is added, so h:2 keeps only a and b.
		Map<String, Object> saved = Maps.newHashMap(map);
		redisService.saveMap(P + "h:2", saved, new CacheOption(CacheOption.KEY_EXPIRE_TIME, 100L));
		redisService.setMap(P + "h:1", "c", 3L);
		// Mirrors the server-side field added just above so the whole-hash comparison matches.
		map.put("c", 3L);
		assertEquals(map, redisService.getMap(P + "h:1"));
		assertEquals(3L, redisService.getMap(P + "h:1", "c"));
		assertNull(redisService.getMap(P + "h:1", "none"));
		Map<String, Object> picked = redisService.getMap(P + "h:1", Lists.newArrayList("a", "none"));
		assertEquals(1, picked.get("a"));
		// A missing field comes back as a key mapped to null, not left out.
		assertTrue(picked.containsKey("none") && picked.get("none") == null);
		assertTtlWithin(P + "h:2", 0, 100);
		// A missing hash key yields an empty map rather than null.
		assertEquals(Lists.newArrayList(saved, Maps.newHashMap()), redisService.getMapByKeys(Lists.newArrayList(P + "h:2", P + "missing")));
		assertEquals(2, redisService.getMapByKeyPattern(P + "h:*").size());

		redisService.removeMap(P + "h:1", "c");
		redisService.removeMap(P + "h:1", Lists.newArrayList("a", "b"));
		// Removing every field leaves no key at all, since Redis drops empty hashes.
		assertFalse(redisService.exist(P + "h:1"));
	}

	@Test
	void stringSets() {
		redisService.saveChildStr(P + "set", "a");
		redisService.saveChildStrs(P + "set", new String[]{"b", "c", "d"});
		assertEquals(Sets.newHashSet("a", "b", "c", "d"), redisService.getStrSet(P + "set"));
		redisService.removeSet(P + "set", "a");
		redisService.removeSet(P + "set", Lists.newArrayList("b", "c"));
		assertEquals(Sets.newHashSet("d"), redisService.getStrSet(P + "set"));
	}

	@Test
	void keyLifetime() {
		redisService.saveStr(P + "k", "v");
		assertTrue(redisService.exist(P + "k"));
		// A plain expire on a key with no TTL leaves it unexpired and its value intact.
		redisService.expire(P + "k");
		assertEquals("v", redisService.getStr(P + "k"));
		assertEquals(-1, ttl(P + "k"));
		redisService.setOption(P + "k", new CacheOption(CacheOption.KEY_EXPIRE_TIME, 500L));
		// A lower bound of 100 shows that the 500 was applied rather than a shorter TTL.
		assertTtlWithin(P + "k", 100, 500);
		redisService.expire(P + "k", 100L);
		assertTtlWithin(P + "k", 0, 100);
		redisService.expire(P + "k");
		// A second plain expire keeps the current TTL instead of resetting it.
		assertTtlWithin(P + "k", 0, 100);
		redisService.expireDef(P + "k");
		assertTtlWithin(P + "k", 3500, 3600);
		redisService.remove(P + "k");
		assertFalse(redisService.exist(P + "k"));
	}

	@Test
	void setOptionSetsNoExpiryForIntegerEmptyKeyOrOtherOption() {
		redisService.saveStr(P + "k", "v");
		redisService.setOption(P + "k", new CacheOption(CacheOption.KEY_EXPIRE_TIME, 100));
		redisService.setOption(P + "k", new CacheOption("other", 100L));
		// Neither an Integer value nor an option name other than KEY_EXPIRE_TIME sets a TTL.
		assertEquals(-1, ttl(P + "k"));
		redisService.saveStr("", "v");
		try {
			redisService.setOption("", new CacheOption(CacheOption.KEY_EXPIRE_TIME, 100L));
			assertEquals(-1, ttl(""));
		} finally {
			// The empty key lies outside the prefix, so it is removed here even if an assertion
			// fails.
			redisService.remove("");
		}
	}

	@Test
	void readsOfAnotherTypeGiveFallbackOrThrow() {
		redisService.setMap(P + "hash", "a", 1);
		// Reading a hash as a string or a string set gives an empty fallback, while reading a
		// plain string as an object throws.
		assertEquals("", redisService.getStr(P + "hash"));
		assertEquals(Sets.newHashSet(), redisService.getStrSet(P + "hash"));
		redisService.saveStr(P + "str", "plain");
		assertThrows(Exception.class, () -> redisService.getObj(P + "str"));
	}

	@Test
	void pagedRead() {
		// Pushed to the right, the items keep index order i1 to i5.
		redisTemplate.opsForList().rightPushAll(P + "list", "i1", "i2", "i3", "i4", "i5");
		PageDataBean first = redisService.getDatasPage(P + "list", 1, 2);
		assertEquals(Lists.newArrayList("i1", "i2"), first.getDatas());
		assertEquals(5, first.getTotal());
		// Page 3 of size 2 starts at index 4, leaving only i5, and total still counts all five.
		PageDataBean last = redisService.getDatasPage(P + "list", 3, 2);
		assertEquals(Lists.newArrayList("i5"), last.getDatas());
		assertEquals(5, last.getTotal());
		PageDataBean missing = redisService.getDatasPage(P + "missing", 1, 2);
		assertEquals(0, missing.getTotal());
		assertTrue(missing.getDatas().isEmpty());
	}
}
