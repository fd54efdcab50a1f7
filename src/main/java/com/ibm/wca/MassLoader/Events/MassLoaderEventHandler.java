/*
 * Static registry that delivers each event synchronously, in registration order, to the listeners
 * stored under the event's class. A listener's exception stops delivery to the listeners after it.
 */
package com.ibm.wca.MassLoader.Events;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Hands each event at once, on the calling thread, to the listeners registered for its class.
 */
public class MassLoaderEventHandler
{
    private static Hashtable<Class, Vector<MassLoaderEventListener>> theListeners = new Hashtable<Class, Vector<MassLoaderEventListener>>();

    public static synchronized void addListener(Class theEventClass, MassLoaderEventListener theListener)
    {
        Vector<MassLoaderEventListener> listeners = theListeners.get(theEventClass);
        if (listeners == null)
        {
            listeners = new Vector<MassLoaderEventListener>();
            theListeners.put(theEventClass, listeners);
        }
        // Duplicates are not filtered, so a listener added twice for one class receives each event
        // twice.
        listeners.addElement(theListener);
    }

    public static void notifyListners(MassLoaderEvent theEvent)
    {
        // The lookup uses the exact runtime class, so a listener registered for MassLoaderEvent
        // hears none of its subclasses. An event class nobody registered for is skipped silently.
        Vector<MassLoaderEventListener> listeners = theListeners.get(theEvent.getClass());
        if (listeners != null)
            for (Enumeration<MassLoaderEventListener> elements = listeners.elements(); elements.hasMoreElements(); )
                elements.nextElement().event(theEvent);
    }
}
