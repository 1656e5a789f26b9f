/*
 * Key-value cache contract whose stored values must be Serializable.
 */
package com.ralsarex.appframework.cache;

import java.io.Serializable;

public interface ICache
{
    /** 取缓存元素, 不存在时返回null */
    public ICacheElement get(Object key);

    public void put(Object key, Serializable value);
}
