/*
 * Checks that a record whose last column list has no values fails the run, while the .mld file of
 * the earlier good record is still written.
 */
package com.ibm.wca.MassLoader;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class WriterFailTest
    extends MassLoadTestCase
{

    @Test
    public void unpairedColumnsFailTheRun()
        throws Exception
    {
        File out = new File(folder.getRoot(), "out");
        // Split on tabs, the second record gives two column lists but one value string.
        run(out, "-dbuser", "U", "-dbpwd", "P", "-infile", records(RECORDS[2], "WCA.ORDERS\tORDERS_ID,TOTAL\t1,9.99\tORDERS_ID,STATUS").getPath());

        assertEquals(1, status);
        assertEquals("7,\"Widget\"" + System.lineSeparator(), mld(out, "WCA.ORDERITEMS_LONG1.mld"));
    }
}
