package com.ibm.wca.MassLoader;

/**
 * The iSeries database: loads and updates tables natively with CPYFRMIMPF from the member of
 * the table in the import file IMPF. Arguments: schema, column delimiter, character delimiter,
 * table (short) name, column list.
 */
public class DbConnection
{

    public boolean hasNativeLoad()
    {
        return true;
    }

    public boolean hasNativeUpdate()
    {
        return true;
    }

    public String formatLoadCommand(String[] theArgs)
    {
        return formatCommand(theArgs, "*ADD");
    }

    public String formatUpdateCommand(String[] theArgs)
    {
        return formatCommand(theArgs, "*UPDADD");
    }

    private String formatCommand(String[] theArgs, String theMemberOption)
    {
        return new StringBuffer()
               .append("CPYFRMIMPF TOFILE(").append(theArgs[0]).append("/").append(theArgs[3])
               .append(") FROMFILE(").append(theArgs[0]).append("/IMPF ").append(theArgs[3])
               .append(") MBROPT(").append(theMemberOption)
               .append(") STRDLM('").append(theArgs[2])
               .append("') FLDDLM('").append(theArgs[1]).append("')")
               .toString();
    }
}
