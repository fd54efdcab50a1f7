package com.ibm.wca.MassLoader.Events;

/**
 * An element of a MassLoadEventQueue; one without an event marks the end of the queue.
 */
public class QueueElement
{
    private MassLoaderEvent theValue;

    public QueueElement(MassLoaderEvent theValue)
    {
        this.theValue = theValue;
    }

    public MassLoaderEvent getValue()
    {
        return theValue;
    }

    public boolean isEndQueue()
    {
        return theValue == null;
    }
}
