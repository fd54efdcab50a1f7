/*
 * Checks that a records file that cannot be opened ends the run with status 1, no CL command and
 * no live WriteWorker thread.
 */
package com.ibm.wca.MassLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class TerminateTest
    extends MassLoadTestCase
{

    @Test
    public void unreadableRecordsStopTheWriter()
        throws Exception
    {
        File out = new File(folder.getRoot(), "out");
        // The out folder is never created, so FileReader throws and run sends the TerminateEvent.
        assertTrue(run(out, "-dbuser", "U", "-dbpwd", "P", "-infile", new File(out, "missing.txt").getPath()).isEmpty());

        assertEquals(1, status);
        for (Thread thread : Thread.getAllStackTraces().keySet())
            assertTrue(thread.getClass().getName(), !thread.getClass().getName().endsWith("$WriteWorker") || !thread.isAlive());
    }
}
