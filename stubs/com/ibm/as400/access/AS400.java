// Stand-in for the IBM Toolbox for Java's AS400 (the maker's own package, not fetched): the
// IBM i system the program runs on. It reports V5R4 unless the system property as400.release
// names another level, such as V4R5.
package com.ibm.as400.access;

public class AS400
{
    private String theUserId;
    private String theLevel = System.getProperty("as400.release", "V5R4");

    public AS400(String theSystemName, String theUserId, String thePassword)
    {
        this.theUserId = theUserId;
    }

    public String getUserId()
    {
        return theUserId;
    }

    public int getVersion()
    {
        return Integer.parseInt(theLevel.substring(1, theLevel.indexOf('R')));
    }

    public int getRelease()
    {
        return Integer.parseInt(theLevel.substring(theLevel.indexOf('R') + 1));
    }
}
