/*
 * Prints to standard output only when system property Debug is exactly "true".
 */
package com.ibm.wca.MassLoader.Logging;

public class TraceMessage
    extends LogMessage
{

    public TraceMessage(Class theClass, String theMethod, String theKey, String theBundleName, Object[] theArguments)
    {
        super("true".equals(System.getProperty("Debug")) ? System.out : null, theKey, theBundleName, theArguments);
    }
}
