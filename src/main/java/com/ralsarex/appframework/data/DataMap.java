/*
 * Implements IData as a HashMap and converts it to and from two string forms. JSON is parsed with
 * Jackson's tree model: objects become DataMap, arrays become DatasetList, and every other value
 * becomes its text, with JSON null kept as null. Writing recurses over maps and collections
 * through a JsonGenerator and writes all other values as strings. Inside a map a one-element list
 * is written as its element, so it reads back as a plain string. The httpmap form joins GBK
 * URL-encoded KEY=VALUE pairs with &.
 */
package com.ralsarex.appframework.data;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * IData的实现. 串形式为JSON: Map为对象, List为数组(只有一个元素时只写该元素), 其余值都写成字符串
 */
@SuppressWarnings("serial")
public class DataMap extends HashMap<String, Object> implements IData
{
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Charset GBK = Charset.forName("GBK");

    public DataMap()
    {
    }

    /** 读取串形式 */
    public DataMap(String str) throws IOException
    {
        JsonNode node = MAPPER.readTree(str);
        // Empty input and a top-level array or scalar are both rejected here, because the result
        // must be a map.
        if (node == null || !node.isObject())
        {
            throw new IOException("不是有效的数据串: " + str);
        }
        // The cast holds because the node was just checked to be an object, for which read returns
        // a DataMap.
        putAll((IData) read(node));
    }

    private static Object read(JsonNode node)
    {
        if (node.isObject())
        {
            IData data = new DataMap();
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();)
            {
                Map.Entry<String, JsonNode> field = it.next();
                data.put(field.getKey(), read(field.getValue()));
            }
            return data;
        }
        if (node.isArray())
        {
            IDataset list = new DatasetList();
            for (JsonNode item : node)
            {
                list.add(read(item));
            }
            return list;
        }
        // Numbers and booleans come back as text; for example 7 is read as "7".
        return node.isNull() ? null : node.asText();
    }

    /**
     * Package-visible so DatasetList uses the same writer. An IOException from a
     * StringWriter-backed generator is rethrown unchecked.
     */
    static String write(Object value)
    {
        try
        {
            StringWriter out = new StringWriter();
            // Closing the generator flushes its buffered output into the StringWriter before
            // toString reads it.
            try (JsonGenerator gen = MAPPER.getFactory().createGenerator(out))
            {
                write(gen, value);
            }
            return out.toString();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static void write(JsonGenerator gen, Object value) throws IOException
    {
        if (value instanceof Map)
        {
            gen.writeStartObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                gen.writeFieldName(String.valueOf(entry.getKey()));
                // Only map values are flattened, so {"ONE":["a"]} is written as {"ONE":"a"}. A
                // one-item list directly inside a collection keeps its brackets.
                write(gen, single(entry.getValue()));
            }
            gen.writeEndObject();
        }
        else if (value instanceof Collection)
        {
            gen.writeStartArray();
            for (Object item : (Collection<?>) value)
            {
                write(gen, item);
            }
            gen.writeEndArray();
        }
        else if (value == null)
        {
            gen.writeNull();
        }
        else
        {
            // Every other value, numbers included, is written as its toString, so the Integer 7 is
            // written as the string "7".
            gen.writeString(value.toString());
        }
    }

    /** 只有一个元素的列表写成该元素 */
    private static Object single(Object value)
    {
        return value instanceof List && ((List<?>) value).size() == 1 ? ((List<?>) value).get(0) : value;
    }

    public Object get(String key, Object defaultValue)
    {
        Object value = get(key);
        return value == null ? defaultValue : value;
    }

    public String getString(String key)
    {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue)
    {
        Object value = get(key);
        return value == null ? defaultValue : value.toString();
    }

    public IDataset getDataset(String key)
    {
        return (IDataset) get(key);
    }

    public String toWadeString()
    {
        return write(this);
    }

    public String toBudeString()
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : entrySet())
        {
            Object value = entry.getValue();
            // A list gives one pair per item with the key repeated, so {"K":["a","b"]} gives
            // K=a&K=b. Any other value, null or a nested map included, gives one pair of its
            // String.valueOf. Pair order follows HashMap iteration.
            for (Object item : value instanceof List ? (List<?>) value : List.of(String.valueOf(value)))
            {
                // URLEncoder turns a space into + and writes each non-ASCII character as its GBK
                // bytes in %XX escapes.
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), GBK))
                  .append('=').append(URLEncoder.encode(String.valueOf(item), GBK));
            }
        }
        return sb.toString();
    }

    public String toString()
    {
        // Printing or concatenating a DataMap therefore yields JSON that the string constructor
        // can parse.
        return toWadeString();
    }
}
