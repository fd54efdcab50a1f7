package com.ibm.wca.MassLoader.Events;

import COM.objectspace.jgl.Array;

/**
 * One formatted record of a table (SCHEMA.TABLE): for each column list, the record's line
 * for the .mld file of that list, at the same index.
 */
public class FormattedRecordEvent
    extends MassLoaderEvent
{
    private String theTableName;
    private Array theFormattedColumns;
    private Array theFormattedValues;

    public FormattedRecordEvent(Object theSource, String theTableName, Array theFormattedColumns, Array theFormattedValues)
    {
        super(theSource);
        this.theTableName = theTableName;
        this.theFormattedColumns = theFormattedColumns;
        this.theFormattedValues = theFormattedValues;
    }

    public String getTableName()
    {
        return theTableName;
    }

    public Array getFormattedColumns()
    {
        return theFormattedColumns;
    }

    public Array getFormattedValues()
    {
        return theFormattedValues;
    }
}
