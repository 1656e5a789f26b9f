/*
 * Holds a list of rows plus an optional total for paged queries, and can regroup its rows into
 * columns. Its JSON form uses the DataMap writer. Its httpmap form goes through the column view.
 */
package com.ralsarex.appframework.data;

import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("serial")
public class DatasetList extends ArrayList<Object> implements IDataset
{
    /**
     * -1 means no total was set. Any negative value makes count fall back to size.
     */
    private int count = -1;

    public int count()
    {
        return count < 0 ? size() : count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public IData toData()
    {
        IData data = new DataMap();
        for (Object row : this)
        {
            // Every row must be a Map with String keys. A key missing from some rows yields a
            // shorter column, so column positions need not line up with row indexes.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) row).entrySet())
            {
                Object column = data.computeIfAbsent((String) entry.getKey(), key -> new DatasetList());
                ((IDataset) column).add(entry.getValue());
            }
        }
        return data;
    }

    public String toWadeString()
    {
        return DataMap.write(this);
    }

    public String toBudeString()
    {
        // The columns are lists, so each key repeats once per row, for example
        // FLOW_ID=1&FLOW_ID=2.
        return toData().toBudeString();
    }

    public String toString()
    {
        return toWadeString();
    }
}
