/*
 * Exercises TranWadeInvoker.invoke with JSON requests and reads each JSON reply back as a DataMap.
 * The tests check that a ping is answered directly and how errors are reported under each
 * IN_MODE_CODE. They also check that a listed trans code runs the paged flow query and leaves a
 * cache entry, and that an unlisted code goes to a Tuxedo service.
 */
package com.ralsarex.wtrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralsarex.appframework.cache.EHCacheManager;
import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.component.PageData;
import com.ralsarex.wtrans.invoke.TranWadeInvoker;

import java.util.List;

import org.junit.Test;

public class TranWadeInvokerTest
{
    private static final String FLOWS = "\"X_TRANS_CODE\":\"ITF_CRM_QueryFlows\"";
    private static final String NO_CLASS = "\"TRAN_CLASS_NAME\":\"com.ralsarex.component.bean.NoSuchBean\",\"TRAN_METHOD_NAME\":\"query\"";

    static IData invoke(String fields) throws Exception
    {
        // The fields are wrapped in braces to form one JSON object, and the invoker's reply is
        // cast to String and parsed.
        return new DataMap((String) TranWadeInvoker.getInstance().invoke("{" + fields + "}"));
    }

    /** Has the form of a bean method, outside the bean package. */
    public IData probe(PageData pd, IData data)
    {
        return new DataMap();
    }

    @Test
    public void pingIsAnsweredWithoutBean() throws Exception
    {
        IData out = invoke("\"X_TRANS_CODE\":\"CRMPING\"");
        assertEquals("0", out.get("X_RESULTCODE"));
        assertEquals("OK", out.get("X_RESULTINFO"));
    }

    @Test
    public void errorsAreReportedAndTranslated() throws Exception
    {
        // Without IN_MODE_CODE the raw code -1 comes back, with the missing class name as the
        // info.
        IData out = invoke(NO_CLASS);
        assertEquals("-1", out.get("X_RESULTCODE"));
        assertEquals("com.ralsarex.component.bean.NoSuchBean", out.get("X_RESULTINFO"));

        // IN_MODE_CODE 0 turns the same failure into code 9999 and a generic message.
        out = invoke(NO_CLASS + ",\"IN_MODE_CODE\":\"0\"");
        assertEquals("9999", out.get("X_RESULTCODE"));
        assertEquals("CRM internal error", out.get("X_RESULTINFO"));

        // IN_MODE_CODE 6 also adds X_RSPTYPE 2 and X_RSPCODE 2998, and puts the message in
        // X_RSPDESC.
        out = invoke(NO_CLASS + ",\"IN_MODE_CODE\":\"6\"");
        assertEquals("2", out.get("X_RSPTYPE"));
        assertEquals("2998", out.get("X_RSPCODE"));
        assertEquals("9999", out.get("X_RESULTCODE"));
        assertEquals("CRM internal error", out.get("X_RSPDESC"));

        out = invoke("\"TRAN_CLASS_NAME\":\"" + getClass().getName() + "\",\"TRAN_METHOD_NAME\":\"probe\"");
        assertEquals("-1", out.get("X_RESULTCODE"));
    }

    @Test
    public void listedCodePagesFlowsAndIsCached() throws Exception
    {
        // Page 2 with size 10 returns FLOW_ID 11 to 20. X_SELCOUNT 1 requests the total of 25.
        IData out = invoke(FLOWS + ",\"X_PAGE\":\"2\",\"X_PAGE_SIZE\":\"10\",\"X_SELCOUNT\":\"1\"");
        assertEquals(List.of("11", "12", "13", "14", "15", "16", "17", "18", "19", "20"), out.get("FLOW_ID"));
        assertEquals("25", out.get("X_RECORDNUM"));
        // After the first call, the COM_TRADES_COLLECT cache holds an entry keyed by the trans
        // code.
        assertNotNull(EHCacheManager.getInstance().getCache("COM_TRADES_COLLECT").get("ITF_CRM_QueryFlows"));

        // With X_SELCOUNT 0 nothing is counted, and X_RECORDNUM echoes the X_PAGE_COUNT of 7.
        out = invoke(FLOWS + ",\"X_PAGE\":\"2\",\"X_PAGE_SIZE\":\"10\",\"X_SELCOUNT\":\"0\",\"X_PAGE_COUNT\":\"7\"");
        assertEquals("7", out.get("X_RECORDNUM"));

        // Without the paging fields the call fails, and the message names queryFlows.
        out = invoke(FLOWS);
        assertEquals("-1", out.get("X_RESULTCODE"));
        assertTrue(out.getString("X_RESULTINFO").contains("queryFlows"));
    }

    @Test
    public void unlistedCodeCallsTuxedoService() throws Exception
    {
        IData out = invoke("\"X_TRANS_CODE\":\"QAM_QueryUser\",\"UPDATE_STAFF_ID\":\"S001\"");
        assertEquals("0", out.get("X_RESULTCODE"));
        // The staff id is expected to come back unchanged in the service reply.
        assertEquals("S001", out.get("UPDATE_STAFF_ID"));
    }
}
