/*
 * Sent by MassLoad.run once the records file is fully read.
 */
package com.ibm.wca.MassLoader.Events;

public class EndFormatEvent
    extends MassLoaderEvent
{

    public EndFormatEvent(Object theSource)
    {
        super(theSource);
    }
}
