/*
 * Once one is received, MassLoadDirector.hasFailed returns true for good.
 */
package com.ibm.wca.MassLoader.Events;

public class WriterFailEvent
    extends MassLoaderEvent
{

    public WriterFailEvent(Object theSource)
    {
        super(theSource);
    }
}
