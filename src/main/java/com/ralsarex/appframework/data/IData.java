/*
 * Map of data passed between interfaces, adding defaulted and typed getters and the JSON and
 * httpmap string forms.
 */
package com.ralsarex.appframework.data;

import java.util.Map;

/**
 * 数据Map: 接口间传递的键值数据
 */
public interface IData extends Map<String, Object>
{
    public Object get(String key, Object defaultValue);

    public String getString(String key);

    public String getString(String key, String defaultValue);

    public IDataset getDataset(String key);

    /** 串形式(JSON) */
    public String toWadeString();

    /** httpmap形式: KEY=VALUE&... */
    public String toBudeString();
}
