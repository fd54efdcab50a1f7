/*
 * Callback that MassLoaderEventHandler invokes on the notifying thread.
 */
package com.ibm.wca.MassLoader.Events;

public interface MassLoaderEventListener
{

    public void event(MassLoaderEvent theEvent);
}
