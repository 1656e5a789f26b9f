/*
 * Runs a bean method chosen for each request, turning a request string into a result string. The
 * input is parsed into a DataMap; the bean class and method come either from interface.xml by
 * X_TRANS_CODE or from TRAN_CLASS_NAME/TRAN_METHOD_NAME, which must lie under BEAN_PACKAGE. The
 * bean is created by reflection and cached under the transaction code, then called with a
 * PageData, the input and, when paging is asked for, a Pagination. getInvokeResult fills in
 * default status fields and turns any exception into an error map, and translateData rewrites
 * codes through the TD_S_ERRITFCODE table. invoke then picks the output format from X_TRANS_TYPE
 * and BUDE_SPEC, and the PageData's connections are cleaned up in finally.
 */
package com.ralsarex.wtrans.invoke;

import com.ralsarex.appframework.cache.EHCacheManager;
import com.ralsarex.appframework.cache.ICache;
import com.ralsarex.appframework.cache.ICacheElement;
import com.ralsarex.appframework.common.Common;
import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.component.AppContext;
import com.ralsarex.component.PageData;
import com.ralsarex.component.util.Utility;
import com.ralsarex.dbframework.util.Pagination;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 接口调用TranWadeInvoker接口
 * Bean调用后返回IData或IDataset，需要转换成接口支持的String串输出
 * 实现数据Map的调用解析
 */
public class TranWadeInvoker implements Invoker
{
    /**
     * The two IN_MODE_CODE values for which translateData adds X_RSPTYPE and X_RSPCODE and writes
     * the translated text to X_RSPDESC rather than X_RESULTINFO.
     */
    public static final String IN_MODE_CODE_IBOSS1 = "6" ;
    public static final String IN_MODE_CODE_IBOSS2 = "N" ;
    /** 动态指定的Bean(TRAN_CLASS_NAME)只能是本包下的业务Bean */
    public static final String BEAN_PACKAGE = "com.ralsarex.component.bean." ;
    
    /**
     * Used only in getInvokeResult's catch block, to log the failing exception with its stack.
     */
    protected Logger log = Logger.getLogger(getClass());
    /**
     * Supplies the interface.xml property lookup, the common.error calls and the reflective
     * callBean used below.
     */
    protected Common common = Common.getInstance() ;
    
    /**
     * Returns a new object on every call, so no logger or other field is shared between callers.
     */
    public static TranWadeInvoker getInstance()
    {
        return new TranWadeInvoker() ;
    }
    
    /**
     * Parses the request, runs getInvokeResult, then serializes the IData or IDataset it returns
     * into the string format the caller chose.
     */
    public Object invoke(String datastr) throws Exception
    {
        IData inparam = new DataMap(datastr) ;
        
        Object outparam = getInvokeResult(inparam) ;
        
        // Both keys default to an empty string, so a missing key falls to the toWadeString
        // branches below.
        String transType = (String) inparam.get("X_TRANS_TYPE","") ;
        String budeSpec = (String) inparam.get("BUDE_SPEC","") ;
        
        // For WS or HTTP the whole dataset is serialized; for any other transport the dataset is
        // first converted with toData() and that single IData is serialized.
        if (outparam instanceof IDataset)
        {
            if ("WS".equals(transType) || "HTTP".equals(transType))
            {
                if ("httpmap".equals(budeSpec))
                {
                    return ((IDataset)outparam).toBudeString() ;
                }
                return ((IDataset)outparam).toWadeString() ;
            }
            return ((IDataset)outparam).toData().toWadeString() ;
        }
        else if (outparam instanceof IData)
        {
            // An IData result ignores X_TRANS_TYPE; only BUDE_SPEC "httpmap" changes its format.
            if ("httpmap".equals(budeSpec))
            {
                return ((IData)outparam).toBudeString() ;
            }
            return ((IData)outparam).toWadeString() ;
        }
        else
        {
            return outparam.toString() ;
        }
    }
    
    /**
     * Builds the request context from the input: staff, department and eparchy ids.
     * ROUTE_EPARCHY_CODE fills the eparchy, the login eparchy and the page route alike. A null map
     * yields a PageData with an empty AppContext.
     */
    public PageData createPageData(IData data) throws Exception
    {
        PageData pageData = new PageData() ;
        
        AppContext context = new AppContext() ;
        if (data != null)
        {
            context.setStaffId((String)data.get("UPDATE_STAFF_ID")) ;
            context.setDeptId((String)data.get("UPDATE_DEPART_ID")) ;
            context.setEpachyId((String)data.get("ROUTE_EPARCHY_CODE")) ;
            context.setLoginEpachyId((String)data.get("ROUTE_EPARCHY_CODE")) ;
            
            pageData.setRouteEparchy((String)data.get("ROUTE_EPARCHY_CODE")) ;
        }
        
        pageData.setContext(context) ;
        return pageData ;
    }
    
    /** 
     * 取得绑定类,方法名,和实例对象 
     * @param data
     * @return key:className,methodName,instance
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private IData getDeclaredBean(IData data)  throws Exception
    {
        // 从缓存COM_TRADES_COLLECT中取已经存在的Bean信息,如取不到则重新生成并放入缓存
        ICache cache = EHCacheManager.getInstance().getCache("COM_TRADES_COLLECT");
        
        // The cache is looked up only when X_TRANS_CODE is present. A hit returns the stored map,
        // so every call with the same code reuses the same bean instance.
        String xtrancode = (String)data.get("X_TRANS_CODE");
        if (xtrancode != null) {
            if (cache != null) {
                ICacheElement element = cache.get(xtrancode);
                if (element != null) {
                    return (IData)element.getValue() ;
                }
            }
        }
        
        // 取得类名以方法名
        IData out = new DataMap() ;
        String className = null ;
        String methodName = null ;
        
        if (xtrancode != null) // 采用接口标识指定的Bean
        {
            // The third argument of each lookup is a default class and method, passed for when the
            // interface entry gives none.
            className = common.getProperty("interface.xml", "Intf/"+xtrancode+"/ClassName" , "com.ralsarex.component.bean.common.CommonBean") ;
            methodName = common.getProperty("interface.xml", "Intf/"+xtrancode+"/MethodName" , "callTuxedo") ;
            if (className == null || "".equals(className) || methodName == null || "".equals(methodName)) {
                common.error("接口调用错误：取得X_TRANS_CODE" + xtrancode+ "不存在") ;
            }
        }
        else // 采用动态指定的Bean
        {
            // Each parameter may arrive as a String or as a List; for a List only the first
            // element is used.
            Object tranClassName = data.get("TRAN_CLASS_NAME") ;
            Object tranMethodName = data.get("TRAN_METHOD_NAME") ;
            if (tranClassName instanceof String)
            {
                className = (String)tranClassName ;
            }
            else if (tranClassName instanceof List)
            {
                className = (String)((List)tranClassName).get(0) ;
            }
            if (tranMethodName instanceof String)
            {
                methodName = (String)tranMethodName ;
            }
            else if (tranMethodName instanceof List)
            {
                methodName = (String)((List)tranMethodName).get(0) ;
            }
            if (className == null || "".equals(className) || methodName == null || "".equals(methodName)) {
                common.error("接口调用错误： 采用动态指定的Bean为空,X_TRANS_CODE为空") ;
            }
            // The prefix check keeps dynamically named beans inside BEAN_PACKAGE.
            if (!className.startsWith(BEAN_PACKAGE)) {
                common.error("接口调用错误： 动态指定的Bean[" + className + "]不在" + BEAN_PACKAGE + "下") ;
            }
        }
        
        // 生成Bean实例
        Class cls = Class.forName(className) ;
        // newInstance needs an accessible no-argument constructor; a failure here propagates to
        // getInvokeResult's catch and becomes an error reply.
        Object instance = cls.newInstance() ;
        
        out.put("className", className) ;
        out.put("methodName", methodName) ;
        out.put("instance", instance) ;
        
        // The map holding the bean instance is stored under the transaction code, so later hits in
        // the lookup above skip class loading.
        if (cache != null) {
            cache.put(xtrancode, (Serializable)out) ;
        }
        
        return out ;
    }
    

    @SuppressWarnings("unchecked")
    public Object getInvokeResult(IData inparam) throws Exception
    {
        // Starts empty; it is what the two fixed codes and the error path return.
        IData outparam = new DataMap() ;
        
        PageData pd = null ;
        
        String inmodecode = inparam.getString("IN_MODE_CODE", "") ;
        
        try
        {
            /**
             * 以下两个特殊交易码不调用Bean,直接返回固定结果
             */
        	String code = inparam.getString("X_TRANS_CODE");
        	// Answers before createPageData runs, so pd stays null and the finally block has
        	// nothing to clean up.
        	if ("CRMPING".equals(code))
        	{
        		outparam.put("X_RESULTCODE", "0");
        		outparam.put("X_RESULTINFO", "OK");
        		return outparam;
        	}
        	else if ("CRMBIGBUF".equals(code))
        	{
        		outparam.put("X_RESULTCODE", "0");
        		// Builds a fixed 8000-byte payload of one repeated byte value and returns it as
        		// X_RESULTINFO, without calling any bean.
        		byte[] cb = new byte[8000];
        		for (int i = 0; i < cb.length; i++)
				{
        			cb[i] = 52;
				}
        		outparam.put("X_RESULTINFO", new String(cb));
        		return outparam;
        	}
            
            // 构建PageData
            pd = createPageData(inparam) ;
            
            IData declaredBean = getDeclaredBean(inparam) ;
            
            Object bean = declaredBean.get("instance") ;
            String methodName = (String)declaredBean.get("methodName") ;
            
            Class[] types = null ;
            Object[] params = null ;
            
            // 分页控制 
            String x_page = (String)inparam.get("X_PAGE","") ;
            String x_page_size = (String)inparam.get("X_PAGE_SIZE","") ;
            String x_page_count = (String)inparam.get("X_PAGE_COUNT","") ;
            String x_selcount = (String)inparam.get("X_SELCOUNT","") ;
            
            Pagination pagination = null ;
            // Paging applies only when both X_PAGE and X_PAGE_SIZE are non-empty. Non-numeric
            // values make parseInt throw, which the catch turns into an error reply.
            if (!"".equals(x_page) && !"".equals(x_page_size)) // 如果存在分页参数
            { 
                int page = Integer.parseInt(x_page) ;
                int page_size = Integer.parseInt(x_page_size) ;
                
                // Zero-based start row. For example page 3 with size 20 gives 40, so rows 40 to 59
                // are requested.
                int   pageIndex = (page - 1) * page_size;
                pagination = new Pagination() ;
                pagination.setRange(pageIndex, page_size) ;
                pagination.setCurrPage(page) ;
                // X_SELCOUNT "0" turns off the count; the total is then X_PAGE_COUNT, or
                // Integer.MAX_VALUE when it is empty.
                if ("0".equals(x_selcount)) { // 不需返回总记录数
                    pagination.setNeedCount(false) ;
                    int rc = "".equals(x_page_count)?Integer.MAX_VALUE:Integer.parseInt(x_page_count) ;
                    pagination.setCount(rc) ;
                }
                
                // The bean method must match the chosen signature: three parameters when paging,
                // two otherwise.
                types = new Class[]{ PageData.class , IData.class , Pagination.class } ;
                params = new Object[]{pd , inparam , pagination} ;
            }
            else // 不分页
            {
                types = new Class[]{ PageData.class , IData.class } ;
                params = new Object[]{pd , inparam} ;
            }
            
            // 调用Bean
            Object obj = common.callBean(bean , methodName , params , types) ;
            
            // 重新转换
            String x_recordnum = (obj==null?"0":"1");
            // x_recordnum was taken before the null result is replaced by an empty map, so a bean
            // returning null reports "0" records while an empty map reports "1".
            if (obj == null)
            {
            	obj = new DataMap() ;
            }
            
            if (obj == null)
            {
            	return outparam;
            }
            // 取得返回结果信息
            
            if (obj instanceof IData)
            {
            	// Status fields that came back as datasets are collapsed to their first element.
            	// Then missing code and info default to "0" and "OK", and a missing X_RECORDNUM
            	// takes x_recordnum.
            	IData data = (IData)obj ;
                
                // 修补参数项
                
                if (data.get("X_RESULTCODE") instanceof IDataset) {
                	data.put("X_RESULTCODE", data.getDataset("X_RESULTCODE").get(0)) ;
                }
                if (data.get("X_RESULTINFO") instanceof IDataset) {
                    data.put("X_RESULTINFO", data.getDataset("X_RESULTINFO").get(0)) ;
                }
                if (data.get("X_RECORDNUM") instanceof IDataset) {
                    data.put("X_RECORDNUM", data.getDataset("X_RECORDNUM").get(0)) ;
                }
                
                if (data.get("X_RESULTCODE") == null) {
                	data.put("X_RESULTCODE", "0") ;
                }
                if (data.get("X_RESULTINFO") == null) {
                    data.put("X_RESULTINFO", "OK") ;
                }
               
                if (data.get("X_RECORDNUM") == null) {
                    data.put("X_RECORDNUM", x_recordnum) ;
                }
               
                
                // The map is changed in place, so the translated codes are part of what is
                // returned.
                translateData(pd, data, inmodecode);
            
                
            	outparam = data ;
            	return outparam ;
            
            }
            
            // 多行数据处理
            else if (obj instanceof IDataset)
            {
            	
            	
            	IDataset dataset = (IDataset)obj ;
            	
	            // 处理X_RECORD字段
            	int x_orgnum = dataset.size() ;
                // Both sizes are taken before any empty row is added below, so an empty result
                // still reports 0.
                int x_orgcnt = dataset.count() ;
                                
                // A placeholder row gives the status fields somewhere to live; the returned
                // dataset then has one empty row.
                if (dataset.size() == 0) {
                	dataset.add(new DataMap()) ;
                }
                IData data = (IData)dataset.get(0) ;
                
                if (data.get("X_RESULTCODE") == null) {
                	data.put("X_RESULTCODE", "0") ;
                }
                if (data.get("X_RESULTINFO") == null) {
            	    data.put("X_RESULTINFO", "OK") ;
                }
            	// X_SELCOUNT "1" reports count(). Otherwise X_RECORDNUM is the number of rows
            	// returned, or X_PAGE_COUNT echoed back when given. For example 5 rows with
            	// neither key set gives "5".
            	if ("1".equals(x_selcount)) { // 需要返回总记录数
            	    data.put("X_RECORDNUM", String.valueOf(x_orgcnt)) ;
                }
                else { // 不需要返回总记录数
                	if ("".equals(x_page_count)) { // 无分页需求 , 则默认全部输出为总记录数
                		data.put("X_RECORDNUM", String.valueOf(x_orgnum)) ;
                	}
                	else { // 有分页需求 , 则根据输入输出数判断
                	    data.put("X_RECORDNUM", x_page_count) ;
                	}
                }
                
               
            
            	// Only the first row carries status fields and is translated.
            	translateData(pd, data, inmodecode);
            	return dataset;
            	                           
            }
            else
            {
                // Any other return type is passed to common.error with its class name.
                common.error("接口调用错误：无效的返回格式["+obj.getClass().getName()+"]") ;
                return outparam ;
            }
           
        }
        catch (Exception e)
        {
            log.error(e.getMessage(),e);
            
            // 取最底层的异常
            Throwable se = e ;
            // Walks the cause chain to the innermost exception, whose message is used as the error
            // text.
            while (se != null)
            {
                if (se.getCause() != null)
                {
                    se = se.getCause() ;
                }
                else {
                    break ;
                }
            }
            
            // If the root message is empty, the text falls back to toString of the direct cause,
            // or of the exception itself when it has no cause.
            String x_resultinfo = se.getMessage() ;
            if (x_resultinfo == null || "".equals(x_resultinfo)) {
                x_resultinfo = (e.getCause() != null ? e.getCause() : e).toString() ;
            }
            // Keeps only the text after the last "-->" marker.
            if (x_resultinfo.indexOf("-->") != -1) {
                x_resultinfo = x_resultinfo.substring(x_resultinfo.lastIndexOf("-->")+3) ;
            }
            // A leading "@" or "#" marks a business error. The marker is stripped, and only these
            // messages are searched for an embedded code.
            boolean buzexce = (x_resultinfo.startsWith("@") || x_resultinfo.startsWith("#")) ;
 
            x_resultinfo = (buzexce)?x_resultinfo.substring(1):x_resultinfo ;
            
            String x_resultcode = "-1" ;            
             
            if (buzexce) // 如果是业务异常错误 , 则进行转型
            {
            	// The code is split off at "[code]:" or else at the first ":". For "@E01:balance
            	// low" the code is E01 and the info is "balance low". When the prefix is not all
            	// word characters, as in "ORA-1:x", the text is rejoined and the code stays "-1".
            	String splitstr = "[code]:" ;
                int rifidx = x_resultinfo.indexOf(splitstr) ;
                if (rifidx == -1)
                {
                	splitstr = ":" ;
                	rifidx = x_resultinfo.indexOf(splitstr) ;
                }
                if (rifidx != -1) {
                	x_resultcode = x_resultinfo.substring(0 , rifidx) ;
                    x_resultinfo = x_resultinfo.substring(rifidx+splitstr.length()) ;
                    if (!x_resultcode.matches("(\\w+)")) {
                    	x_resultinfo = x_resultcode + splitstr + x_resultinfo ;
                    	x_resultcode = "-1" ;
                    }
                }
            }

            // Error replies always report zero records, with the parsed or default code.
            outparam.put("X_RECORDNUM", "0") ;
            outparam.put("X_RESULTCODE", x_resultcode) ;
            outparam.put("X_RESULTINFO", x_resultinfo) ;
            
            // Translation runs before the rollback. Rollback happens only on this path, while
            // cleanupConnections in finally runs after every return.
            translateData(pd, outparam, inmodecode);
            if (pd != null) 
            {
            	pd.rollbackConnections() ;
            }
            
            return outparam ;
        }
        finally
        {
            if (pd != null)
            {
                pd.cleanupConnections() ;
                pd = null ;
            }
        }
        
    }
    
    
   /**
    * 返回结果处理，错误转型，指定错误码替换
    * @param pd
    * @param data
    * @param inmodecode
    * @throws Exception
    */
    public void translateData(PageData pd, IData data, String inmodecode) throws Exception
    {
       
    	// Both fields are cast to String, so translateData expects the string values set by
    	// getInvokeResult.
    	String x_resultcode = (String)data.get("X_RESULTCODE") ;
    	String x_resultinfo = (String)data.get("X_RESULTINFO") ;
    	
    	
		// IBOSS&N标准改造
		if (IN_MODE_CODE_IBOSS1.equals(inmodecode) || IN_MODE_CODE_IBOSS2.equals(inmodecode))
		{
			// 结果码为0时X_RSPTYPE设置为0,否则设置为2
			data.put("X_RSPTYPE", "0".equals(x_resultcode)?"0":"2") ;
		}
		// The info is translated with the untranslated code first, because the next line replaces
		// x_resultcode and the info lookup is keyed by the original code.
		if (x_resultcode != null)
		{
			x_resultinfo = getTranslateInfo( pd , inmodecode , x_resultcode , x_resultinfo);
			x_resultcode = getTranslateCode( pd , inmodecode , x_resultcode);
			
			data.put("X_RESULTCODE", x_resultcode) ;
			
			// For the two IN_MODE_CODE values X_RESULTINFO is left as it was and the translated
			// text goes to X_RSPDESC.
			if (!IN_MODE_CODE_IBOSS1.equals(inmodecode) && !IN_MODE_CODE_IBOSS2.equals(inmodecode))
			{
				data.put("X_RESULTINFO", x_resultinfo) ;
			}else{
				data.put("X_RSPDESC", x_resultinfo) ;
			}
				
		}
			
		
		// IBOSS&N标准改造
		if (IN_MODE_CODE_IBOSS1.equals(inmodecode) || IN_MODE_CODE_IBOSS2.equals(inmodecode))
		{
			// A translated code of the form "A:B" is split: A becomes X_RSPCODE and B replaces
			// X_RESULTCODE; a code without ":" is copied to X_RSPCODE whole.
			if (x_resultcode.indexOf(":")!=-1)
			{
				String codes[] = x_resultcode.split(":");
				data.put("X_RSPCODE", codes[0]) ;
				data.put("X_RESULTCODE", codes[1]) ;
				
			}
			else
			{
				data.put("X_RSPCODE", x_resultcode) ;
			}
		}      	
    }
    
    /**
     * 错误码转换
     * @param pd
     * @param inmodecode
     * @param app_code
     * @return
     * @throws Exception
     */
    public String getTranslateCode(PageData pd, String inmodecode, String app_code)throws Exception{
    	
        // Looks up ITF_RSCODE in TD_S_ERRITFCODE by subsystem code from the PageData context, in
        // mode and application code. When the in mode is empty or no row matches, the original
        // code is returned.
        if (app_code == null || "".equals(app_code)) {
            return app_code ;
        }
        
	    if (inmodecode != null && !"".equals(inmodecode)) {
	
	        String trancode = Utility.getStaticValue(pd ,"TD_S_ERRITFCODE" 
	            ,new String[]{"SUBSYS_CODE","IN_MODE_CODE","APP_RSCODE"}
	            ,"ITF_RSCODE"
	            , new String[]{pd.getContext().getSubSysCode() , inmodecode, app_code});
	        
	        if (trancode != null) {
	            return trancode ;
	        }
	    }
	    return app_code ;
    }
    
    /**
     * 翻译错误描述
     * @param pd
     * @param inmodecode
     * @param app_code
     * @param app_info
     * @return
     * @throws Exception
     */
    public String getTranslateInfo(PageData pd, String inmodecode, String app_code, String app_info)throws Exception{
        
    	
        if (app_info == null || "".equals(app_info)) {
            return app_info ;
        }
        
    	if (inmodecode != null && !"".equals(inmodecode)) {
    		
	        // Uses the same key as getTranslateCode, the code and not the text, but reads the
	        // APP_RSINFO column; without a match the original info is kept.
	        String traninfo = Utility.getStaticValue(pd ,"TD_S_ERRITFCODE" 
	            ,new String[]{"SUBSYS_CODE","IN_MODE_CODE","APP_RSCODE"}
	            ,"APP_RSINFO"
	            , new String[]{pd.getContext().getSubSysCode(), inmodecode ,app_code});
	        
	        if (traninfo != null) {
	            return traninfo ;
	        }
    	}
    	
    	return app_info ;
    }
}
