/*
 * Checks -loadonly: it reuses the command file that a -createonly run left in a folder, rewrites
 * it in the output folder for the schema given now and runs it once through STRQSH, and it stops
 * with a message when the folder has no command file or no .mld files.
 */
package com.ibm.wca.MassLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;

public class LoadOnlyTest
    extends MassLoadTestCase
{

    @Test
    public void runsTheEarlierCommandFileUnderTheNewSchema()
        throws Exception
    {
        File created = new File(folder.getRoot(), "created");
        run(created, "-dbuser", "U", "-dbpwd", "P", "-schemaname", "WCA", "-createonly", "-infile", records(RECORDS[2]).getPath());
        File out = new File(folder.getRoot(), "out");
        // The folder path follows -loadonly; NEWLIB replaces WCA, the schema the command file was
        // made for.
        List<String> commands = run(out, "-dbuser", "U", "-dbpwd", "P", "-schemaname", "NEWLIB", "-loadonly", created.getPath());

        String cmdFile = new File(out, "MassLoaderCommand.sh").getPath();
        assertEquals(0, status);
        // STRQSH appends both the standard output and the error output of the script to
        // MassLoaderCommand.log in the output folder.
        assertEquals("STRQSH CMD('" + cmdFile + " >> " + out.getPath() + File.separator + "MassLoaderCommand.log  2<&1')", commands.get(0));
        List<String> lines = Files.readAllLines(new File(cmdFile).toPath());
        // One .mld file, so seven lines: two setup lines, four for ORDER00001 and the closing
        // DLTF.
        assertEquals("system \"DLTF FILE(NEWLIB/IMPF)\"", lines.get(0));
        assertEquals("system \"CRTSRCPF FILE(NEWLIB/IMPF) RCDLEN(10000) MBR(*FILE)\"", lines.get(1));
        assertEquals("system \"CHGPF FILE(NEWLIB/IMPF) CCSID(937)\"", lines.get(2));
        assertTrue(lines.get(3), lines.get(3).contains("TOMBR('/qsys.lib/NEWLIB.lib/impf.file/ORDER00001.mbr')"));
        assertEquals("system \"CHGPF FILE(NEWLIB/IMPF) CCSID(65535)\"", lines.get(4));
        assertTrue(lines.get(5), lines.get(5).startsWith("system \"CPYFRMIMPF TOFILE(NEWLIB/ORDER00001) FROMFILE(NEWLIB/IMPF ORDER00001) "));
        assertEquals("system \"DLTF FILE(NEWLIB/IMPF)\"", lines.get(6));
        assertFalse(lines.toString(), lines.toString().contains("WCA/") || lines.toString().contains("WCA.lib"));

        // A folder without the command file, then one with it but without .mld files
        File empty = folder.newFolder();
        // Both failed runs send no command; the same out folder is reused, and only the message
        // tells the two cases apart.
        assertTrue(run(out, "-dbuser", "U", "-dbpwd", "P", "-loadonly", empty.getPath()).isEmpty());
        assertTrue(output, output.contains("The command file MassLoaderCommand.sh does not exist in " + empty.getPath()));
        Files.copy(new File(created, "MassLoaderCommand.sh").toPath(), new File(empty, "MassLoaderCommand.sh").toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertTrue(run(out, "-dbuser", "U", "-dbpwd", "P", "-loadonly", empty.getPath()).isEmpty());
        assertTrue(output, output.contains("There are no .mld files in " + empty.getPath()));
    }
}
