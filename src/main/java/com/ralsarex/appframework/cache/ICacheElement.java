/*
 * Holder returned for a cache hit; getValue yields the stored object.
 */
package com.ralsarex.appframework.cache;

public interface ICacheElement
{
    public Object getValue();
}
