// Stand-in for the IBM Toolbox for Java's CommandCall: the stand-in IBM i accepts every CL
// command it is given and prints it on standard output, so its message list stays empty.
package com.ibm.as400.access;

public class CommandCall
{

    public CommandCall(AS400 theSystem)
    {
    }

    /**
     * Unlike the Toolbox, this never reaches a system and always returns true.
     */
    public boolean run(String theCommand)
    {
        System.out.println("CommandCall: " + theCommand);
        return true;
    }

    public AS400Message[] getMessageList()
    {
        return new AS400Message[0];
    }
}
