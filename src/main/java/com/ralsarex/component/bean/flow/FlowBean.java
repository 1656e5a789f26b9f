/*
 * Pages through the TD_S_FLOW table on the request's connection and returns one DataMap row per
 * flow. When the pagination asks for it, the table's total row count is set on the result. Both
 * statements are closed here, but the connection stays with PageData, which commits and closes it.
 */
package com.ralsarex.component.bean.flow;

import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.component.PageData;
import com.ralsarex.dbframework.util.Pagination;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 流程查询
 */
public class FlowBean
{
    /**
     * 按FLOW_ID顺序分页查询流程, 需要时设置总记录数
     */
    public IDataset queryFlows(PageData pd, IData data, Pagination pagination) throws Exception
    {
        Connection conn = pd.getConnection();
        DatasetList flows = new DatasetList();
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT FLOW_ID, FLOW_NAME FROM TD_S_FLOW ORDER BY FLOW_ID LIMIT ? OFFSET ?"))
        {
            // LIMIT takes the page size and OFFSET the start row. For example, start 10 and size
            // 10 return the eleventh to twentieth rows in FLOW_ID order.
            ps.setInt(1, pagination.getSize());
            ps.setInt(2, pagination.getStart());
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    IData flow = new DataMap();
                    flow.put("FLOW_ID", rs.getString("FLOW_ID"));
                    flow.put("FLOW_NAME", rs.getString("FLOW_NAME"));
                    flows.add(flow);
                }
            }
        }
        // Without a count the result's count stays -1, so count() reports the number of rows on
        // the page.
        if (pagination.isNeedCount())
        {
            try (PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM TD_S_FLOW");
                 ResultSet rs = ps.executeQuery())
            {
                // COUNT(*) yields exactly one row, so the result of next is not checked.
                rs.next();
                flows.setCount(rs.getInt(1));
            }
        }
        return flows;
    }
}
