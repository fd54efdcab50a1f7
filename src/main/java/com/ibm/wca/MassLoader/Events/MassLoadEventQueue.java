/*
 * Blocking first-in, first-out hand-off between threads. Put appends and wakes all waiters, get
 * removes the oldest element, and every method holds the queue's lock.
 */
package com.ibm.wca.MassLoader.Events;

import java.util.LinkedList;

/**
 * First in, first out queue of events; get waits until an element is there.
 */
public class MassLoadEventQueue
{
    private LinkedList<QueueElement> theElements = new LinkedList<QueueElement>();

    public synchronized void put(QueueElement theElement)
    {
        theElements.addLast(theElement);
        notifyAll();
    }

    public synchronized QueueElement get()
    {
        // This loops rather than checking once because another waiter woken by the same notifyAll
        // may take the element first. Interrupts are ignored and waiting resumes.
        while (theElements.isEmpty())
        {
            try
            {
                wait();
            }
            catch (InterruptedException e) {}
        }
        return theElements.removeFirst();
    }

    public synchronized int getQueueLength()
    {
        return theElements.size();
    }

    public synchronized void clear()
    {
        theElements.clear();
    }
}
