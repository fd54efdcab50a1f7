/*
 * Error message printed to standard error as soon as it is constructed. The class and method
 * arguments are accepted but not used in the output.
 */
package com.ibm.wca.MassLoader.Logging;

public class ErrorMessage
    extends LogMessage
{

    public ErrorMessage(Class theClass, String theMethod, String theKey, String theBundleName)
    {
        this(theClass, theMethod, theKey, theBundleName, null);
    }

    public ErrorMessage(Class theClass, String theMethod, String theKey, String theBundleName, Object[] theArguments)
    {
        super(System.err, theKey, theBundleName, theArguments);
    }
}
