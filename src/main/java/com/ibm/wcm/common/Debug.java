/*
 * Prints text only when system property Debug equals "true".
 */
package com.ibm.wcm.common;

public class Debug
{

    public static void print(String theText)
    {
        if ("true".equals(System.getProperty("Debug")))
            System.out.println(theText);
    }
}
