/* Stand-in for the remote Tuxedo domain that WebLogic WTC reaches, a host that cannot be had here: every service answers with the request buffer it was given. */
package weblogic.wtc.gwt;

import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TPException;
import weblogic.wtc.jatmi.TPReplyException;
import weblogic.wtc.jatmi.TypedBuffer;

public class TuxedoConnection
{
    /** Calls service; the stand-in domain echoes the request buffer. */
    public Reply tpcall(String service, TypedBuffer data, int flags) throws TPException, TPReplyException
    {
        return () -> data;
    }

    public void tpterm()
    {
    }
}
