/*
 * Holds paging parameters for a query: the start row and page size, set together; the current
 * page; a fetched count; and whether a total count is wanted, which defaults to true. Only start,
 * size and needCount can be read back.
 */
package com.ralsarex.dbframework.util;

/**
 * 分页参数: 起始行(从0起), 每页行数, 是否需要总记录数
 */
public class Pagination
{
    private int start;
    private int size;
    private int currPage;
    private boolean needCount = true;
    private int count;

    public void setRange(int start, int size)
    {
        this.start = start;
        this.size = size;
    }

    public int getStart()
    {
        return start;
    }

    public int getSize()
    {
        return size;
    }

    public void setCurrPage(int currPage)
    {
        this.currPage = currPage;
    }

    public boolean isNeedCount()
    {
        return needCount;
    }

    public void setNeedCount(boolean needCount)
    {
        this.needCount = needCount;
    }

    public void setCount(int count)
    {
        this.count = count;
    }
}
