/*
 * Integration tests over HTTP against the served web application. HttpTranClient and WSTranClient
 * each send a ping, and the HTTP client also pages the sample flow query. The raw servlet is
 * checked for GET and POST giving the same reply, a GBK round trip of non-ASCII text, an error
 * reply for a non-JSON body, and the httpmap reply form.
 */
package com.ralsarex.wtrans;

import static org.junit.Assert.assertEquals;

import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.wtrans.httptran.HttpTranClient;
import com.ralsarex.wtrans.wstran.WSTranClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Set;

import org.junit.Test;

/** Runs against the web application that jetty:start serves on port 80 (see pom.xml). */
public class TransportIT
{
    private static final String URL = "http://localhost/httptran/CrmService";
    private static final String PING = "{\"X_TRANS_CODE\":\"CRMPING\"}";

    /**
     * With a body, setDoOutput makes HttpURLConnection send a POST in GBK; without one it sends a
     * plain GET. The reply is decoded as GBK. An HTTP error status makes getInputStream throw and
     * fails the test.
     */
    private static String send(String url, String body) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (body != null)
        {
            conn.setDoOutput(true);
            conn.getOutputStream().write(body.getBytes("GBK"));
        }
        try (InputStream in = conn.getInputStream())
        {
            return new String(in.readAllBytes(), Charset.forName("GBK"));
        }
    }

    @Test
    public void httpClientPings() throws Exception
    {
        IData ping = new DataMap(PING);
        assertEquals("0", HttpTranClient.invoke(ping).get("X_RESULTCODE"));
    }

    @Test
    public void httpClientPagesSampleQuery() throws Exception
    {
        IData sample = new DataMap();
        sample.put("TRAN_CLASS_NAME", "com.ralsarex.component.bean.flow.FlowBean");
        sample.put("TRAN_METHOD_NAME", "queryFlows");
        sample.put("X_SELCOUNT", "1");
        sample.put("X_PAGE", "1");
        sample.put("X_PAGE_SIZE", "20");
        IData out = HttpTranClient.invoke(sample);
        // Page 1 with size 20 returns 20 of the 25 rows, and X_SELCOUNT 1 reports the total.
        assertEquals(20, out.getDataset("FLOW_ID").size());
        assertEquals("25", out.get("X_RECORDNUM"));
    }

    @Test
    public void servletAnswersGetPostAndBadBody() throws Exception
    {
        String query = "{\"X_TRANS_CODE\":\"ITF_CRM_QueryFlows\",\"X_PAGE\":\"1\",\"X_PAGE_SIZE\":\"5\",\"X_SELCOUNT\":\"1\"}";
        // The same request sent as a POST body and as a UTF-8 URL-encoded data query parameter
        // must give identical replies.
        assertEquals(send(URL, query), send(URL + "?data=" + URLEncoder.encode(query, "UTF-8"), null));

        // The non-ASCII staff id is posted in GBK and must come back unchanged, which tests the
        // request and reply encodings together.
        IData user = new DataMap(send(URL, "{\"X_TRANS_CODE\":\"QAM_QueryUser\",\"UPDATE_STAFF_ID\":\"\u5f20\u4e09\"}"));
        assertEquals("\u5f20\u4e09", user.get("UPDATE_STAFF_ID"));

        // A body that is not JSON still gets a JSON reply, with code -1 and ERROR_FLAG "0".
        IData bad = new DataMap(send(URL, "no request"));
        assertEquals("-1", bad.get("X_RESULTCODE"));
        assertEquals("0", bad.get("ERROR_FLAG"));

        // BUDE_SPEC httpmap switches the reply to the KEY=VALUE& form, compared as a set because
        // pair order is not fixed.
        String httpmap = "{\"X_TRANS_CODE\":\"CRMPING\",\"BUDE_SPEC\":\"httpmap\"}";
        assertEquals(Set.of("X_RESULTCODE=0", "X_RESULTINFO=OK"), Set.of(send(URL, httpmap).split("&")));
    }

    @Test
    public void webServiceClientPings() throws Exception
    {
        IData ping = new DataMap(PING);
        // The web service client returns the reply as a JSON string, which is parsed here.
        assertEquals("0", new DataMap((String) WSTranClient.invoke(ping)).get("X_RESULTCODE"));
    }
}
