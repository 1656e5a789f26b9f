/*
 * Serves a WebLogic Tuxedo Connector call. service reads the FML32 request, and formatFML32 turns
 * it into an IData map keyed by field name. The serialized map goes to TranWadeInvoker, and the
 * returned string is parsed back and written by formatIData into a new FML32 reply. Names and
 * field ids are translated both ways through the shared BossFlds table.
 */
package com.ralsarex.wtrans.ejbtran;

import com.ralsarex.appframework.common.Common;
import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.syscomp.mwji.BossFlds;
import com.ralsarex.wtrans.invoke.TranWadeInvoker;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Logger;

import weblogic.wtc.jatmi.FmlKey;
import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TPException;
import weblogic.wtc.jatmi.TPReplyException;
import weblogic.wtc.jatmi.TPServiceInformation;
import weblogic.wtc.jatmi.TypedFML32;

public class WTCTranBean implements SessionBean
{
	protected Logger log = Logger.getLogger(getClass());

	protected Common common = Common.getInstance();
	
	public SessionContext sessionContext;

	public void ejbActivate()
	{
	}

	public void ejbRemove()
	{
	}

	public void ejbPassivate()
	{
	}

	public void setSessionContext(SessionContext ctx)
	{
		sessionContext = ctx;
	}

	public void ejbCreate() throws CreateException
    {
    }
	
	/**
	 * On any failure the four error keys are added to outparam, which may already hold a parsed
	 * result, and it is converted again. If that also fails, only the log records it and
	 * returnData is sent as it stands.
	 */
	public Reply service(TPServiceInformation indata) throws TPException,
            TPReplyException
    {
        // 定义输入文件和输出文件
		TypedFML32 returnData = null;
        TypedFML32 fmldata = (TypedFML32)indata.getServiceData();

        IData outparam = new DataMap();
        try
        {
        	IData inparam=formatFML32(fmldata);
        	inparam.put("X_TRANS_TYPE", "EJB");
        	String instr = inparam.toString();
        	if(log.isDebugEnabled())
        		log.debug(">>>EJB 输入："+instr);
        	outparam = new DataMap((String)TranWadeInvoker.getInstance().invoke(instr));
        	returnData = formatIData(outparam);
        }
        catch (Exception e)
        {
        	log.error(e);
        	outparam.put("ERROR_FLAG", "0");
        	outparam.put("ERROR_INFO", e.getLocalizedMessage());
        	outparam.put("X_RESULTCODE", "-1");
        	outparam.put("X_RESULTINFO", e.getLocalizedMessage());
        	try
        	{
        		returnData = formatIData(outparam);
        	}
        	catch (Exception fe)
        	{
        		log.error(fe);
        	}
        }
            // 将结果放入结果容器中返回到客户端
        indata.setReplyBuffer(returnData);
        return indata;
    }
	
	/**
	 * Every field becomes a list, even with a single occurrence: repeated occurrences of a field
	 * id are appended in iterator order, so a field NAME sent twice yields NAME -> [first,
	 * second].
	 */
	private IData formatFML32(TypedFML32 fmlData) throws Exception
	{
        IData map = new DataMap();

		BossFlds flds = BossFlds.getInstance();
		
		Iterator iteFmlField = fmlData.Fiterator();
		while (iteFmlField.hasNext())
		{
			Map.Entry entry = (Map.Entry) iteFmlField.next();
			FmlKey fmlkey = (FmlKey) entry.getKey();
			
			Object objFldValue = fmlData.Fget(fmlkey);
			IDataset o = new DatasetList();
			String keyName = flds.Fldid_to_name(fmlkey.get_fldid());
			if (map.containsKey(keyName))
				o = (IDataset) map.get(keyName);
			o.add(objFldValue);
			map.put(keyName, o);
		}
		return map;
	}

	

	/**
	 * Parses tmp by field type code and stores it at occurrence idx of fld. Only code 1 falls back
	 * on bad input, storing 0 with a warning, so "abc" becomes 0. For codes 0, 3 and 4 a bad or
	 * empty string throws to formatIData, and codes not listed pass a null value to Fchg.
	 */
	@SuppressWarnings("unchecked")
	private TypedFML32 rtnFChg(int iFldtype, int fld, int idx, String tmp, TypedFML32 return_data) throws Exception
	{
		Object value = null;
		// 按FML字段类型转换取值
		switch (iFldtype)
		{
		case 0:
			value = Short.valueOf(tmp);
			break;
		case 1:
			try
			{
				value = Integer.valueOf(tmp);
			}
			catch (Exception e)
			{
				value = new Integer("0");
				log.warn("ERROR format " + tmp);
			}
			break;
		case 3:
			value = Float.valueOf(tmp);
			break;
		case 4:
			value = Double.valueOf(tmp);
			break;
		case 5:
			value = tmp;
			break;
		}
		return_data.Fchg(fld, idx, value);
		return return_data;

	}

	/**
	 * A null map yields a fixed reply with result code 0. List values fill occurrences 0..n-1,
	 * with null elements sent as empty strings, and other values go to occurrence 0. A failure on
	 * one key writes result code -1 with its message, then the loop goes on, so later keys are
	 * still written.
	 */
	@SuppressWarnings("unchecked")
	private TypedFML32 formatIData(IData data) throws Exception
	{

		BossFlds flds = BossFlds.getInstance();
		TypedFML32 return_data = new TypedFML32(flds);
		if (data == null)
		{
			return_data.Fchg(nameToFldid("X_RESULTCODE"), 0, new Integer(0));
			return_data.Fchg(nameToFldid("X_RECORDNUM"), 0, new Integer(1));
			return_data.Fchg(nameToFldid("X_RESULTINFO"), 0, "未知异常，没有得到数据");
			return return_data;
		}

		Iterator iter = data.keySet().iterator();
		while (iter.hasNext())
		{
			String key = (String) iter.next();

			try
			{
				int iFldtype = return_data.Fldtype(nameToFldid(key));
				Object value = data.get(key);

				if (value instanceof List)
				{
					List objList = (List) value;
					for (int i = 0; i < objList.size(); i++)
					{
						String tmp = objList.get(i) == null ? "" : objList.get(i).toString();
						rtnFChg(iFldtype, nameToFldid(key), i, tmp, return_data);
					}
				}
				else
				{
					String tmp = value == null ? "" : value.toString();
	                rtnFChg(iFldtype, nameToFldid(key), 0, tmp, return_data);
				}
			}
			catch (Exception e)
			{
				log.error(e);
				return_data.Fchg(nameToFldid("X_RESULTCODE"), 0, new Integer(-1));
				return_data.Fchg(nameToFldid("X_RECORDNUM"), 0, new Integer(1));
				return_data.Fchg(nameToFldid("X_RESULTINFO"), 0, "未知异常" + e.getLocalizedMessage());
			}
		}
		return return_data;
	}

	/**
	 * Returns -1 for a name missing from BossFlds. The miss is only logged at debug level, and the
	 * caller receives -1 as the field id.
	 */
	private int nameToFldid(String fieldName) throws Exception
	{
		BossFlds flds = BossFlds.getInstance();
		int tmp = flds.name_to_Fldid(fieldName);
		if (tmp == -1)
			if(log.isDebugEnabled())
				log.debug("获取flds中的字段名出错,请检查boss.flds文件---" + fieldName);
		return tmp;
	}
}
