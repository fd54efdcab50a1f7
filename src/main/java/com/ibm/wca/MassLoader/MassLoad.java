package com.ibm.wca.MassLoader;

import COM.objectspace.jgl.Array;

import com.ibm.wca.MassLoader.Director.MassLoadDirector;
import com.ibm.wca.MassLoader.Events.EndFormatEvent;
import com.ibm.wca.MassLoader.Events.FormattedRecordEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEventHandler;
import com.ibm.wca.MassLoader.Events.TerminateEvent;
import com.ibm.wca.MassLoader.Writer.ISeriesWriter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Starts a mass load run on the iSeries (options: see MassLoadEnv). Each line of the records
 * file is a record: the qualified table name, then pairs of a column list and the record's
 * formatted values for it, separated by tabs.
 */
public class MassLoad
{

    public static void main(String[] args)
    {
        System.exit(run(args));
    }

    // Runs the mass load; returns the exit status, 1 when the run was terminated or failed
    public static int run(String[] args)
    {
        MassLoadEnv theEnvironment = new MassLoadEnv(args);
        MassLoadDirector theDirector = new MassLoadDirector(theEnvironment);
        new ISeriesWriter().setDirector(theDirector);
        if (theEnvironment.getInputFile() == null)
            return 0;
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(theEnvironment.getInputFile()));
            String theLine;
            while ((theLine = in.readLine()) != null)
            {
                String[] fields = theLine.split("\t");
                Array theColumns = new Array();
                Array theValues = new Array();
                for (int i = 1; i < fields.length; i++)
                    (i % 2 == 1 ? theColumns : theValues).add(fields[i]);
                MassLoaderEventHandler.notifyListners(new FormattedRecordEvent(theEnvironment, fields[0], theColumns, theValues));
            }
            in.close();
        }
        catch (IOException e)
        {
            System.err.println(e.toString());
            MassLoaderEventHandler.notifyListners(new TerminateEvent(theEnvironment));
            return 1;
        }
        MassLoaderEventHandler.notifyListners(new EndFormatEvent(theEnvironment));
        return theDirector.hasFailed() ? 1 : 0;
    }
}
