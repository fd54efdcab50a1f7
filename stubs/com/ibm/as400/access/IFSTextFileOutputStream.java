// Stand-in for the IBM Toolbox for Java's IFSTextFileOutputStream: creates a file of this
// machine's file system (the IFS of the IBM i the program runs on) and writes text into it in
// the CCSID given; 13488 is UCS-2, big-endian UTF-16 without a byte-order mark.
package com.ibm.as400.access;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Unlike the Toolbox class, which is an OutputStream, this is a Writer.
 */
public class IFSTextFileOutputStream
    extends OutputStreamWriter
{
    private String thePath;

    public IFSTextFileOutputStream(AS400 theSystem, String thePath, int theCCSID)
        throws AS400SecurityException, IOException
    {
        super(new FileOutputStream(thePath), theCCSID == 13488 ? "UTF-16BE" : "Cp" + theCCSID);
        this.thePath = thePath;
    }

    public String getPath()
    {
        return thePath;
    }
}
