package com.ibm.wca.MassLoader.Writer;

import com.ibm.wca.MassLoader.Director.MassLoadDirector;
import com.ibm.wca.MassLoader.Events.MassLoaderEventHandler;
import com.ibm.wca.MassLoader.Events.MassLoaderEventListener;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Base of the writers: registers the writer for the events it is interested in, and its
 * director for the events it generates.
 */
public abstract class Writer
    implements MassLoaderEventListener
{
    private volatile MassLoadDirector theDirector = null;
    private Vector<Class> theGeneratedEvents = new Vector<Class>();

    protected void addGeneratedEvent(Class theEventClass)
    {
        theGeneratedEvents.addElement(theEventClass);
    }

    protected void addInterestedEvent(Class theEventClass)
    {
        MassLoaderEventHandler.addListener(theEventClass, this);
    }

    // Waits until a director is set: the write workers ask for it as soon as they start
    public MassLoadDirector getDirector()
    {
        while (theDirector == null)
        {
            try {
                Thread.sleep(100);
            } catch (Exception e) {}
        }
        return theDirector;
    }

    public void setDirector(MassLoadDirector theDirector)
    {
        for (Enumeration<Class> elements = theGeneratedEvents.elements(); elements.hasMoreElements(); )
            MassLoaderEventHandler.addListener(elements.nextElement(), theDirector);
        this.theDirector = theDirector;
    }
}
