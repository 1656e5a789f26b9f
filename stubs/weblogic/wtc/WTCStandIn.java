/*
 * Stand-in for WebLogic's WTC calling an exported service: it plays the container for the session bean
 * that META-INF/ejb-jar.xml registers, hands it one FML32 request and prints the reply buffer.
 * Usage: WTCStandIn NAME=VALUE ... (a name given twice becomes two occurrences)
 */
package weblogic.wtc;

import com.ralsarex.appframework.common.Common;
import com.ralsarex.syscomp.mwji.BossFlds;
import com.ralsarex.wtrans.ejbtran.WTCTranBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import weblogic.wtc.jatmi.FmlKey;
import weblogic.wtc.jatmi.TPServiceInformation;
import weblogic.wtc.jatmi.TypedFML32;

public class WTCStandIn
{
    public static void main(String[] args) throws Exception
    {
        BossFlds flds = BossFlds.getInstance();
        TypedFML32 request = new TypedFML32(flds);
        Map<String, Integer> occurrences = new HashMap<String, Integer>();
        for (String arg : args)
        {
            String name = arg.substring(0, arg.indexOf('='));
            int occ = occurrences.merge(name, 1, Integer::sum) - 1;
            request.Fchg(flds.name_to_Fldid(name), occ, arg.substring(name.length() + 1));
        }

        String beanClass = Common.getInstance().getProperty("META-INF/ejb-jar.xml",
                "ejb-jar/enterprise-beans/session/ejb-class", null);
        WTCTranBean bean = (WTCTranBean) Class.forName(beanClass).getDeclaredConstructor().newInstance();
        bean.setSessionContext(null);
        bean.ejbCreate();

        TypedFML32 reply = (TypedFML32) bean.service(new TPServiceInformation(request)).getReplyBuffer();
        for (Iterator<Map.Entry<FmlKey, Object>> it = reply.Fiterator(); it.hasNext();)
        {
            Map.Entry<FmlKey, Object> field = it.next();
            System.out.println(flds.Fldid_to_name(field.getKey().get_fldid()) + "[" + field.getKey().get_occurrence()
                    + "]=" + field.getValue());
        }
    }
}
