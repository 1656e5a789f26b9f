/* Stand-in for WebLogic WTC's jatmi API, which no registry serves: only the members this project calls. */
package weblogic.wtc.jatmi;

/** One occurrence of one field; ordered by field id, then occurrence. */
public class FmlKey implements Comparable<FmlKey>
{
    private final int fldid;
    private final int occurrence;

    public FmlKey(int fldid, int occurrence)
    {
        this.fldid = fldid;
        this.occurrence = occurrence;
    }

    public int get_fldid()
    {
        return fldid;
    }

    public int get_occurrence()
    {
        return occurrence;
    }

    public int compareTo(FmlKey other)
    {
        return fldid != other.fldid ? Integer.compare(fldid, other.fldid) : Integer.compare(occurrence, other.occurrence);
    }
}
