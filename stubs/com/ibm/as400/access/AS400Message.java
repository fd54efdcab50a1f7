// Stand-in for the IBM Toolbox for Java's AS400Message: a message of the IBM i system. The
// stand-in system sends none.
package com.ibm.as400.access;

public class AS400Message
{
    private String theID;
    private String theText;

    public String getID()
    {
        return theID;
    }

    public String getText()
    {
        return theText;
    }
}
