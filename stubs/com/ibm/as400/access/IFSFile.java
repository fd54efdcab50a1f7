// Stand-in for the IBM Toolbox for Java's IFSFile: the program runs on the IBM i itself, so
// the integrated file system is this machine's file system.
package com.ibm.as400.access;

import java.io.File;

/**
 * Unlike the Toolbox IFSFile, this is a java.io.File.
 */
public class IFSFile
    extends File
{

    public IFSFile(AS400 theSystem, String thePath)
    {
        super(thePath);
    }
}
