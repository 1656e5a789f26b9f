/*
 * Sends a request map to a remote web service through an XFire proxy and times each round trip.
 * invoke builds a service model for the Invoker interface, creates a proxy aimed at a fixed
 * endpoint, lifts the HTTP timeout on that proxy's client and passes the map's text form to the
 * remote call. main fills one map with paging fields and a key vector, calls invoke in sequence,
 * and prints timestamps, per-call milliseconds and the average.
 */
package com.ralsarex.wtrans.wstran;

import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.wtrans.invoke.Invoker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.codehaus.xfire.client.Client;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

public class WSTranClient {
    /**
     * A fresh model and proxy are built on every call, the map travels only as its toString text,
     * and any remote failure propagates to the caller.
     */
    public static Object invoke(IData data) throws Exception {
        String serviceURL = "http://localhost/wstran/CrmService";

        // The model binds Invoker to this namespace; calls go to serviceURL instead.
        Service serviceModel = (new ObjectServiceFactory())
                .create(Invoker.class, //代表远程的服务接口
                        null,
                        "http://10.168.25.114:9002/wstran/CrmService", null);

        XFireProxyFactory serviceFactory = new XFireProxyFactory();
        Invoker service = (Invoker) serviceFactory.create(serviceModel, serviceURL);

        // The Client is fetched from this proxy, so the timeout property affects only calls made
        // through it.
        Client client = Client.getInstance(service);
        client.setProperty("http.timeout", "0"); //设置超时，0意味着不限制
        return service.invoke(data.toString());
    }

    public static void main(String[] args) {
        // atimes is sized by allcount, so each iteration has exactly one slot for its elapsed
        // time.
        int allcount = 1;
        long[] atimes = new long[allcount];
        long alltime = 0L;
        int i = 0;

        try {
            while (i < allcount) {
                long btime = System.currentTimeMillis();
                Date now = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                System.out.println("begin:" + formatter.format(now));
                DataMap d = new DataMap();

                d.put("name", "air");
                d.put("TRAN_CLASS_NAME", "com.ralsarex.component.bean.flow.FlowBean");
                d.put("TRAN_METHOD_NAME", "queryFlows");

                d.put("X_SELCOUNT", "1");
                d.put("X_PAGE", "1");
                d.put("X_PAGE_SIZE", "20");
                Vector v = new Vector();
                v.add("1");
                v.add("2");
                d.put("keyvector", v);

                invoke(d);

                long etime = System.currentTimeMillis();
                // With two calls of 120 and 80 ms, alltime becomes 200 and the printed average is
                // 100.
                alltime = alltime + etime - btime;
                atimes[i] = etime - btime;
                now = new Date();
                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                System.out.println("end:" + formatter.format(now));
                System.out.println("use time:" + atimes[i]);
                ++i;
            }

            // Integer division drops any fraction of a millisecond.
            System.out.println("avr time:" + alltime / allcount);
        } catch (Exception e) {
            // A failed call ends the loop early, so later calls and the average line are skipped.
            e.printStackTrace();
        }
    }
}
