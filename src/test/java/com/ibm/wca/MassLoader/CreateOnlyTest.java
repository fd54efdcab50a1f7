/*
 * Checks -createonly: the run writes every CL command into MassLoaderCommand.sh, each wrapped as
 * system "...", and sends none of them, and it writes no command file when there are no records.
 */
package com.ibm.wca.MassLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class CreateOnlyTest
    extends MassLoadTestCase
{

    @Test
    public void writesTheCommandFileAndLoadsNothing()
        throws Exception
    {
        File out = new File(folder.getRoot(), "out");
        List<String> commands = run(out, "-dbuser", "U", "-dbpwd", "P", "-schemaname", "WCA", "-createonly", "-infile", records(RECORDS).getPath());

        assertEquals(0, status);
        assertFalse(output, output.contains("CPYFRM") || output.contains("CRTSRCPF"));
        List<String> lines = Files.readAllLines(new File(out, "MassLoaderCommand.sh").toPath());
        // Two setup lines, four lines for each .mld file and one closing line; the records give
        // three .mld files, ORDERS1 and ORDERS2 from the two column lists of ORDERS and
        // ORDERITEMS_LONG1.
        assertEquals(2 + 3 * 4 + 1, lines.size());
        assertEquals("system \"DLTF FILE(WCA/IMPF)\"", lines.get(0));
        assertEquals("system \"CRTSRCPF FILE(WCA/IMPF) RCDLEN(10000) MBR(*FILE)\"", lines.get(1));
        // i takes 2, 6 and 10; the table order is not fixed, so each load line is matched against
        // either ORDERS or ORDER00001, the short name of ORDERITEMS_LONG.
        for (int i = 2; i < 14; i += 4)
        {
            assertEquals("system \"CHGPF FILE(WCA/IMPF) CCSID(937)\"", lines.get(i));
            assertTrue(lines.get(i + 1), lines.get(i + 1).startsWith("system \"CPYFRMSTMF FROMSTMF('" + out.getAbsolutePath()));
            assertEquals("system \"CHGPF FILE(WCA/IMPF) CCSID(65535)\"", lines.get(i + 2));
            assertTrue(lines.get(i + 3), lines.get(i + 3).matches("system \"CPYFRMIMPF TOFILE\\(WCA/(ORDERS|ORDER00001)\\) .* STRDLM\\('\\\\\"'\\) FLDDLM\\(','\\)\""));
        }
        assertEquals("system \"DLTF (WCA/IMPF) \" ", lines.get(14));

        // No records: no command file, and the NoUpdates message
        File empty = new File(folder.getRoot(), "empty");
        run(empty, "-dbuser", "U", "-dbpwd", "P", "-schemaname", "WCA", "-createonly", "-infile", records().getPath());
        assertFalse(new File(empty, "MassLoaderCommand.sh").exists());
        assertTrue(output, output.contains("No records were written"));
    }
}
