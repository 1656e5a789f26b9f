/* Stand-in for WebLogic WTC's jatmi API, which no registry serves: only the members this project calls. */
package weblogic.wtc.jatmi;

/** An FML32 field table: names to field ids and back. */
public interface FldTbl
{
    String Fldid_to_name(int fldid);

    int name_to_Fldid(String name);
}
