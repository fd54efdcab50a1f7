package com.ibm.wca.MassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the mass load as its start does, in this test class's own JVM, and reads what it
 * leaves: the CL commands the stand-in system received and the files it wrote.
 */
public abstract class MassLoadTestCase
{
    // Two tables, one named with more than 10 characters, and two column lists for ORDERS
    protected static final String[] RECORDS = {
        "WCA.ORDERS\tORDERS_ID,TOTAL\t1,9.99\tORDERS_ID,STATUS\t1,\"N\"",
        "WCA.ORDERS\tORDERS_ID,TOTAL\t2,5.00\tORDERS_ID,STATUS\t2,\"P\"",
        "WCA.ORDERITEMS_LONG\tITEM_ID,NAME\t7,\"Widget\""};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected int status;
    protected String output;

    /**
     * Writes each argument as one line of a new temporary file; no arguments give an empty file.
     */
    protected File records(String... lines)
        throws Exception
    {
        File file = folder.newFile();
        Files.write(file.toPath(), Arrays.asList(lines));
        return file;
    }

    // Runs the start with its output folder out; returns the commands the system received
    protected List<String> run(File out, String... args)
    {
        System.setProperty("com.ibm.wca.MassLoader.MassLoadOutputFilesDir", out.getPath());
        PrintStream stdout = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The CommandCall stub prints every command on standard output, so capturing it yields the
        // commands; autoflush keeps the buffer current.
        System.setOut(new PrintStream(buffer, true));
        try
        {
            status = MassLoad.run(args);
        }
        finally
        {
            // Restored even if run throws, so later output reaches the console again.
            System.setOut(stdout);
        }
        output = buffer.toString();
        List<String> commands = new ArrayList<String>();
        // \R matches any line break, CRLF included.
        for (String line : output.split("\\R"))
            if (line.startsWith("CommandCall: "))
                commands.add(line.substring(13));
        return commands;
    }

    protected static String mld(File out, String name)
        throws Exception
    {
        // The .mld files are written in CCSID 13488, which the stub writes as UTF-16BE.
        return new String(Files.readAllBytes(new File(out, name).toPath()), StandardCharsets.UTF_16BE);
    }
}
