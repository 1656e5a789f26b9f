/*
 * Reads one value from a parameter table. It builds a SELECT of valueColumn with one "= ?"
 * condition per key column, joined by AND, and binds the key values by position.
 */
package com.ralsarex.component.util;

import com.ralsarex.component.PageData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Utility
{
    /**
     * 查静态参数表: 按各键列取值列, 返回首行的值, 无记录时返回null
     */
    public static String getStaticValue(PageData pd, String table, String[] keyColumns, String valueColumn,
            String[] keyValues) throws Exception
    {
        StringBuilder sql = new StringBuilder("SELECT ").append(valueColumn).append(" FROM ").append(table);
        // With no key columns there is no WHERE clause, and the first row of the whole table is
        // used.
        for (int i = 0; i < keyColumns.length; i++)
        {
            sql.append(i == 0 ? " WHERE " : " AND ").append(keyColumns[i]).append(" = ?");
        }
        try (PreparedStatement ps = pd.getConnection().prepareStatement(sql.toString()))
        {
            // keyValues are bound in the same order as keyColumns and must match them in count.
            for (int i = 0; i < keyValues.length; i++)
            {
                ps.setString(i + 1, keyValues[i]);
            }
            try (ResultSet rs = ps.executeQuery())
            {
                // Only the first row is read, and without ORDER BY which row comes first is up to
                // the database.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
