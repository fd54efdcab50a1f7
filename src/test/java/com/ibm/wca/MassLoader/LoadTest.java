/*
 * Checks a full load: the formatted values go into UTF-16BE .mld files, one for each table and
 * column list, and each file is copied into a member of IMPF and loaded from there into its table
 * with CPYFRMIMPF *ADD; a library name the system rejects keeps the long table name.
 */
package com.ibm.wca.MassLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class LoadTest
    extends MassLoadTestCase
{

    @Test
    public void loadsEachMldIntoItsTable()
        throws Exception
    {
        File out = new File(folder.getRoot(), "out");
        List<String> commands = run(out, "-dbuser", "U", "-dbpwd", "P", "-schemaname", "WCA", "-infile", records(RECORDS).getPath());

        assertEquals(0, status);
        String n = System.lineSeparator();
        // ORDERS1 takes the first column list's values of both ORDERS records, in file order, and
        // ORDERS2 the second list's.
        assertEquals("1,9.99" + n + "2,5.00" + n, mld(out, "WCA.ORDERS1.mld"));
        assertEquals("1,\"N\"" + n + "2,\"P\"" + n, mld(out, "WCA.ORDERS2.mld"));
        assertEquals("7,\"Widget\"" + n, mld(out, "WCA.ORDERITEMS_LONG1.mld"));

        assertEquals(2 + 3 * 4 + 1, commands.size());
        assertEquals("DLTF FILE(WCA/IMPF)", commands.get(0));
        assertEquals("CRTSRCPF FILE(WCA/IMPF) RCDLEN(10000) MBR(*FILE)", commands.get(1));
        String loaded = "";
        // The .mld files may come in any order, so each block's file name is cut out of its
        // CPYFRMSTMF command and gives the table: ORDERITEMS_LONG has more than 10 characters, so
        // its short name is ORDER00001.
        for (int i = 2; i < 14; i += 4)
        {
            assertEquals("CHGPF FILE(WCA/IMPF) CCSID(937)", commands.get(i));
            String mld = commands.get(i + 1).replaceAll(".*/(WCA\\.\\w+\\.mld).*", "$1");
            String table = mld.startsWith("WCA.ORDERS") ? "ORDERS" : "ORDER00001";
            assertEquals("CPYFRMSTMF FROMSTMF('" + new File(out, mld).getAbsolutePath() + "') TOMBR('/qsys.lib/WCA.lib/impf.file/" + table + ".mbr') MBROPT(*REPLACE) CVTDTA(*NONE)", commands.get(i + 1));
            assertEquals("CHGPF FILE(WCA/IMPF) CCSID(65535)", commands.get(i + 2));
            assertEquals("CPYFRMIMPF TOFILE(WCA/" + table + ") FROMFILE(WCA/IMPF " + table + ") MBROPT(*ADD) STRDLM('\"') FLDDLM(',')", commands.get(i + 3));
            loaded += mld + " ";
        }
        // loaded collects the three names to show that all three files were loaded.
        assertTrue(loaded, loaded.contains("WCA.ORDERS1.mld") && loaded.contains("WCA.ORDERS2.mld") && loaded.contains("WCA.ORDERITEMS_LONG1.mld"));
        assertEquals("DLTF FILE(U/IMPF)", commands.get(14));
    }

    @Test
    public void failedShortNameLeavesTheNameAndLoadsOn()
        throws Exception
    {
        // No IBM i library is named with more than 10 characters, so QDBRTVSN fails
        File out = new File(folder.getRoot(), "out");
        // WCA_DATAMART has 12 characters, so the QDBRTVSN call fails and the table stays
        // ORDERITEMS_LONG; the ORDERS record after it must still load under WCA.
        List<String> commands = run(out, "-dbuser", "U", "-dbpwd", "P", "-infile", records("WCA_DATAMART.ORDERITEMS_LONG\tITEM_ID\t7", RECORDS[0]).getPath());

        assertTrue(output, output.contains("PcmlException: Call to QDBRTVSN failed"));
        assertTrue(output, commands.contains("CPYFRMIMPF TOFILE(WCA_DATAMART/ORDERITEMS_LONG) FROMFILE(WCA_DATAMART/IMPF ORDERITEMS_LONG) MBROPT(*ADD) STRDLM('\"') FLDDLM(',')"));
        assertTrue(output, commands.contains("CPYFRMIMPF TOFILE(WCA/ORDERS) FROMFILE(WCA/IMPF ORDERS) MBROPT(*ADD) STRDLM('\"') FLDDLM(',')"));
    }
}
