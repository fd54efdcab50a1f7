// Stand-in for the IBM Toolbox for Java's AS400SecurityException: the IBM i refused access.
package com.ibm.as400.access;

public class AS400SecurityException
    extends Exception
{
}
