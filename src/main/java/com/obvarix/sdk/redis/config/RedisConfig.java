/*
 * Builds the Redis beans: two templates over the same connection factory, the value, set and hash
 * views taken from them, and a RedisServiceImpl wired with all six. Both templates encode keys as
 * plain strings, so key-level commands such as expire, delete and hasKey act on the same keys
 * whichever template wrote them. Values differ: the string template stores text, while the object
 * template uses JDK serialization, so a value written through one does not read back as the same
 * value through the other.
 */
package com.obvarix.sdk.redis.config;

import com.obvarix.sdk.redis.service.RedisService;
import com.obvarix.sdk.redis.service.impl.RedisServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cache.annotation.CachingConfigurerSupport;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SetOperations;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

@Configuration("redisConfig")
public class RedisConfig extends CachingConfigurerSupport {

	/**
	 * StringRedisTemplate serializes keys, values, hash keys and hash values as strings; the
	 * service uses it for counters, plain strings and string sets.
	 */
	@Bean("strRedisTemplate")
	public RedisTemplate strRedisTemplate(@Autowired RedisConnectionFactory redisConnectionFactory) {
		RedisTemplate<String, String> strRedisTemplate = new StringRedisTemplate();
		strRedisTemplate.setConnectionFactory(redisConnectionFactory);
		return strRedisTemplate;
	}

	@Bean("redisTemplate")
	public RedisTemplate<String, Object> redisTemplate(@Autowired RedisConnectionFactory redisConnectionFactory) {
		RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
		redisTemplate.setConnectionFactory(redisConnectionFactory);
		RedisSerializer strRedisSerializer = new StringRedisSerializer();
		// JDK serialization needs every value and hash value stored through this template to
		// implement Serializable, otherwise the write fails with a serialization exception.
		RedisSerializer jdkRedisSerializer = new JdkSerializationRedisSerializer();

		// 设置使用的序列化方式
		redisTemplate.setKeySerializer(strRedisSerializer);
		redisTemplate.setValueSerializer(jdkRedisSerializer);
		redisTemplate.setHashKeySerializer(strRedisSerializer);
		redisTemplate.setHashValueSerializer(jdkRedisSerializer);
		return redisTemplate;
	}

	@Bean("strValueOperation")
	public ValueOperations<String, String> strValueOperation(@Autowired @Qualifier("strRedisTemplate") RedisTemplate strRedisTemplate) {
		return strRedisTemplate.opsForValue();
	}

	@Bean("strSetOperation")
	public SetOperations<String, String> strSetOperation(@Autowired @Qualifier("strRedisTemplate") RedisTemplate strRedisTemplate) {
		return strRedisTemplate.opsForSet();
	}

	/**
	 * Operation views share their template's serializers, so objValueOperation and hashOperation
	 * store JDK-serialized values while strValueOperation and strSetOperation store strings.
	 */
	@Bean("objValueOperation")
	public ValueOperations<String, Object> objValueOperation(@Autowired @Qualifier("redisTemplate") RedisTemplate redisTemplate) {
		return redisTemplate.opsForValue();
	}

	@Bean("hashOperation")
	public HashOperations<String, String, Object> hashOperation(@Autowired @Qualifier("redisTemplate") RedisTemplate redisTemplate) {
		return redisTemplate.opsForHash();
	}

	@Bean("redisService")
	public RedisService redisService(@Autowired @Qualifier("redisTemplate") RedisTemplate redisTemplate,
	                                 @Autowired @Qualifier("strRedisTemplate") RedisTemplate strRedisTemplate,
	                                 @Autowired @Qualifier("strValueOperation") ValueOperations<String, String> strValueOperation,
	                                 @Autowired @Qualifier("objValueOperation") ValueOperations<String, Object> objValueOperation,
	                                 @Autowired @Qualifier("strSetOperation") SetOperations<String, String> strSetOperation,
	                                 @Autowired @Qualifier("hashOperation") HashOperations<String, String, Object> hashOperation) {
		// RedisServiceImpl has no defaults for its collaborators; all six setters must run before
		// it is used or its methods hit null fields.
		RedisServiceImpl redisService = new RedisServiceImpl();
		redisService.setRedisTemplate(redisTemplate);
		redisService.setStrRedisTemplate(strRedisTemplate);
		redisService.setStrValueOperation(strValueOperation);
		redisService.setObjValueOperation(objValueOperation);
		redisService.setStrSetOperation(strSetOperation);
		redisService.setHashOperation(hashOperation);
		return redisService;
	}

}
