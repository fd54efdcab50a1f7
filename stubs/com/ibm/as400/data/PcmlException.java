// Stand-in for the IBM Toolbox for Java's PcmlException: a program call document or one of
// its names could not be used.
package com.ibm.as400.data;

public class PcmlException
    extends Exception
{

    public PcmlException(String theMessage)
    {
        super(theMessage);
    }
}
