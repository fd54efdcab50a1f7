/*
 * Checks that on an IBM i at level V4R5 each .mld file is converted to code page 1200 before
 * loading, through the CL commands the run sends.
 */
package com.ibm.wca.MassLoader;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class CodePage1200Test
    extends MassLoadTestCase
{

    @Test
    public void convertsEachMldOnV4R5()
        throws Exception
    {
        // Read when the AS400 object is built, so it must be set before run; getVersion then gives
        // 4 and getRelease 5.
        System.setProperty("as400.release", "V4R5");
        File out = new File(folder.getRoot(), "out");
        List<String> commands = run(out, "-dbuser", "U", "-dbpwd", "P", "-infile", records(RECORDS[2]).getPath());

        String mld = new File(out, "WCA.ORDERITEMS_LONG1.mld").getPath();
        assertEquals(0, status);
        assertEquals("CPY OBJ('" + mld + "')  TOOBJ('" + mld + ".1200') TOCODEPAGE(1200)", commands.get(0));
        assertEquals("DEL OBJLNK('" + mld + "') ", commands.get(1));
        assertEquals("CD '/" + out.getPath() + "'", commands.get(2));
        assertEquals("REN OBJ('/" + mld + ".1200') NEWOBJ('WCA.ORDERITEMS_LONG1.mld')", commands.get(3));
    }
}
