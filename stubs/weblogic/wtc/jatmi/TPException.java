/* Stand-in for WebLogic WTC's jatmi API, which no registry serves: only the members this project calls. */
package weblogic.wtc.jatmi;

@SuppressWarnings("serial")
public class TPException extends Exception
{
}
