/*
 * Wraps the shared Ehcache CacheManager from CacheManager.create() behind a singleton, so callers
 * get named caches through the ICache interface. getCache looks the cache up once and returns an
 * adapter that wraps a hit in an ICacheElement and stores each put as a new Element. An undeclared
 * name yields null rather than an adapter.
 */
package com.ralsarex.appframework.cache;

import java.io.Serializable;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/**
 * Ehcache缓存管理, 缓存在classpath上的ehcache.xml中声明
 */
public class EHCacheManager
{
    private static final EHCacheManager instance = new EHCacheManager();

    private final CacheManager manager = CacheManager.create();

    public static EHCacheManager getInstance()
    {
        return instance;
    }

    /** 取缓存, 未声明时返回null */
    public ICache getCache(String name)
    {
        final Cache cache = manager.getCache(name);
        if (cache == null)
        {
            return null;
        }
        return new ICache()
        {
            public ICacheElement get(Object key)
            {
                Element element = cache.get(key);
                // A miss gives null. A hit gives a method reference to getObjectValue, so the
                // value is read from the element only when getValue is called.
                return element == null ? null : element::getObjectValue;
            }

            public void put(Object key, Serializable value)
            {
                cache.put(new Element(key, value));
            }
        };
    }
}
