// Stand-in for the IBM Toolbox for Java's AS400Message: a message of the IBM i system.
package com.ibm.as400.access;

public class AS400Message
{
    private String theID;
    private String theText;

    public AS400Message(String theID, String theText)
    {
        this.theID = theID;
        this.theText = theText;
    }

    public String getID()
    {
        return theID;
    }

    public String getText()
    {
        return theText;
    }
}
