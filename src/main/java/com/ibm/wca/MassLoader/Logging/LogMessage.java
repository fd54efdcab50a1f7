package com.ibm.wca.MassLoader.Logging;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A message of the mass loader: creating one logs the text of its key in the bundle given,
 * formatted with its arguments, on the stream given (none when the stream is null).
 */
public class LogMessage
{

    protected LogMessage(PrintStream theStream, String theKey, String theBundleName, Object[] theArguments)
    {
        if (theStream != null)
            theStream.println(MessageFormat.format(ResourceBundle.getBundle(theBundleName).getString(theKey), theArguments));
    }
}
