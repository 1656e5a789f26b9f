/*
 * Unit tests of the data classes' string forms. They cover the JSON round trip, including
 * one-element list flattening and numbers read back as strings. They also cover GBK httpmap
 * encoding of a map and of rows through their column form, and toData column gathering.
 */
package com.ralsarex.wtrans;

import static org.junit.Assert.assertEquals;

import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;

import java.util.List;
import java.util.Set;

import org.junit.Test;

public class DataMapTest
{
    private static IDataset list(Object... items)
    {
        IDataset list = new DatasetList();
        list.addAll(List.of(items));
        return list;
    }

    private static IData row(String id, String name) throws Exception
    {
        // Builds each row by parsing JSON, so its values are strings as read produces them. id and
        // name are inserted without escaping, so they must not contain quotes.
        return new DataMap("{\"FLOW_ID\":\"" + id + "\",\"FLOW_NAME\":\"" + name + "\"}");
    }

    @Test
    public void stringFormReadsOneElementListBackAsString() throws Exception
    {
        IData data = new DataMap();
        data.put("ONE", list("a"));
        data.put("TWO", list("b", "c"));
        data.put("NUM", 7);
        // toString gives the JSON form, so this checks a full write and read round trip.
        IData back = new DataMap(data.toString());
        // ONE was a one-element list and was written as its element, so it comes back as a String.
        assertEquals("a", back.get("ONE"));
        assertEquals(List.of("b", "c"), back.getDataset("TWO"));
        // The Integer 7 was written as a string and comes back as "7".
        assertEquals("7", back.get("NUM"));
    }

    @Test
    public void httpmapFormOfMapAndDataset() throws Exception
    {
        IData data = new DataMap();
        data.put("X_RESULTINFO", "成功 OK");
        // The space becomes + and the non-ASCII characters become their GBK bytes in percent
        // escapes.
        assertEquals("X_RESULTINFO=%B3%C9%B9%A6+OK", data.toBudeString());

        IDataset rows = list(row("1", "a"), row("2", "b"));
        // The pairs are compared as sets because HashMap key order, and so pair order, is not
        // fixed.
        assertEquals(Set.of("FLOW_ID=1", "FLOW_ID=2", "FLOW_NAME=a", "FLOW_NAME=b"),
                Set.of(rows.toBudeString().split("&")));
    }

    @Test
    public void toDataGathersColumns() throws Exception
    {
        IDataset rows = list(row("1", "a"), row("2", "b"));
        IData columns = rows.toData();
        assertEquals(List.of("1", "2"), columns.get("FLOW_ID"));
        assertEquals(List.of("a", "b"), columns.get("FLOW_NAME"));
        // A JSON array of objects reads back as a DatasetList of DataMaps, which equals the
        // original rows by List and Map equality.
        assertEquals(rows, new DataMap("{\"ROWS\":" + rows.toWadeString() + "}").get("ROWS"));
    }
}
