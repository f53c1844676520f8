/*
 * Starts a Spring Boot context and makes one pass over each value kind RedisService handles,
 * printing each read: a counter, an expiring string, a hash, a set and a paged list. The raw
 * template is fetched too, to read TTLs and to fill the list.
 */
package com.obvarix.sdk.redis.example;

import com.obvarix.common.beans.PageDataBean;
import com.obvarix.sdk.redis.config.RedisConfig;
import com.obvarix.sdk.redis.model.CacheOption;
import com.obvarix.sdk.redis.service.RedisService;

import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * An application that takes the SDK in as a consumer does: Spring Boot supplies the
 * RedisConnectionFactory (spring.data.redis.host/port) and RedisConfig builds the rest.
 */
@SpringBootApplication
@Import(RedisConfig.class)
public class RedisExample {

	public static void main(String[] args) {
		// Try-with-resources closes the context, and with it the Redis connections, once the pass
		// ends.
		try (ConfigurableApplicationContext context = SpringApplication.run(RedisExample.class, args)) {
			RedisService redisService = context.getBean("redisService", RedisService.class);
			RedisTemplate<String, Object> redisTemplate = context.getBean("redisTemplate", RedisTemplate.class);

			// The counter key is never cleared, so each run prints one more than the last.
			System.out.println("counter: " + redisService.getSequence("example:counter"));

			redisService.saveStr("example:str", "hello", CacheOption.DEF_REXPRE_TIME_OPTION);
			System.out.println("string: " + redisService.getStr("example:str") + ", ttl: " + redisTemplate.getExpire("example:str") + "s");

			redisService.saveMap("example:hash", Map.of("name", "sdk", "version", 1));
			System.out.println("hash: " + redisService.getMap("example:hash"));

			redisService.saveChildStrs("example:set", new String[]{"a", "b", "c"});
			System.out.println("set: " + redisService.getStrSet("example:set"));

			// RedisService writes no lists: callers fill them through the redisTemplate bean.
			redisService.remove("example:list");
			redisTemplate.opsForList().rightPushAll("example:list", "one", "two", "three", "four", "five");
			// Pages count from 1, so page 2 of size 2 holds "three" and "four", while total is the
			// full length, 5.
			PageDataBean page = redisService.getDatasPage("example:list", 2, 2);
			System.out.println("page 2 of size 2: " + page.getDatas() + ", total: " + page.getTotal());
		}
	}
}
