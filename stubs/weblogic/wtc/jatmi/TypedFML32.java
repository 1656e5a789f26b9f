/* Stand-in for WebLogic WTC's jatmi API, which no registry serves: only the members this project calls. */
package weblogic.wtc.jatmi;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** An FML32 buffer: values by field id and occurrence, for the fields its table knows. */
public class TypedFML32 implements TypedBuffer
{
    private final FldTbl fldTbl;
    private final TreeMap<FmlKey, Object> fields = new TreeMap<FmlKey, Object>();

    public TypedFML32(FldTbl fldTbl)
    {
        this.fldTbl = fldTbl;
    }

    /** Sets occurrence occ of field fldid. */
    public void Fchg(int fldid, int occ, Object value)
    {
        if (fldTbl.Fldid_to_name(fldid) == null)
        {
            throw new IllegalArgumentException("unknown field id " + fldid);
        }
        fields.put(new FmlKey(fldid, occ), value);
    }

    public Object Fget(FmlKey key)
    {
        return fields.get(key);
    }

    /** Map.Entry<FmlKey, Object> in field id, then occurrence, order. */
    public Iterator<Map.Entry<FmlKey, Object>> Fiterator()
    {
        return fields.entrySet().iterator();
    }

    public int Fldtype(int fldid)
    {
        return fldid >>> 25;
    }
}
