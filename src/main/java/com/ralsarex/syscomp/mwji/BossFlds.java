/*
 * Loads the field table once, lazily and under the class lock, into two maps between field names
 * and FML32 field ids. It serves as the FldTbl that TypedFML32 buffers use to resolve names. Lines
 * of the file either set a running base or declare fields. Each id is the base plus the field's
 * relative number, with the type code in the high bits.
 */
package com.ralsarex.syscomp.mwji;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weblogic.wtc.jatmi.FldTbl;

/**
 * FML32字段表, 从classpath上的boss.flds读取(Tuxedo字段表格式: "*base N" 行, 然后 "NAME NUMBER TYPE" 行)
 */
public class BossFlds implements FldTbl
{
    /** 类型编码为其下标 */
    private static final List<String> TYPES = List.of("short", "long", "char", "float", "double", "string", "carray");

    private static BossFlds instance;

    private final Map<String, Integer> ids = new HashMap<String, Integer>();
    private final Map<Integer, String> names = new HashMap<Integer, String>();

    public static synchronized BossFlds getInstance() throws IOException
    {
        if (instance == null)
        {
            // If the constructor throws, for example because boss.flds cannot be read, instance
            // stays null and the next call tries again.
            instance = new BossFlds();
        }
        return instance;
    }

    private BossFlds() throws IOException
    {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BossFlds.class.getClassLoader().getResourceAsStream("boss.flds"), "UTF-8")))
        {
            int base = 0;
            for (String line; (line = in.readLine()) != null;)
            {
                // A blank line splits to a single empty string, which matches neither branch and
                // is skipped.
                String[] parts = line.trim().split("\\s+");
                // A "*base" line sets the offset for every field line after it until the next
                // "*base".
                if (parts[0].equals("*base"))
                {
                    base = Integer.parseInt(parts[1]);
                }
                else if (parts.length >= 3 && !parts[0].startsWith("#") && !parts[0].startsWith("$"))
                {
                    // Shift binds tighter than |, and the addition is bracketed. For example, base
                    // 100 and "NAME 5 string" give 5 << 25 | 105 = 167772160 + 105 = 167772265.
                    int fldid = TYPES.indexOf(parts[2]) << 25 | (base + Integer.parseInt(parts[1]));
                    // A name declared twice keeps its later id.
                    ids.put(parts[0], fldid);
                    names.put(fldid, parts[0]);
                }
            }
        }
    }

    public String Fldid_to_name(int fldid)
    {
        // An unknown id gives null.
        return names.get(fldid);
    }

    public int name_to_Fldid(String name)
    {
        Integer fldid = ids.get(name);
        // -1 marks an unknown name; CommonBean relies on it to skip fields that are not in the
        // table.
        return fldid == null ? -1 : fldid;
    }
}
