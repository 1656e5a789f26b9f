/*
 * Accepts a request string over HTTP and returns the invoker's answer. GET takes the string from
 * the data parameter and POST from the GBK-decoded body, and both hand it to doExecute. doExecute
 * passes it to TranWadeInvoker and writes the resulting string back as GBK text. Failures become a
 * serialized error map instead of an HTTP error.
 */
package com.ralsarex.wtrans.httptran;

import com.ralsarex.appframework.common.Common;
import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.wtrans.invoke.TranWadeInvoker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * http接口类
 */
@SuppressWarnings("serial")
public class HttpServletTran extends HttpServlet
{
	protected Logger log = Logger.getLogger(getClass());

	protected Common common = Common.getInstance();

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		if (log.isDebugEnabled())
			log.debug(">>>进入HttpServletTran Get");
		InputStream instream = request.getInputStream();

		// A missing parameter becomes an empty string, so doExecute can call indexOf on it without
		// a null check.
		String datastr = request.getParameter("data");
		if (datastr == null)
			datastr = "";

		doExecute(request, response, instream, datastr);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		if (log.isDebugEnabled())
			log.debug(">>>进入HttpServletTran Post");
		InputStream instream = request.getInputStream();

		BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "GBK"));
		StringBuilder sb = new StringBuilder();
		String line = "";
		// readLine drops line terminators, so a multi-line body reaches the invoker joined into
		// one line.
		while ((line = reader.readLine()) != null)
		{
			sb.append(line);
		}
		String datastr = sb.toString();
		
		doExecute(request, response, instream, datastr);
	}

	protected void doExecute(HttpServletRequest request, HttpServletResponse response, InputStream instream, String datastr) throws ServletException, IOException
	{
		String outstr = null;
		long execute_start = System.currentTimeMillis();
		// Requests containing this interface name are traced at error level, using the start time
		// in milliseconds as an id that ties this line to the later cost-time lines.
		if(datastr.indexOf("ITF_CRM_PlatInfoReg") != -1)
			log.error(">>>跟踪HttpServletTran exeucte id ："+execute_start);
		try
		{
			if (log.isDebugEnabled())
				log.debug(">>>获取HttpServletTran inparam：" + datastr);
			outstr = (String) TranWadeInvoker.getInstance().invoke(datastr);
		}
		catch (Exception e)
		{
			log.error(e);

			IData outparam = new DataMap();
			outparam.put("ERROR_FLAG", "0");
			outparam.put("ERROR_INFO", e.getLocalizedMessage());
			outparam.put("X_RESULTCODE", "-1");
			outparam.put("X_RESULTINFO", e.getLocalizedMessage());
			outstr = outparam.toWadeString();
		}
		finally
		{
			// The request stream is closed here for both GET and POST, after POST has already read
			// it through its reader.
			instream.close();
			if (log.isDebugEnabled())
				log.debug("<<<完成HttpServletTran");
		}

		if(datastr.indexOf("ITF_CRM_PlatInfoReg") != -1)
			log.error(">>>跟踪HttpServletTran exeucte execute id ："+execute_start+"; cost time : "+(System.currentTimeMillis()-execute_start)+"ms");
		
		response.setHeader("content-type", "text/html; charset=GBK");
		// The length counts GBK bytes, matching the encoding set next; for example, a reply of two
		// Chinese characters is 4 bytes.
		response.setHeader("Content-Length", "" + outstr.getBytes("GBK").length);
		response.setCharacterEncoding("GBK");
		response.getWriter().print(outstr);
		response.getWriter().flush();
		if(datastr.indexOf("ITF_CRM_PlatInfoReg") != -1)
			log.error(">>>跟踪HttpServletTran exeucte execute id ："+execute_start+"; cost time : "+(System.currentTimeMillis()-execute_start)+"ms");

	}
}
