/*
 * Takes formatted records from the mass-load event pipeline and writes each table's values into
 * .mld stream files on the host's integrated file system. It then loads those files into database
 * tables through host commands. FormattedRecordEvents go onto an internal queue with high/low-mark
 * throttling. One WriteWorker thread opens the host connection, drains the queue and asks the
 * writer for a stream per table and column list, which TableInfo creates lazily. When formatting
 * ends, end-of-queue markers stop the worker, the streams are closed, and loadTables either runs
 * each table's commands through CommandCall or, in create-only mode, appends them to a shell
 * command file. In load-only mode, an existing command file is instead rewritten for the
 * configured schema and run through the host shell.
 */
package com.ibm.wca.MassLoader.Writer;

import COM.objectspace.jgl.Array;
import COM.objectspace.jgl.HashMap;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSTextFileOutputStream;
import com.ibm.as400.data.PcmlException;
import com.ibm.wca.MassLoader.DbConnection;
import com.ibm.wca.MassLoader.Director.MassLoadDirector;
import com.ibm.wca.MassLoader.Events.EndFormatEvent;
import com.ibm.wca.MassLoader.Events.EndWriteEvent;
import com.ibm.wca.MassLoader.Events.FormattedRecordEvent;
import com.ibm.wca.MassLoader.Events.MassLoadEventQueue;
import com.ibm.wca.MassLoader.Events.MassLoaderEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEventHandler;
import com.ibm.wca.MassLoader.Events.QueueElement;
import com.ibm.wca.MassLoader.Events.TerminateEvent;
import com.ibm.wca.MassLoader.Events.WriterFailEvent;
import com.ibm.wca.MassLoader.Logging.ErrorMessage;
import com.ibm.wca.MassLoader.Logging.InfoMessage;
import com.ibm.wca.MassLoader.Logging.TraceMessage;
import com.ibm.wca.MassLoader.MassLoadEnv;
import com.ibm.wcm.common.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Writer subclass whose state is shared between the thread calling event() and the worker thread.
 * The worker's run() assigns the connection fields as400 and cmd, and every host operation below
 * uses them.
 */
public class ISeriesWriter
    extends Writer
{

    /**
     * Cached in setDirector; supplies the high/low marks, the flags and the schema name.
     */
    private MassLoadEnv theEnvironment;
    /**
     * Carries events from event() to the worker threads. An element built with a null value acts
     * as the end-of-queue marker that ends a worker's loop.
     */
    private MassLoadEventQueue theWriterEventQ = null;
    /**
     * Set on the first EndFormatEvent, so a repeated EndFormatEvent neither enqueues markers nor
     * loads tables again.
     */
    private boolean theEndFormatEvent = false;
    /**
     * Once set, event() ignores every later event. A failure inside loadTables also sets it, and
     * loadTables then skips loading unless create-only mode is on.
     */
    private boolean theInTerminateFlag = false;

    /**
     * Table names in first-seen order, so loadTables loads tables and emits their commands in the
     * order their records arrived; holds the same keys as theTableInformationMap.
     */
    private Array theTableInfoOrderedArray = new Array();
    /**
     * Maps each table name to its TableInfo; filled lazily by getTableInfo.
     */
    private HashMap theTableInformationMap = new HashMap();

    /**
     * The environment's database connection, used to format the native load or update command for
     * each table.
     */
    private DbConnection theConnection = null;
    /**
     * Set only by initializeLoadCommand in create-only mode or by validateLoadCmdAndMlds in
     * load-only mode, where commands are written to a shell file instead of run; null otherwise,
     * which loadTables reports as NoUpdates.
     */
    private FileWriter theCommandFileWriter = null;
    /**
     * Both delimiters are read from resource strings in setDirector and passed as arguments to the
     * connection's command formatters.
     */
    private String theColumnDelimiter = null;
    private String theCharacterDelimiter = null;

    /**
     * Started threads, joined when formatting ends or on termination, then cleared after a normal
     * end.
     */
    private Array theWorkers = new Array();
    /**
     * Fixed at one. Every loop that posts end markers or joins threads uses this count, so each
     * worker receives exactly one marker.
     */
    private static final int theNumberOfWorkers = 1;

    /**
     * Name looked for, ignoring case, in the load directory, and the name of the generated file in
     * the output directory.
     */
    private static String CMDFILE = "MassLoaderCommand.sh";
    private static String LOGFILE = "MassLoaderCommand.log";
    private static String MLD = ".mld";
    private static String CMD = ".sh";
    private static String LOG = ".log";
    /**
     * Taken from the local JVM, yet also used to build paths and lines for files on the host.
     */
    private static String FILESEP = System.getProperty("file.separator");
    private static String LINESEP = System.getProperty("line.separator");
    /**
     * Resource bundle name passed to every Info, Trace and Error message.
     */
    private static String thePropertyFileName = "com.ibm.wca.MassLoader.Writer.WriterProperty";
    /**
     * Host connection and command runner. They are set by WriteWorker.run() in normal mode, and by
     * validateLoadCmdAndMlds and invokeLoadCmdOnly in load-only mode.
     */
    private AS400 as400 = null;
    private CommandCall cmd = null;
    /**
     * Command file executed in load-only mode; validateLoadCmdAndMlds leaves it pointing at the
     * rewritten copy in the output directory.
     */
    protected String fullCMDFileName;

    /**
     * Creates the queue before starting the workers, because each worker pulls from it as soon as
     * its connection step is done. The workers start here, before setDirector runs.
     */
    public ISeriesWriter()
    {
        theWriterEventQ = new MassLoadEventQueue();
        addGeneratedEvents();
        addInterestedEvents();
		int numberOfWorkers = getNumberOfWorkers();
        for (int i = 0; i < numberOfWorkers; i++)
        {
            Thread t = new WriteWorker(this);
            t.start();
            theWorkers.add(t);
        }
    }

    /**
     * Registers the events this writer may publish: EndWriteEvent when writing is over and
     * WriterFailEvent on errors.
     */
    protected void addGeneratedEvents()
    {
        addGeneratedEvent(EndWriteEvent.class);
        addGeneratedEvent(WriterFailEvent.class);
    }

    /**
     * Subscribes to exactly the three event types that event() handles.
     */
    protected void addInterestedEvents()
    {
        addInterestedEvent(FormattedRecordEvent.class);
        addInterestedEvent(EndFormatEvent.class);
        addInterestedEvent(TerminateEvent.class);
    }

    /**
     * Appends one command followed by the local line separator. It requires a writer set earlier
     * through setCommandFileWriter, so it is used only in the create-only and load-only flows.
     */
    protected void addLoadCommand(String theCommand)
        throws Exception
    {
        OutputStreamWriter commandWriter = getCommandFileWriter();
        commandWriter.write(theCommand, 0, theCommand.length());
        commandWriter.write(LINESEP, 0, LINESEP.length());
    }

    /**
     * Closes every table's streams. An exception from any table ends the loop and is only printed,
     * so callers always carry on afterwards.
     */
    protected synchronized void closeOutputWriters()
    {
        try
        {
            // Close all of the written output writers
            for (Enumeration elements = theTableInformationMap.elements(); elements.hasMoreElements(); )
               ((TableInfo) elements.nextElement()).closeOutputWriters();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Dispatches on event type and does nothing once terminating. Record events are queued;
     * EndFormatEvent drains the workers, closes the streams and runs the load; TerminateEvent
     * drops queued work and stops the workers with bounded waits.
     */
    public void event(MassLoaderEvent theEvent)
    { 
        if (!theInTerminateFlag) {
            if (theEvent instanceof FormattedRecordEvent) {
                QueueElement theElement = new QueueElement(theEvent);
                // Backpressure. Once the queue reaches the high mark, the calling thread sleeps in
                // 500 ms steps until workers drain the queue to the low mark. With high 1000 and
                // low 200, the record arriving at length 1000 waits until the length is 200 or
                // less, then goes in.
                if (theWriterEventQ.getQueueLength() >= theEnvironment.getHighMark()) {
                    while (theWriterEventQ.getQueueLength() > theEnvironment.getLowMark()) {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {}
                    }
                }
                theWriterEventQ.put(theElement);
            } else if (theEvent instanceof EndFormatEvent) {
                if (theEndFormatEvent == false) {
                    theEndFormatEvent = true;

                    // Queue up n elements, where n = number of workers,
                    // in order to give each worker thread one Queue Element
                    // that makes it reach an end of queue state.
                    QueueElement lastElem = new QueueElement(null);
                    // The same marker element is put once per worker, since only its null value
                    // matters.
                    int limit = getNumberOfWorkers();
                    for (int i = 0; i < limit; i++) {
                        theWriterEventQ.put(lastElem);
                    }

                    // wait for all of the worker threads to completely finalize their work
                    Enumeration elements = theWorkers.elements();
                    // The enumeration is created before the retry loop, so a retry after
                    // InterruptedException continues with the next thread in the list.
                    boolean keepTrying = true;
                    do {
                        try {
                            for (; elements.hasMoreElements(); )
                                ((Thread) elements.nextElement()).join();
                            // if we get here, then all of the joins were successful and no interruptions have occurred
                            // otherwise, an InterruptedException was thrown
                            keepTrying = false;

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (keepTrying);

                    // All workers are finished, so the output writers can be closed
                    closeOutputWriters();
                    // Since we are done with these items. Clear out the Threads
                    theWorkers.clear();

                    // loadTables reports its own failure with WriterFailEvent. EndWriteEvent is
                    // sent to all listeners afterwards whether or not it succeeded.
                    boolean ok = loadTables();
                    MassLoaderEventHandler.notifyListners(new EndWriteEvent(this));
                    // The IMPF work file in the library named by the user ID is deleted only after
                    // a successful load. Any error from this cleanup is ignored.
                    if (ok) {
                        try
                        {
                            // delete IMPF file
                            String userId = getDirector().getEnvironment().getUserId();
                            CommandCall command = new CommandCall(getAS400());
                            String cmdString = new StringBuffer()
                                               .append("DLTF FILE(").append(userId).append("/IMPF)")
                                               .toString();
                            command.run(cmdString);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }

            } else if (theEvent instanceof TerminateEvent) {
                // Set first, so any events arriving during shutdown are ignored.
                theInTerminateFlag = true;
                // Pending records are discarded before the markers go in, so workers stop after at
                // most the record they are currently handling.
                theWriterEventQ.clear();

                QueueElement lastElem = new QueueElement(null);
                int limit = getNumberOfWorkers();
                for (int i = 0; i < limit; i++) {
                    theWriterEventQ.put(lastElem);
                }

                // wait for all of the worker threads to completely finalize their work

                Enumeration elements = theWorkers.elements();
                boolean keepTrying = true;
                do {
                    try {
                        // Each join waits at most 30000 ms per thread, so termination continues
                        // even if a worker has not finished.
                        for (; elements.hasMoreElements(); )
                            ((Thread) elements.nextElement()).join(30000);
                        //Note: the above method will return even if the task hasn't finished
                        //as long as the specified time has elapsed.
                        keepTrying = false;
                        // if we get here, then all of the joins were successful and no interruptions have occurred
                        // otherwise, an InterruptedException was thrown
                    } catch (InterruptedException e) {}
                } while (keepTrying);

                // The workers are finished, so the output writers can be closed
                closeOutputWriters();

                // The termination path notifies only the director directly, unlike the normal end
                // path, and never runs loadTables.
                getDirector().event(new EndWriteEvent(this));
            }
        }
    }

    private AS400 getAS400()
    {
        return as400;
    }

    private String getCharacterDelimiter()
    {
        return theCharacterDelimiter;
    }

    private String getColumnDelimiter()
    {
        return theColumnDelimiter;
    }

    protected FileWriter getCommandFileWriter()
    {
        return theCommandFileWriter;
    }

    private DbConnection getConnection()
    {
        return theConnection;
    }

    /**
     * Called by workers in their loop; synchronized so that only one worker pulls at a time when
     * there are several.
     */
    protected synchronized QueueElement getEventFromQ()
    {
        return theWriterEventQ.get();
    }

    public String getFullCMDFileName()
    {
        return fullCMDFileName;
    }

    /**
     * Always the constant theNumberOfWorkers.
     */
    private static final int getNumberOfWorkers()
    {
        return theNumberOfWorkers;
    }

    /**
     * Reads the output directory from the system property
     * com.ibm.wca.MassLoader.MassLoadOutputFilesDir, defaulting to "."; the catch turns a refused
     * property read into that same default.
     */
    protected synchronized String getOutputDirectory()
        throws Exception
    {
        String outputDir;
        try
        {
            outputDir = System.getProperty("com.ibm.wca.MassLoader.MassLoadOutputFilesDir", ".");
        }

        catch (Exception e) {
            outputDir = ".";

        }

        return outputDir;
    }

    /**
     * Synchronized so that a new stream for a table and column list is created only once, even
     * with several workers; delegates to getTableInfo and then TableInfo.getOutputWriter.
     */
    protected synchronized IFSTextFileOutputStream getOutputWriter(String theTableName, String id)
        throws Exception
    {
        IFSTextFileOutputStream writer = getTableInfo(theTableName).getOutputWriter(id);
        return writer;
    }

    /**
     * Creates and registers a TableInfo on the first lookup of a name and records the name in
     * theTableInfoOrderedArray. find(...).atEnd() is the JGL test for an absent key.
     */
    protected synchronized TableInfo getTableInfo(String theTableName)
    {
        if (theTableInformationMap.find(theTableName).atEnd())
        {
            theTableInfoOrderedArray.add(theTableName);
            TableInfo theTableInfo = new TableInfo(theTableName);
            theTableInformationMap.put(theTableName, theTableInfo);
        }
        return (TableInfo) theTableInformationMap.get(theTableName);
    }

    /**
     * Prepares the host work file IMPF in the target library (the schema name, or the user ID when
     * there is none) before any table is loaded. In normal mode it deletes and recreates the file
     * directly through cmd. In create-only mode it opens the local command file and writes the
     * same two commands wrapped in system "..." for a shell to run later.
     */
    protected void initializeLoadCommand()
        throws Exception
    {
        getDirector().getEnvironment().getLoadFlag();
        getConnection().hasNativeLoad();
        getConnection().hasNativeUpdate();
        String outputDirectory = getOutputDirectory();
        String sch = getDirector().getEnvironment().getSchemaName();

        if (sch == null)
        {
            sch = getDirector().getEnvironment().getUserId();
        }

        if (!theEnvironment.getCreateOnlyFlag())
        {
            String cmdString = new StringBuffer()
                               .append("DLTF FILE(").append(sch).append("/IMPF)")
                               .toString();
            // The DLTF result is not checked, so a work file that does not exist yet does not stop
            // the run; a failed CRTSRCPF throws.
            boolean retCode = cmd.run(cmdString);
            cmdString = new StringBuffer()
                        .append("CRTSRCPF FILE(").append(sch).append("/IMPF) RCDLEN(10000) MBR(*FILE)")
                        .toString();
            retCode = cmd.run(cmdString);
            if (!retCode)
            {
                throw new Exception("Cannot create source physical file.");
            }
        }
        else
        {
            String theCMDFileName = new StringBuffer()
                                    .append(outputDirectory).append(FILESEP).append(CMDFILE)
                                    .toString();
            // When the command file is absent locally, it and its directory are created through
            // the host's IFS API. FileWriter then opens it and truncates any earlier content.
            File outfile = new File(theCMDFileName);
            if (!outfile.exists())
            {
                IFSFile ifsFile = new IFSFile(as400, outputDirectory);
                ifsFile.mkdirs();
                ifsFile = new IFSFile(as400, theCMDFileName);
                ifsFile.createNewFile();
            }
            new InfoMessage(getClass(), "initializeLoadCommand", "LoadCommandInfo", thePropertyFileName, new Object[] {theCMDFileName});
            setCommandFileWriter(new FileWriter(outfile));
            String cmdString = new StringBuffer()
                               .append("system \"DLTF FILE(").append(sch).append("/IMPF)\"")
                               .toString();
            addLoadCommand(cmdString);
            cmdString = new StringBuffer()
                        .append("system \"CRTSRCPF FILE(").append(sch).append("/IMPF) RCDLEN(10000) MBR(*FILE)\"")
                        .toString();
            addLoadCommand(cmdString);
        }
    }

    /**
     * Runs the command file prepared by validateLoadCmdAndMlds in the host shell with STRQSH,
     * appending stdout and stderr to MassLoaderCommand.log in the output directory. It requires
     * as400 to be connected already and creates the CommandCall used here.
     */
    protected void invokeLoadCmdOnly()
        throws Exception
    {
        Debug.print("Inside invokeLoadCmdOnly");
        try
        {
            // The looked-up name is discarded; the call's effect is that an unresolvable local
            // host fails here with UnknownHostException, before any command is built.
            InetAddress.getLocalHost().getHostName();
            cmd = new CommandCall(as400);
            Debug.print("CommandCall created");
        }
        catch (UnknownHostException e)
        {
            Debug.print(e.toString());
            e.printStackTrace();
            throw e;
        }

        String outDir;
        try
        {
            outDir = System.getProperty("com.ibm.wca.MassLoader.MassLoadOutputFilesDir", ".");
        }

        catch (Exception e) {
            outDir = ".";

        }

        // The same STRQSH string is built three times: traced, logged as info, then run. A change
        // to one must be made to all three. With fullCMDFileName /out/MassLoaderCommand.sh and
        // output directory /out, it is STRQSH CMD('/out/MassLoaderCommand.sh >>
        // /out/MassLoaderCommand.log  2<&1').
        new TraceMessage(getClass(), "invokeLoadCmdOnly", "LoadCommandInfo", thePropertyFileName, new Object[] {
                         new StringBuffer()
                         .append("STRQSH CMD('")
                         .append(fullCMDFileName)
                         .append(" >> ")
                         .append(outDir)
                         .append(FILESEP)
                         .append("MassLoaderCommand.log ")
                         .append(" 2<&1')")
                         .toString()
                         });
        new InfoMessage(getClass(), "invokeLoadCmdOnly", "LoadCommandInfo", thePropertyFileName, new Object[] {
                        new StringBuffer()
                        .append("STRQSH CMD('")
                        .append(fullCMDFileName)
                        .append(" >> ")
                        .append(outDir)
                        .append(FILESEP)
                        .append("MassLoaderCommand.log ")
                        .append(" 2<&1')")
                        .toString()

                        });
        // On failure, the first host message is printed and the loop throws on its first pass;
        // with an empty message list, nothing is thrown.
        if (!cmd.run(new StringBuffer()
                     .append("STRQSH CMD('")
                     .append(fullCMDFileName)
                     .append(" >> ")
                     .append(outDir)
                     .append(FILESEP)
                     .append("MassLoaderCommand.log ")
                     .append(" 2<&1')")
                     .toString()))
        {
            System.out.println("Error");
            AS400Message[] messageList = cmd.getMessageList();
            for (int i = 0; i < messageList.length; i++)
            {
                System.out.print(messageList[i].getID());
                System.out.print(": ");
                System.out.println(messageList[i].getText());
                throw new Exception("Problem Running QSH Command");
            }
        }
        else
        {
            new InfoMessage(getClass(), "invokeLoadCmdOnly", "LoadCompleteInfo", thePropertyFileName);
        }
    }

    /**
     * Loads every table in first-seen order, initializing IMPF once and only when at least one
     * table exists. Nothing is loaded after termination unless create-only mode is on. Any
     * exception sets the terminate flag, publishes WriterFailEvent and returns false; otherwise it
     * returns true, even when no table had records.
     */
    protected synchronized boolean loadTables()
    {
        boolean createOnlyFlag = getDirector().getEnvironment().getCreateOnlyFlag();
        if (!theInTerminateFlag || createOnlyFlag)
        {
            try
            {
                boolean cmdInitialized = false;
                int numTables = theTableInfoOrderedArray.size();
                if (numTables > 0)
                {
                    for (int currentTable = 0; currentTable < numTables; currentTable++)
                    {
                        if (!cmdInitialized)
                        {
                            initializeLoadCommand();
                            cmdInitialized = true;
                        }
                        String theTableInfoKey = (String) theTableInfoOrderedArray.at(currentTable);
                        TableInfo theCurrentTableInfo = (TableInfo) theTableInformationMap.get(theTableInfoKey);
                        theCurrentTableInfo.loadTable();
                    }

                }
                // In create-only mode the command file gets a final IMPF delete and is then
                // closed. A null writer means initializeLoadCommand did not run because no table
                // received records.
                if (theEnvironment.getCreateOnlyFlag())
                {
                    OutputStreamWriter aCommands = getCommandFileWriter();
                    String cmd_str;
                    if (aCommands != null)
                    {
                        // Uses the schema name when one is set, otherwise the user ID, matching
                        // the library chosen in initializeLoadCommand.
                        if (theEnvironment.getSchemaName() != null)
                            cmd_str = new StringBuffer()
                                      .append("system \"DLTF (").append(theEnvironment.getSchemaName())
                                      .append("/IMPF) \" ")
                                      .toString();

                        else
                            cmd_str = new StringBuffer()
                                      .append("system \"DLTF (").append(theEnvironment.getUserId())
                                      .append("/IMPF) \" ")
                                      .toString();

                        addLoadCommand(cmd_str);
                        // Flushed and closed here, so no command can be appended after loadTables.
                        getCommandFileWriter().flush();
                        getCommandFileWriter().close();
                    }
                    else
                    {
                        new InfoMessage(getClass(), "loadTables", "NoUpdates", thePropertyFileName);
                    }

                }
            }
            catch (Exception e)
            {
                System.out.println(e.toString());
                e.printStackTrace();
                theInTerminateFlag = true;
                MassLoaderEventHandler.notifyListners(new WriterFailEvent(this));
                return false;
            }
        }
        new InfoMessage(getClass(), "loadTables", "LoadCompleteInfo", thePropertyFileName);
        return true;
    }

    /**
     * Load-only path, run from setDirector: checks and rewrites the command file, then executes
     * it. Failures are logged as LoadFailed and the message is printed, not rethrown, so
     * setDirector returns normally either way.
     */
    protected void loadTablesOnly()
    {
        Debug.print("loadTablesOnly()");
        try
        {
            validateLoadCmdAndMlds();
            invokeLoadCmdOnly();
            new InfoMessage(getClass(), "invokeLoadCmdOnly", "LoadCompleteInfo", thePropertyFileName);

            Debug.print("Complete");
        }
        catch (Exception e)
        {
            new ErrorMessage(getClass(), "loadTablesOnly", "LoadFailed", thePropertyFileName);
            System.out.print("Exception: " + e.getMessage());
            Debug.print("Error loading tables with loadonly option");
        }
    }

    /**
     * Returns the next line, or null both at end of input and after an IOException, which is only
     * printed.
     */
    private static String readLine(BufferedReader in_reader)
    {
        String theLine = null;
        try
        {
            theLine = in_reader.readLine();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return theLine;
    }

    protected void setCommandFileWriter(FileWriter theCommandFileWriter)
    {
        Debug.print("setCommandFileWriter");
        this.theCommandFileWriter = theCommandFileWriter;
    }

    /**
     * Caches the environment, connection and delimiters for the rest of the run. In load-only mode
     * it also performs the whole load on the caller's thread before returning.
     */
    public void setDirector(MassLoadDirector theDirector)
    {
        super.setDirector(theDirector);
        theEnvironment = getDirector().getEnvironment();
        theConnection = theEnvironment.getConnection();
        theColumnDelimiter = MassLoadDirector.getIDResourceString("ColumnDelimiter");
        theCharacterDelimiter = MassLoadDirector.getIDResourceString("CharacterDelimiter");

        boolean loadOnlyFlag = theEnvironment.getLoadOnlyFlag();

        if (loadOnlyFlag)
        {
            loadTablesOnly();
        }
    }

    /**
     * Connects to the host named by the local machine's host name, using the environment's user ID
     * and password. It then requires the load directory to hold MassLoaderCommand.sh and at least
     * one .mld file. It copies that command file into the output directory, rewriting library
     * names in recognized commands to the schema or user ID, and leaves fullCMDFileName pointing
     * at the copy.
     */
    private void validateLoadCmdAndMlds()
        throws Exception
    {
        boolean cmdFileExists = false;
        Debug.print("Connecting to as400 in validateLoadCmdandMlds");
        String hostName = InetAddress.getLocalHost().getHostName();
        Debug.print("Connecting:" + hostName);
        String userId = getDirector().getEnvironment().getUserId();
        String userPwd = getDirector().getEnvironment().getUserPwd();
        Debug.print("Connecting:" + hostName + userId);
        as400 = new AS400(hostName, userId, userPwd);
        Debug.print("Connected:" + hostName + userId);

        MassLoadEnv env = getDirector().getEnvironment();
        String dirToLook = env.getLoadDirectory();
        File dir = new File(dirToLook);
        String fileName;
        String foundCMDFileName = null;
        // File.list returns null when the path is not a readable directory, and the loop below
        // needs a non-null array.
        String[] fileList = dir.list();
        int mldCount = 0;

        // See if the command file exists in the directory, and that mlds exist in the same directory
        for (int i = 0; i < fileList.length; i++)
        {
            Debug.print(fileList[i]);
            fileName = fileList[i];
            // If several entries match ignoring case, the last one listed becomes the command
            // file.
            if (fileName.equalsIgnoreCase(CMDFILE))
            {
                cmdFileExists = true;
                foundCMDFileName = new StringBuffer().append(dirToLook).append(FILESEP).append(fileName).toString();
            }
            else if (fileName.endsWith(MLD))
            {
                mldCount++;
            }
        }

        if (!cmdFileExists)
        {
            // Cmd file does not exist
            String cmdFileName = foundCMDFileName;
            if (cmdFileName == null)
            {
                cmdFileName = new StringBuffer()
                              .append(dirToLook).append(FILESEP).append(CMDFILE)
                              .toString();
            }
            Object arguments[] = new Object[] {dirToLook};
            // Both checks report through environment message keys with the directory as the only
            // argument.
            throw new Exception(env.getMessage("ErrorCmdDoesNotExists", arguments));
        }
        else if (mldCount == 0)
        {
            Object arguments[] = new Object[] {dirToLook};
            throw new Exception(env.getMessage("ErrorMldDoNotExists", arguments));
        }
        else
        {
            fullCMDFileName = foundCMDFileName;
        }

        Debug.print(fullCMDFileName);

        String outDir;
        try
        {
            outDir = System.getProperty("com.ibm.wca.MassLoader.MassLoadOutputFilesDir", ".");
        }

        catch (Exception e) {
            outDir = ".";

        }

        String theCMDFileName = new StringBuffer()
                                .append(outDir).append(FILESEP).append(CMDFILE)
                                .toString();

        Debug.print(theCMDFileName);
        File outfile = null;
        // A failure while creating the output command file ends the JVM with exit status 1 instead
        // of throwing.
        try
        {
            outfile = new File(theCMDFileName);
            Debug.print("file ok");
            if (!outfile.exists())
            {
                Debug.print("userinfo");
                Debug.print(as400.getUserId());

                IFSFile ifsFile = new IFSFile(getAS400(), outDir);
                ifsFile.mkdirs();
                ifsFile = new IFSFile(getAS400(), theCMDFileName);
                Debug.print("After new IFSFILE");
                ifsFile.createNewFile();
            }
            else
            {
                Debug.print("file " + theCMDFileName + " already exists");
            }
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
            e.printStackTrace();
            System.exit(1);
        }

         /*****************************************************************************/
        // Load up the cmd file
        // Need to reload the cmd file into the new cmd file, checking for lines containing
        // references to schemas, and changing them accordingly. Most of these should start off with FILE( or TOFILE( or some such
        // value

        Debug.print("Outfile Name:" + theCMDFileName);
        String line;

        // The schema defaults to the user ID, so sch stays non-null below unless the user ID is
        // null too.
        String sch = env.getSchemaName();
        if (sch == null)
        {
            sch = env.getUserId();
        }
        // Create the buffer that the cmd file will be written to, that will be saved to the outCmdFile
        StringBuffer cmdBufferToWrite = new StringBuffer();
        // The whole rewritten file is collected in memory and written only after reading finishes,
        // so the source and target can be distinct files read and written in turn.
        FileReader fileReader = null;
        BufferedReader buffReader = null;
        try
        {
            try
            {
                fileReader = new FileReader(fullCMDFileName);
                buffReader = new BufferedReader(fileReader);
                // Keywords are tested in order (DLTF, CRTSRCPF, CPYFRMIMPF, CPYFRMSTMF, CHGPF), so
                // a line containing several of them is handled by the first match; other lines are
                // copied unchanged.
                while ((line = buffReader.readLine()) != null)
                {
                    // Search line for load commands
                    if (line.indexOf("DLTF") > -1)
                    {
                        // DLTF and CRTSRCPF lines are replaced whole by the standard commands for
                        // sch, whatever library they named.
                        String newLine = line;
                        if (sch != null)
                        {
                            // Replace the command with one using the proper schema name
                            newLine =  new StringBuffer()
                                     .append("system \"DLTF FILE(").append(sch).append("/IMPF)\"")
                                     .toString();
                        }
                        cmdBufferToWrite.append(newLine).append(LINESEP);
                    }
                    else if (line.indexOf("CRTSRCPF") > -1)
                    {
                        String newLine = line;
                        if (sch != null)
                        {
                            // Replace the command with one using the proper schema name
                            newLine =  new StringBuffer()
                                     .append("system \"CRTSRCPF FILE(").append(sch).append("/IMPF) RCDLEN(10000) MBR(*FILE)\"")
                                     .toString();

                        }
                        cmdBufferToWrite.append(newLine).append(LINESEP);
                    }
                    else if (line.indexOf("CPYFRMIMPF") > -1)
                    {
                        // The old schema sits 7 characters after TOFILE, past "TOFILE(". For
                        // TOFILE(OLD/TAB) the slice is OLD. The FROMFILE step then takes the text
                        // from 8 past FROMFILE to /IMPF, e.g. "(OLD", and swaps "(OLD/" for "(" +
                        // sch + "/".
                        String newLine = line;
                        if (sch != null)
                        {
                            // Find schema name from the "TOFILE" portion of the statement
                            int schemaStart = line.indexOf("TOFILE") + 7;
                            String rest = line.substring(schemaStart, line.length());
                            String oldSchema = line.substring(schemaStart, schemaStart + rest.indexOf("/"));
                            newLine = MassLoadEnv.replaceSubstring(line, oldSchema, sch);
                            Debug.print("Z After:" + newLine);
                            newLine = MassLoadEnv.replaceSubstring(newLine, newLine.substring(newLine.indexOf("FROMFILE") + 8, newLine.indexOf("/IMPF")) + "/", "(" + sch + "/");
                        }
                        cmdBufferToWrite.append(newLine).append(LINESEP);
                    }
                    else if (line.indexOf("CPYFRMSTMF") > -1)
                    {
                        // The library sits 9 characters after "qsys.lib/". For
                        // TOMBR('/qsys.lib/OLD.lib/impf.file/T.mbr') the slice up to the next
                        // slash is OLD.lib, which is replaced by sch + ".lib".
                        String newLine = line;
                        if (sch != null)
                        {
                            Debug.print(line);
                            // Find schema name from the "TOMBR" portion of the statement
                            int libraryStart = line.indexOf("qsys.lib/") + 9;
                            String rest = line.substring(libraryStart, line.length());
                            String oldLibrary = line.substring(libraryStart, libraryStart + rest.indexOf("/"));
                            newLine = MassLoadEnv.replaceSubstring(line, oldLibrary, sch + ".lib");

                        }
                        cmdBufferToWrite.append(newLine).append(LINESEP);
                    }
                    else if (line.indexOf("CHGPF") > -1)
                    {
                        // Skips 5 characters past FILE, i.e. "FILE(". For CHGPF FILE(OLD/IMPF)
                        // CCSID(937) the slice before /IMPF is OLD.
                        String newLine = line;
                        if (sch != null)
                        {
                            Debug.print(line);
                            // Find schema name from the "FILE" portion of the statement

                            String oldSchema = line.substring(line.indexOf("FILE") + 5, line.indexOf("/IMPF"));
                            newLine = MassLoadEnv.replaceSubstring(line, oldSchema, sch);

                        }
                        cmdBufferToWrite.append(newLine).append(LINESEP);
                    }
                    else
                    {
                        cmdBufferToWrite.append(line).append(LINESEP);
                    }

                    Debug.print(cmdBufferToWrite.toString());
                }
                // A read failure is only printed, and whatever was buffered by then is still
                // written below.
                fileReader.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // FileWriter truncates the output copy first. The buffer is written in one addLoadCommand
        // call, which adds one more line separator after its own trailing one.
        FileWriter commandFileWriter = new FileWriter(outfile);
        setCommandFileWriter(commandFileWriter);
        addLoadCommand(cmdBufferToWrite.toString());
        commandFileWriter.close();
         /*****************************************************************************/

        fullCMDFileName = theCMDFileName;
    }

    /**
     * Per-table state: one output stream and one .mld file path per distinct column list, both
     * keyed by the column-list string passed as id.
     */
    private class TableInfo
    {

        public TableInfo(String theTableName)
        {
            this.theTableName = theTableName;
        }

        /**
         * Flushes and closes each stream. When the host reports version 4 release 5, each file is
         * also copied to its path plus ".1200" with TOCODEPAGE(1200), the original is deleted, and
         * the copy is renamed back, so the .mld path recorded in theFileIndexMap still names the
         * file.
         */
        protected void closeOutputWriters()
            throws Exception
        {
            String theFilePath = null;
            for (Enumeration elements = theOutputWriters.elements(); elements.hasMoreElements(); )
            {
                IFSTextFileOutputStream currentWriter = (IFSTextFileOutputStream) elements.nextElement();
                currentWriter.flush();
                theFilePath = currentWriter.getPath();
                // Paths are given a leading slash because the host commands below take absolute
                // paths.
                if (!theFilePath.startsWith("/"))
                    theFilePath = "/".concat(theFilePath);
                currentWriter.close();
                AS400 system = getAS400();

                if (system.getRelease() == 5 && system.getVersion() == 4) {
                    String theNewObj = "null";
                    try {
                        CommandCall cmdCall = new CommandCall(system);

                        String copyCMD = "CPY OBJ('" + theFilePath + "')  " + "TOOBJ('" + theFilePath + ".1200') " + "TOCODEPAGE(1200)";
                        boolean retVal = cmdCall.run(copyCMD);
                        if (retVal == false) {
                            cmdCall.getMessageList();
                            throw new Exception("Failed to copy object to " +
                                                theFilePath);
                        }

                        // remove the file...
                        copyCMD = "DEL OBJLNK('" + theFilePath + "') ";
                        retVal = cmdCall.run(copyCMD);
                        if (retVal == false) {
                            throw new Exception("Failed to delete object: " +
                                                theFilePath);
                        }

                        copyCMD = "CD '/" + getOutputDirectory() + "'";
                        retVal = cmdCall.run(copyCMD);
                        if (retVal == false) {
                            throw new Exception("Failed to go to dir: " +
                                                getOutputDirectory());
                        }

                        // The last slash-separated token is the bare file name REN needs as
                        // NEWOBJ; /out/SCH.ORDERS1.mld gives SCH.ORDERS1.mld.
                        StringTokenizer st = new StringTokenizer(theFilePath,
                            "/");
                        while (st.hasMoreTokens()) {
                            theNewObj = st.nextToken();
                        }

                        copyCMD = "REN OBJ('/" + theFilePath + ".1200') " + "NEWOBJ('" +
                                  theNewObj + "')";
                        retVal = cmdCall.run(copyCMD);
                        if (retVal == false) {
                            throw new Exception("Failed to rename object to " +
                                                theNewObj);
                        }

                    }

                    catch (Exception e) {
                        // The error is logged with the intended new name ("null" if not yet
                        // computed) and rethrown, which stops closing further streams here and in
                        // the outer loop.
                        Object arguments[] = new Object[] {
                            e.getMessage(), theNewObj};
                        new ErrorMessage(getClass(), "closeOutputWriters", "Exception", thePropertyFileName, arguments);
                        e.printStackTrace();
                        throw e;
                    }
                }

            }

        }

        public String getTableName()
        {
            return theTableName;
        }

        /**
         * For each column list, splits the table name into schema and table and replaces table
         * names longer than 10 characters with the ISeriesAPI short name. It then builds four host
         * commands: set IMPF to CCSID 937, copy the .mld file into member <table>.mbr of
         * <schema>/IMPF, reset to CCSID 65535, and the connection's load or update command. Normal
         * mode runs them in that order and stops at the first failure; create-only mode writes
         * them to the command file.
         */
        protected void loadTable()
            throws Exception
        {
            DbConnection aConnection = getConnection();
            boolean loadFlag = getDirector().getEnvironment().getLoadFlag();
            String theColumnDelimiter = getColumnDelimiter();
            String theCharacterDelimiter = getCharacterDelimiter();
            Enumeration keyEnum = theOutputWriters.keys();

            while (keyEnum.hasMoreElements())
            {

                String tableName = getTableName();
                String theColumnList = (String) keyEnum.nextElement();

                // Table names must be schema-qualified: SCH.ORDERS gives schema SCH and table
                // ORDERS. A name without a dot makes the second nextToken throw
                // NoSuchElementException.
                StringTokenizer st = new StringTokenizer(tableName, ".");
                String schema = st.nextToken();
                tableName = st.nextToken();
                // Table names longer than 10 characters are replaced by their short name
                try
                {
                    //Instantiates object from iseriesapi.java class
                    Debug.print("using as400 in new API");

                    // Uses the connection set by the worker, so the worker must have connected
                    // before loading starts.
                    ISeriesAPI api = new ISeriesAPI(as400);
                    if (tableName.length() > 10)
                    {
                        Debug.print("tableName.length():" + tableName.length());
                        tableName = api.getShortName(schema, tableName);
                    }
                    Debug.print("Loading table " + tableName);
                }
                catch (PcmlException e)
                {
                    // A PcmlException from the short-name lookup is only printed, and loading
                    // continues with the name as split above.
                    System.out.println(e.toString());
                    e.printStackTrace();
                }

                String theMLDFileName = getFileName(theColumnList);
                // The order both formatLoadCommand and formatUpdateCommand receive: schema, column
                // delimiter, character delimiter, table, column list.
                String theArgs[] = {schema, theColumnDelimiter, theCharacterDelimiter, tableName, theColumnList};

                boolean createOnlyFlag = theEnvironment.getCreateOnlyFlag();
                String setCCSID = new StringBuffer()
                                  .append("CHGPF FILE(").append(schema).append("/IMPF) CCSID(937)")
                                  .toString();

                // With file /out/SCH.ORDERS1.mld this yields CPYFRMSTMF
                // FROMSTMF('/out/SCH.ORDERS1.mld') TOMBR('/qsys.lib/SCH.lib/impf.file/ORDERS.mbr')
                // MBROPT(*REPLACE) CVTDTA(*NONE), replacing any earlier member content.
                String theCopyFromStreamCommand =
                    new StringBuffer()
                    .append("CPYFRMSTMF ")
                    .append("FROMSTMF('")
                    .append(theMLDFileName)
                    .append("') ")
                    .append("TOMBR('/qsys.lib/")
                    .append(schema)
                    .append(".lib/impf.file/")
                    .append(tableName)
                    .append(".mbr') ")
                    .append("MBROPT(*REPLACE) ")
                    .append("CVTDTA(*NONE)")
                    .toString();

                String resetCCSID = new StringBuffer()
                           .append("CHGPF FILE(").append(schema).append("/IMPF) CCSID(65535)")
                           .toString();

                String theLoadCommand;
                // The environment's load flag picks the native load format; otherwise the update
                // format is used.
                if (loadFlag)
                {
                    theLoadCommand = aConnection.formatLoadCommand(theArgs);
                }
                else
                {
                    theLoadCommand = aConnection.formatUpdateCommand(theArgs);
                }

                try
                {
                    AS400 system = getAS400();
                    CommandCall cmdCall = new CommandCall(system);
                    // The CCSID is switched before the copy and restored after it, and the load
                    // command runs last, once the member is filled; each failure throws before the
                    // next step.
                    if (!createOnlyFlag)
                    {
                        boolean retVal = cmdCall.run(setCCSID);
                        if (retVal == false)
                        {
                            AS400Message[] messages = cmdCall.getMessageList();
                            for (int i = 0; i < messages.length; ++i)
                            {
                                // Show the first message
                                System.out.print(messages[i].getID());
                                System.out.print(": ");
                                System.out.println(messages[i].getText());
                                throw new Exception("Cannot set file CCSID to 937");
                            }
                        }

                        //Perform operation.
                        retVal = cmdCall.run(theCopyFromStreamCommand);
                        // Print any messages that came back.
                        if (retVal == false)
                        {
                            AS400Message[] messages = cmdCall.getMessageList();
                            for (int i = 0; i < messages.length; ++i)
                            {
                                // Show the first message
                                System.out.print(messages[i].getID());
                                System.out.print(": ");
                                System.out.println(messages[i].getText());
                                throw new Exception("Cannot copy from stream file");
                            }
                        }

                        retVal = cmdCall.run(resetCCSID);
                        if (retVal == false)
                        {
                            AS400Message[] messages = cmdCall.getMessageList();
                            for (int i = 0; i < messages.length; ++i)
                            {
                                // Show the first message
                                System.out.print(messages[i].getID());
                                System.out.print(": ");
                                System.out.println(messages[i].getText());
                                throw new Exception("Cannot set file CCSID to 65535");
                            }
                        }

                        Debug.print(theLoadCommand);
                        new TraceMessage(getClass(), "loadTable", "LoadTableCommandInfo", thePropertyFileName, new Object[] {theLoadCommand});
                        retVal = cmdCall.run(theLoadCommand);
                        if (retVal == false)
                        {
                            AS400Message[] messages = cmdCall.getMessageList();
                            for (int i = 0; i < messages.length; ++i)
                            {
                                // Show the first message
                                System.out.print(messages[i].getID());
                                System.out.print(": ");
                                System.out.println(messages[i].getText());
                                throw new Exception("Cannot copy from import file");
                            }
                        }

                    }
                    else
                    {
                        // Each command is wrapped as system "..." for the shell script, in the
                        // same order the normal branch runs them.
                        ISeriesWriter.this.addLoadCommand(new StringBuffer().append("system \"").append(setCCSID).append("\"").toString());
                        ISeriesWriter.this.addLoadCommand(new StringBuffer().append("system \"").append(theCopyFromStreamCommand).append("\"").toString());
                        ISeriesWriter.this.addLoadCommand(new StringBuffer().append("system \"").append(resetCCSID).append("\"").toString());
                        String oldLoadCommand = theLoadCommand;
                        // Escape the first embedded double quote
                        Debug.print("." + oldLoadCommand + ".");
                        // Only the first double quote is escaped with a backslash, so a"b"c
                        // becomes a\"b"c. The command must contain a quote, since indexOf
                        // returning -1 would make substring throw.
                        oldLoadCommand = new StringBuffer().append(oldLoadCommand.substring(0, oldLoadCommand.indexOf('\"')))
                                         .append("\\").append(oldLoadCommand.substring(oldLoadCommand.indexOf('\"'), oldLoadCommand.length())).toString();
                        Debug.print("." + oldLoadCommand + ".");
                        ISeriesWriter.this.addLoadCommand(new StringBuffer().append("system \"").append(oldLoadCommand).append("\"").toString());
                    }
                }
                catch (Exception e)
                {
                    // The error is logged with schema and table and rethrown, which makes
                    // loadTables fail.
                    Object arguments[] = new Object[] {
                        e.getMessage(), schema, tableName};
                    new ErrorMessage(getClass(), "loadTable", "Exception", thePropertyFileName, arguments);
                    e.printStackTrace();
                    throw e;
                }

            }

            return;
        }

        /**
         * Returns the stream already open for this column list, or creates a new .mld file named
         * table name plus next index. The second column list of SCH.ORDERS in /out gets
         * /out/SCH.ORDERS2.mld. The stream writes text in CCSID 13488, and the file's absolute
         * path is recorded in theFileIndexMap for loadTable's copy command.
         */
        protected IFSTextFileOutputStream getOutputWriter(String theColumnName)
            throws Exception
        {
            IFSTextFileOutputStream theCurrentWriter = null;
            if (!theOutputWriters.find(theColumnName).atEnd())
                theCurrentWriter = (IFSTextFileOutputStream) theOutputWriters.get(theColumnName);
            else
            {
                String outputDir = getOutputDirectory();
                String theFullFileName = new StringBuffer()
                                         .append(outputDir).append(FILESEP).append(this.getTableName()).append(getNextFileIndex()).append(MLD)
                                         .toString();

                AS400 system = getAS400();
                IFSFile ifsFile = new IFSFile(system, theFullFileName);
                // The output directory is created only when the file does not yet exist.
                if (!ifsFile.exists())
                {
                    new IFSFile(system, outputDir).mkdirs();
                }
                try
                {
                    // CCSID 13488 (UCS-2)
                    theCurrentWriter = new IFSTextFileOutputStream(system, theFullFileName, 13488);
                }
                catch (AS400SecurityException e)
                {
                    new ErrorMessage(getClass(), "getOutputWriter", "Exception", thePropertyFileName, new Object[] {
                                     e.getMessage()
                                     });
                    e.printStackTrace();
                    throw e;
                }
                // Recording the path grows theFileIndexMap, which is what advances the index used
                // for the next file.
                theFileIndexMap.put(theColumnName, ifsFile.getAbsolutePath());
                theOutputWriters.put(theColumnName, theCurrentWriter);
            }
            return theCurrentWriter;
        }

        /**
         * One more than the number of files already recorded, so indexes start at 1 and stay
         * distinct while entries are only added.
         */
        protected int getNextFileIndex()
        {
            int currentIndex = theFileIndexMap.size();
            currentIndex++;
            return currentIndex;
        }

        /**
         * Returns null for a column list that never had a stream opened.
         */
        protected String getFileName(String theColumn)
        {
            return (String) theFileIndexMap.get(theColumn);
        }

        /**
         * Full, schema-qualified name used both for the file names and for the split in loadTable.
         */
        private String theTableName = null;
        /**
         * Column list to its open IFSTextFileOutputStream; closed by closeOutputWriters.
         */
        private HashMap theOutputWriters = new HashMap();
        /**
         * Column list to the absolute .mld path; its size also drives getNextFileIndex.
         */
        private HashMap theFileIndexMap = new HashMap();

    }

    /**
     * Static nested thread that reaches the writer through the explicit writer field, including
     * its private connection fields.
     */
    private static class WriteWorker
        extends Thread
    {

        /**
         * Outside load-only mode, first opens the host connection and CommandCall on the writer's
         * fields. Connection errors are logged, and the thread still drains the queue. It then
         * takes elements until an end-of-queue marker, writing each FormattedRecordEvent and
         * logging any other event type as unknown.
         */
        public void run()
        {
            // Note: One must still connect to the DB in order to get the CommandCall run command
            // in order to call the Native Load or Update
            try
            {
                if (!writer.getDirector().getEnvironment().getLoadOnlyFlag())
                {
                    Debug.print("Connecting to as400 in WriteWorker.run()");
                    Debug.print("Connecting to as400 in WriteWorker.run()");
                    String hostName = InetAddress.getLocalHost().getHostName();
                    Debug.print("Connecting:" + hostName);

                    String userId = writer.getDirector().getEnvironment().getUserId();
                    String userPwd = writer.getDirector().getEnvironment().getUserPwd();

                    Debug.print("Connecting:" + hostName + userId);
                    // Connects to the host named by the local machine's host name; this assignment
                    // supplies the connection used by every later host operation in the writer.
                    writer.as400 = new AS400(hostName, userId, userPwd);
                    Debug.print("Connected:" + hostName + userId);
                    writer.cmd = new CommandCall(writer.as400);
                }
            }
            catch (UnknownHostException e)
            {
                // if an exception, write messages out to error message log
                Object arguments[] = new Object[] {e.getMessage(), null, null};
                new ErrorMessage(getClass(), "run", "Exception", ISeriesWriter.thePropertyFileName, arguments);
                e.printStackTrace();
            }
            catch (Exception e)
            {
                Object arguments[] = new Object[] {e.getMessage(), null, null};
                new ErrorMessage(getClass(), "run", "Exception", ISeriesWriter.thePropertyFileName, arguments);
                e.printStackTrace();
            }

            MassLoaderEvent theEvent = null;
            QueueElement anEvent;
            while (!(anEvent = writer.getEventFromQ()).isEndQueue())
            {
                theEvent = anEvent.getValue();

                if (FormattedRecordEvent.class.isInstance(theEvent))
                {
                    FormattedRecordEvent formattedEvent = (FormattedRecordEvent) theEvent;
                    try
                    {
                        writeRecords(formattedEvent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // A failed record is skipped, and the worker goes on with the next
                        // element.
                        continue;
                    }
                }
                else
                {
                    String unknownEventName = theEvent.getClass().getName();
                    new ErrorMessage(getClass(), "run", "UnknownEventType", ISeriesWriter.thePropertyFileName, new Object[] {unknownEventName});
                }
            }

        }

        /**
         * Writes each formatted value on its own line into the stream for its column id within the
         * record's table; ids and values are paired by position. Mismatched counts publish
         * WriterFailEvent and write nothing, zero columns write nothing, and a write exception is
         * logged and rethrown, abandoning the rest of the record.
         */
        protected void writeRecords(FormattedRecordEvent theFRE)
            throws Exception
        {
            IFSTextFileOutputStream currentWriter;
            String recordText = null;

            String tableName = theFRE.getTableName();
            Array columnIds = theFRE.getFormattedColumns();
            Array columnValues = theFRE.getFormattedValues();

            int numberOfColumns = columnIds.size();

            // For example, 3 ids with 2 values publishes WriterFailEvent with this thread as the
            // source and writes no value.
            if (numberOfColumns != columnValues.size())
                MassLoaderEventHandler.notifyListners(new WriterFailEvent(this));
            else if (numberOfColumns > 0)
            {
                for (int columnIndex = 0; columnIndex < numberOfColumns; columnIndex++)
                {
                    try
                    {
                        currentWriter = writer.getOutputWriter(tableName, (String) columnIds.at(columnIndex));
                        if (currentWriter == null)
                        {
                            MassLoaderEventHandler.notifyListners(new WriterFailEvent(this));
                        }
                        else
                        {
                            recordText = (String) columnValues.at(columnIndex);
                            currentWriter.write(recordText);
                            // LINESEP is the local line.separator, written as text into the host
                            // stream after each value.
                            currentWriter.write(LINESEP);
                        }
                    }
                    catch (Exception e)
                    {
                        new ErrorMessage(getClass(), "writeRecords", "Exception", ISeriesWriter.thePropertyFileName, new Object[] {
                                         e.getMessage()
                                         });
                        e.printStackTrace();
                        throw e;
                    }
                }

            }
        }

        /**
         * Final reference to the owning writer, whose queue, streams and connection fields this
         * thread uses.
         */
        private final ISeriesWriter writer;

        public WriteWorker(ISeriesWriter writer)
        {
            this.writer = writer;
        }
    }

}
