/* Stand-in for WebLogic WTC's jatmi API, which no registry serves: only the members this project calls. */
package weblogic.wtc.jatmi;

public interface TypedBuffer
{
}
