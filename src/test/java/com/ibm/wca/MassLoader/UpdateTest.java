/*
 * Checks that -method update loads with MBROPT(*UPDADD), the member option of
 * DbConnection.formatUpdateCommand, instead of *ADD.
 */
package com.ibm.wca.MassLoader;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class UpdateTest
    extends MassLoadTestCase
{

    @Test
    public void updatesWithUpdAdd()
        throws Exception
    {
        List<String> commands = run(folder.getRoot(), "-dbuser", "U", "-dbpwd", "P", "-schemaname", "WCA", "-method", "update", "-infile", records(RECORDS[2]).getPath());

        assertEquals(0, status);
        // Index 5 is the CPYFRMIMPF line of the one .mld file, after DLTF, CRTSRCPF, CHGPF,
        // CPYFRMSTMF and CHGPF.
        assertEquals("CPYFRMIMPF TOFILE(WCA/ORDER00001) FROMFILE(WCA/IMPF ORDER00001) MBROPT(*UPDADD) STRDLM('\"') FLDDLM(',')", commands.get(5));
    }
}
