package com.ibm.wca.MassLoader.Director;

import com.ibm.wca.MassLoader.Events.EndWriteEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEventListener;
import com.ibm.wca.MassLoader.Events.WriterFailEvent;
import com.ibm.wca.MassLoader.MassLoadEnv;

import java.util.ResourceBundle;

/**
 * Directs a mass load run: hands its environment to the writer and hears how the writer ends.
 */
public class MassLoadDirector
    implements MassLoaderEventListener
{
    private MassLoadEnv theEnvironment;
    private volatile boolean theWriterFailed = false;
    private volatile boolean theWriterDone = false;
    private static String thePropertyFileName = "com.ibm.wca.MassLoader.Director.DirectorID";

    public MassLoadDirector(MassLoadEnv theEnvironment)
    {
        this.theEnvironment = theEnvironment;
    }

    public MassLoadEnv getEnvironment()
    {
        return theEnvironment;
    }

    public void event(MassLoaderEvent theEvent)
    {
        if (theEvent instanceof WriterFailEvent)
            theWriterFailed = true;
        else if (theEvent instanceof EndWriteEvent)
            theWriterDone = true;
    }

    // The run failed when the writer failed, or did not end its writing
    public boolean hasFailed()
    {
        return theWriterFailed || !theWriterDone;
    }

    public static String getIDResourceString(String theKey)
    {
        return ResourceBundle.getBundle(thePropertyFileName).getString(theKey);
    }
}
