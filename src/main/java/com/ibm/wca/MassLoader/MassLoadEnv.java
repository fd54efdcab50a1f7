/*
 * Parses command-line options once, in the constructor, into a mass load environment. Its getters
 * then return only the stored values, the fixed marks, one shared DbConnection, or messages
 * formatted from the property bundle.
 */
package com.ibm.wca.MassLoader;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The environment of a mass load run, read from the command line:
 * -dbuser USER -dbpwd PASSWORD [-schemaname SCHEMA] [-method load|update] [-createonly]
 * [-loadonly DIRECTORY] [-infile FILE]
 */
public class MassLoadEnv
{
    private String theUserId = null;
    private String theUserPwd = null;
    private String theSchemaName = null;
    private boolean theLoadFlag = true;
    private boolean theCreateOnlyFlag = false;
    private String theLoadDirectory = null;
    private String theInputFile = null;
    /**
     * Created along with the environment, so every getConnection call returns the same
     * DbConnection.
     */
    private DbConnection theConnection = new DbConnection();
    private static String thePropertyFileName = "com.ibm.wca.MassLoader.MassLoadEnvProperty";

    /**
     * Scans the tokens left to right. -createonly stands alone, and every other token takes the
     * next one as its value. For -dbuser U -createonly -infile F, i visits 0, 2 and 3. A final
     * token with no value is ignored, and an unrecognized option drops its value.
     */
    public MassLoadEnv(String[] args)
    {
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("-createonly"))
                theCreateOnlyFlag = true;
            else if (i + 1 < args.length)
            {
                String value = args[++i];
                // Tests args[i - 1] because i has already moved onto the value. -method selects
                // update only for exactly "update", so "Update" still loads.
                if (args[i - 1].equals("-dbuser"))
                    theUserId = value;
                else if (args[i - 1].equals("-dbpwd"))
                    theUserPwd = value;
                else if (args[i - 1].equals("-schemaname"))
                    theSchemaName = value;
                else if (args[i - 1].equals("-method"))
                    theLoadFlag = !value.equals("update");
                else if (args[i - 1].equals("-loadonly"))
                    theLoadDirectory = value;
                else if (args[i - 1].equals("-infile"))
                    theInputFile = value;
            }
        }
    }

    public String getUserId()
    {
        return theUserId;
    }

    public String getUserPwd()
    {
        return theUserPwd;
    }

    public String getSchemaName()
    {
        return theSchemaName;
    }

    public boolean getLoadFlag()
    {
        return theLoadFlag;
    }

    public boolean getCreateOnlyFlag()
    {
        return theCreateOnlyFlag;
    }

    /**
     * Load-only mode is on exactly when -loadonly supplied a directory.
     */
    public boolean getLoadOnlyFlag()
    {
        return theLoadDirectory != null;
    }

    public String getLoadDirectory()
    {
        return theLoadDirectory;
    }

    public String getInputFile()
    {
        return theInputFile;
    }

    public int getHighMark()
    {
        return 1000;
    }

    public int getLowMark()
    {
        return 500;
    }

    public DbConnection getConnection()
    {
        return theConnection;
    }

    public String getMessage(String theKey, Object[] theArguments)
    {
        return MessageFormat.format(ResourceBundle.getBundle(thePropertyFileName).getString(theKey), theArguments);
    }

    // Replaces the first occurrence of theOld in theSource by theNew
    public static String replaceSubstring(String theSource, String theOld, String theNew)
    {
        // Only the first match is replaced: replaceSubstring("a-b-c", "-", "+") gives "a+b-c".
        // With no match, theSource is returned itself.
        int index = theSource.indexOf(theOld);
        if (index < 0)
            return theSource;
        return new StringBuffer()
               .append(theSource.substring(0, index)).append(theNew).append(theSource.substring(index + theOld.length()))
               .toString();
    }
}
