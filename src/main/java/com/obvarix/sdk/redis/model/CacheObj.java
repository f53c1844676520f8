/*
 * Serializable pair of a cache key and a Serializable data value.
 */
package com.obvarix.sdk.redis.model;

import java.io.Serializable;

public class CacheObj<T extends Serializable> implements Serializable {
    private String cacheKey;
    private T datas;

}
