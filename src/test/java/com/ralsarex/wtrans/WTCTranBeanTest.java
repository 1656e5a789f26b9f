/*
 * Drives WTCTranBean.service directly with FML32 buffers built on the BossFlds table. The tests
 * check the ping reply, that rows of a paged flow query come back as field occurrences, and that a
 * bad request gets a failure reply rather than an exception.
 */
package com.ralsarex.wtrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralsarex.syscomp.mwji.BossFlds;
import com.ralsarex.wtrans.ejbtran.WTCTranBean;

import java.util.Map;

import org.junit.Test;

import weblogic.wtc.jatmi.FmlKey;
import weblogic.wtc.jatmi.TPServiceInformation;
import weblogic.wtc.jatmi.TypedFML32;

public class WTCTranBeanTest
{
    private static TypedFML32 service(Map<String, String> fields) throws Exception
    {
        TypedFML32 request = new TypedFML32(BossFlds.getInstance());
        for (Map.Entry<String, String> field : fields.entrySet())
        {
            // Each entry is sent as occurrence 0 of its field.
            request.Fchg(id(field.getKey()), 0, field.getValue());
        }
        return reply(request);
    }

    private static TypedFML32 reply(TypedFML32 request) throws Exception
    {
        return (TypedFML32) new WTCTranBean().service(new TPServiceInformation(request)).getReplyBuffer();
    }

    private static int id(String name) throws Exception
    {
        return BossFlds.getInstance().name_to_Fldid(name);
    }

    @Test
    public void pingReplies() throws Exception
    {
        TypedFML32 reply = service(Map.of("X_TRANS_CODE", "CRMPING"));
        // The expected value is the int 0, so the reply must carry X_RESULTCODE as a numeric
        // value, not a string.
        assertEquals(0, reply.Fget(new FmlKey(id("X_RESULTCODE"), 0)));
    }

    @Test
    public void rowsComeBackAsOccurrences() throws Exception
    {
        TypedFML32 reply = service(Map.of("TRAN_CLASS_NAME", "com.ralsarex.component.bean.flow.FlowBean",
                "TRAN_METHOD_NAME", "queryFlows", "X_PAGE", "1", "X_PAGE_SIZE", "3", "X_SELCOUNT", "1"));
        // X_RECORDNUM comes back as the number 25, while FLOW_ID values are strings.
        assertEquals(25, reply.Fget(new FmlKey(id("X_RECORDNUM"), 0)));
        // Page 1 with size 3 puts FLOW_ID 1, 2 and 3 in occurrences 0 to 2.
        assertEquals("3", reply.Fget(new FmlKey(id("FLOW_ID"), 2)));
        // Occurrence 3 is absent, so Fget returns null.
        assertNull(reply.Fget(new FmlKey(id("FLOW_ID"), 3)));
    }

    @Test
    public void failureIsReplied() throws Exception
    {
        TypedFML32 request = new TypedFML32(BossFlds.getInstance());
        request.Fchg(id("X_TRANS_CODE"), 0, "CRMPING");
        request.Fchg(id("BUDE_SPEC"), 0, "httpmap");
        // BUDE_SPEC is sent as two occurrences, which is expected to produce the failure reply
        // checked below.
        request.Fchg(id("BUDE_SPEC"), 1, "httpmap");
        TypedFML32 reply = reply(request);
        // The failure code is numeric -1, while ERROR_FLAG is the string "0".
        assertEquals(-1, reply.Fget(new FmlKey(id("X_RESULTCODE"), 0)));
        assertEquals("0", reply.Fget(new FmlKey(id("ERROR_FLAG"), 0)));
    }
}
