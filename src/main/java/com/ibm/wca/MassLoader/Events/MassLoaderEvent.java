/*
 * Base of all mass loader events; EventObject rejects a null source.
 */
package com.ibm.wca.MassLoader.Events;

import java.util.EventObject;

public class MassLoaderEvent
    extends EventObject
{

    public MassLoaderEvent(Object theSource)
    {
        super(theSource);
    }
}
