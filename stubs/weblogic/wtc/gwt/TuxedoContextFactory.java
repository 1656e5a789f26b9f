/* Stand-in for WebLogic's JNDI tree, named in jndi.properties: it binds only tuxedo.services.TuxedoConnection. */
package weblogic.wtc.gwt;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

public class TuxedoContextFactory implements InitialContextFactory
{
    public Context getInitialContext(Hashtable<?, ?> environment)
    {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
                (proxy, method, args) -> {
                    if (!method.getName().equals("lookup"))
                    {
                        // Every Context method except lookup does nothing and returns null here,
                        // unlike a real JNDI context, which binds, lists and reports its
                        // environment.
                        return null;
                    }
                    if (!"tuxedo.services.TuxedoConnection".equals(String.valueOf(args[0])))
                    {
                        throw new NameNotFoundException(String.valueOf(args[0]));
                    }
                    return new TuxedoConnectionFactory();
                });
    }
}
