/* Stand-in for the remote Tuxedo domain that WebLogic WTC reaches, a host that cannot be had here: every service answers with the request buffer it was given. */
package weblogic.wtc.gwt;

/** Bound in JNDI as tuxedo.services.TuxedoConnection by TuxedoContextFactory. */
public class TuxedoConnectionFactory
{
    public TuxedoConnection getTuxedoConnection()
    {
        return new TuxedoConnection();
    }
}
