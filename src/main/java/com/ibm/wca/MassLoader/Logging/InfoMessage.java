/*
 * Info message printed to standard output as soon as it is constructed. The class and method
 * arguments are accepted but not used in the output.
 */
package com.ibm.wca.MassLoader.Logging;

public class InfoMessage
    extends LogMessage
{

    public InfoMessage(Class theClass, String theMethod, String theKey, String theBundleName)
    {
        this(theClass, theMethod, theKey, theBundleName, null);
    }

    public InfoMessage(Class theClass, String theMethod, String theKey, String theBundleName, Object[] theArguments)
    {
        super(System.out, theKey, theBundleName, theArguments);
    }
}
