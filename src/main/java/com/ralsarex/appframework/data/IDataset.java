/*
 * List of rows with a paged total count, a column view and the same two string forms as IData.
 */
package com.ralsarex.appframework.data;

import java.util.List;

/**
 * 多行数据
 */
public interface IDataset extends List<Object>
{
    /** 分页查询的总记录数 */
    public int count();

    /** 列形式: 每个键对应各行取值的列表 */
    public IData toData();

    public String toWadeString();

    public String toBudeString();
}
