/*
 * Marks writing ended; until one arrives, MassLoadDirector.hasFailed stays true.
 */
package com.ibm.wca.MassLoader.Events;

public class EndWriteEvent
    extends MassLoaderEvent
{

    public EndWriteEvent(Object theSource)
    {
        super(theSource);
    }
}
