package com.ibm.wca.MassLoader.Writer;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;

class ISeriesAPI {
	private AS400 as400 = null;
	private ProgramCallDocument pcml;
	private boolean rc = false;
	private String msgId;
	private String msgText;
	private Object value;
	private boolean Debug;

	/**
	 * Constructor without a connection; call setAs400 before use.
	 */
	public ISeriesAPI() throws PcmlException {
		// Leaves pcml null, so getShortName fails until setAs400 runs.
		System.out.println("Inside ISeriesAPI()");
	}


	public ISeriesAPI(AS400 as400) throws PcmlException {
		Debug = false;
		this.as400 = as400;
		initialize();
	}


	public AS400 getAs400() throws PcmlException {
		return this.as400;
	}


	/**
	 * Retrieve DB2 Short file Name using API
	 * 
	 * @param libraryName
	 *            Library containing the file
	 * @param longFileName
	 *            File Name to use for request
	 * @return Short file name for supplied long file name
	 */
	public String getShortName(String libraryName, String longFileName)
			throws PcmlException {
		try {
			/* Set input parameters. */
			if (Debug) System.out
					.println("    Setting input parameters..." + longFileName + longFileName.length());
			pcml.setValue("QDBRTVSN.LongFileName", longFileName.toUpperCase());
			pcml.setValue("QDBRTVSN.LengthLongFileName", longFileName.length());
			pcml.setValue("QDBRTVSN.LibraryName", libraryName.toUpperCase());

			/* Call the program. */
			if (Debug) System.out.println("    Calling QDBRTVSN API toget Short Name.");
			rc = pcml.callProgram("QDBRTVSN");
			if (Debug) System.out.println("ended call");

			/* If the return code is false, then get the message list. */
			if (rc == false) {
				AS400Message[] messageList = pcml.getMessageList("QDBRTVSN");

				/*
				 * Iterate through the message list and display each message.
				 */
				for (int i = 0; i < messageList.length; ++i) {
					msgId = messageList[i].getID();
					msgText = messageList[i].getText();
					System.out.println("messageID: " + msgId + " - " + msgText);
				}
				System.out.println("** Call to QDBRTVSN failed. See messages above **");
			}
			/* If the return code is true, then keep the output data. */
			else {
				value = pcml.getValue("QDBRTVSN.QualifiedFileName");

				if (Debug)System.out.println("        Bytes returned:      " + value);
			}
		} catch (PcmlException pe) {
			System.out.println(pe.getLocalizedMessage());
			pe.printStackTrace();
			System.out.println("*** Call to QDBRTVSN failed. ***");
			throw pe;
		}
		// Reached only when the call returned false, after its messages have been printed; a
		// PcmlException was already rethrown above.
		if (rc == false) throw new PcmlException("Call to QDBRTVSN failed");
		// Keeps only the first 10 characters of the returned qualified name; a value shorter than
		// 10 characters throws StringIndexOutOfBoundsException.
		return (value.toString()).substring(0, 10);
	}


	private void initialize() throws PcmlException {
		// Debug can only be switched on here, never back off.
		if ("true".equals(System.getProperty("Debug"))) {
			Debug = true;
		}
		/* Load the pcml document. */
		if (Debug)System.out.println("    Constructing ProgramCallDocument for API...");
		// The document is bound to the current connection, so it must be rebuilt whenever the
		// connection changes.
		pcml = new ProgramCallDocument(as400, "ISeriesAPIs");
	}


	public void setAs400(AS400 as400) throws PcmlException {
		System.out.println("IN setAs400");
		this.as400 = as400;
		// A null connection throws NullPointerException here, before initialize runs.
		System.out.println("Set " + this.as400.getUserId());
		initialize();
	}
}
