/*
 * Calls a Tuxedo service over WebLogic WTC. It builds an FML32 request from the data map, using
 * BossFlds to turn names into field ids. It then looks up the connection factory through JNDI and
 * makes a synchronous tpcall to the service named by X_TRANS_CODE. Finally it turns the reply back
 * into a DataMap of per-field string lists.
 */
package com.ralsarex.component.bean.common;

import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.component.PageData;
import com.ralsarex.syscomp.mwji.BossFlds;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;

import weblogic.wtc.gwt.TuxedoConnection;
import weblogic.wtc.gwt.TuxedoConnectionFactory;
import weblogic.wtc.jatmi.FmlKey;
import weblogic.wtc.jatmi.TypedFML32;

/**
 * 默认Bean: 调用X_TRANS_CODE指定的Tuxedo服务
 */
public class CommonBean
{
    /**
     * 经WTC调用Tuxedo服务: 请求以FML32发出(列表取值为多个occurrence, 字段表中没有的字段不发),
     * 应答的每个字段为其各occurrence的字符串列表
     */
    public IData callTuxedo(PageData pd, IData data) throws Exception
    {
        BossFlds flds = BossFlds.getInstance();
        TypedFML32 request = new TypedFML32(flds);
        for (Map.Entry<String, Object> entry : data.entrySet())
        {
            // A name absent from the field table gives -1, which stops the loop below at once, so
            // that field is not sent.
            int fldid = flds.name_to_Fldid(entry.getKey());
            Object value = entry.getValue();
            // A scalar becomes a one-item list of its String.valueOf and goes as occurrence 0.
            // List item i goes as occurrence i.
            List<?> values = value instanceof List ? (List<?>) value : List.of(String.valueOf(value));
            for (int i = 0; fldid != -1 && i < values.size(); i++)
            {
                request.Fchg(fldid, i, values.get(i));
            }
        }

        TuxedoConnectionFactory factory = (TuxedoConnectionFactory) new InitialContext()
                .lookup("tuxedo.services.TuxedoConnection");
        TuxedoConnection connection = factory.getTuxedoConnection();
        // The call passes flags 0, and the reply is cast on the assumption that it is an FML32
        // buffer.
        TypedFML32 reply = (TypedFML32) connection.tpcall(data.getString("X_TRANS_CODE"), request, 0).getReplyBuffer();
        connection.tpterm();

        IData out = new DataMap();
        for (Iterator<Map.Entry<FmlKey, Object>> it = reply.Fiterator(); it.hasNext();)
        {
            Map.Entry<FmlKey, Object> field = it.next();
            // Every field becomes a list, even with one occurrence. The JSON writer flattens
            // one-element lists, so a single occurrence reaches a JSON client as a plain string.
            // Occurrences are appended in iterator order.
            Object column = out.computeIfAbsent(flds.Fldid_to_name(field.getKey().get_fldid()), key -> new DatasetList());
            ((IDataset) column).add(String.valueOf(field.getValue()));
        }
        return out;
    }
}
