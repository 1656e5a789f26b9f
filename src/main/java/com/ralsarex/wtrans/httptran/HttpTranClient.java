/*
 * Sends an IData request over HTTP and returns the reply as IData. invoke serializes the map with
 * toString, posts its GBK bytes to a fixed local path, reads the whole response body as GBK and
 * parses it with DataMap. main builds one sample request, sends it and prints the elapsed time.
 */
package com.ralsarex.wtrans.httptran;

import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.IData;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;

public class HttpTranClient
{
	private static Logger logger = Logger.getLogger(HttpTranClient.class.getName());
	
	/**
	 * A new client is created for each call, and its connection manager is shut down after the
	 * body is read. IOExceptions from sending or reading are logged or printed and then rethrown
	 * to the caller.
	 */
	public static IData invoke(IData data)throws Exception{
		 HttpClient client = new DefaultHttpClient();
         client.getParams().setParameter("Content-Encoding", "GBK");
         HttpResponse response = null;
         HttpPost uriRequest= null;
         String webPageContent = null;
         try {
        	uriRequest = new HttpPost(URIUtils.createURI("http","localhost",80,"/httptran/CrmService","",null));
            uriRequest.setHeader("Content-type", "text/xml; charset=GBK");
            uriRequest.setHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
		      String datastr=  data.toString();
		      logger.debug(datastr);
		      // A length of -1 marks the size as unknown, which together with setChunked(true)
		      // sends the body with chunked transfer encoding.
		      InputStreamEntity reqEntity = new InputStreamEntity(new ByteArrayInputStream(datastr.getBytes("GBK")),-1);
		      
		      reqEntity.setContentType("binary/octet-stream");
		      reqEntity.setChunked(true);
		      uriRequest.setEntity(reqEntity);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}

	    try {
	      response = client.execute(uriRequest);
	    } catch (IOException e) {
	      logger.error("IOException,Try again!");
	      throw e;
	    }

	      HttpEntity entity = response.getEntity();
	      
	      BufferedReader in = null;
	      
	      if (entity != null) {
   	     try {
   	    	 in = new BufferedReader(new InputStreamReader(entity.getContent(),"GBK"));
              StringBuffer buffer = new StringBuffer();
              String line = null;
              // Lines are joined without separators, so line breaks in the reply are dropped
              // before parsing.
              while ((line = in.readLine()) != null) {
                  buffer.append(line);
              }
              webPageContent = buffer.toString();
              logger.debug(webPageContent);
              logger.debug("size:"+webPageContent.length());
              
              
          } catch (IOException e) {
              e.printStackTrace();
              throw e;
            }
      }
		 client.getConnectionManager().shutdown();
		 
		 Map map = new DataMap(webPageContent);
		 
		 IData out = new DataMap();
		 out.putAll(map);
		 return out;
	}
	
	public static final void main(String[] args) throws Exception
	{
		
		// Number of timed requests. The reported average is alltime/allcount in whole
		// milliseconds, so with one run it equals that run's time.
		int allcount = 1;
		long[] atimes = new long[allcount];
		long alltime = 0;
		
		for (int i = 0; i<allcount; i++) 
		{
			long btime = System.currentTimeMillis();
			Date now = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			System.out.println("begin:" + formatter.format(now));
			//基本功能测试
			try
			{
				DataMap d = new DataMap();
				d.put("name", "air");
				
				// The request names a class and a method in TRAN_CLASS_NAME and TRAN_METHOD_NAME,
				// plus paging values and a two-element keyvector list.
				d.put("TRAN_CLASS_NAME", "com.ralsarex.component.bean.flow.FlowBean");
				d.put("TRAN_METHOD_NAME", "queryFlows");
				d.put("X_SELCOUNT", "1");
				d.put("X_PAGE", "1");
				d.put("X_PAGE_SIZE", "20");
				DatasetList v = new DatasetList();
				v.add("1");
				v.add("20");
				d.put("keyvector", v);
				System.out.println(d.toString());
				HttpTranClient.invoke(d);
			}
			catch (Exception e)
			{
				// A failed request is printed and logged, and its time still counts toward the
				// average.
				e.printStackTrace();
				logger.error(e);
			}
			
			long etime = System.currentTimeMillis();
			alltime = alltime + (etime - btime);
			atimes[i] = etime - btime;
			now = new Date();
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			System.out.println("end:" + formatter.format(now));
			System.out.println("use time:" + atimes[i]);
		}

		System.out.println("avr time:"+(alltime/allcount));
	}

}
