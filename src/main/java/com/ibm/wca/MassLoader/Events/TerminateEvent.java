/*
 * Sent by MassLoad.run when reading the records file throws IOException.
 */
package com.ibm.wca.MassLoader.Events;

public class TerminateEvent
    extends MassLoaderEvent
{

    public TerminateEvent(Object theSource)
    {
        super(theSource);
    }
}
