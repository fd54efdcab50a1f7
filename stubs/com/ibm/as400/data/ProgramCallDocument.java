// Stand-in for the IBM Toolbox for Java's ProgramCallDocument: reads <docName>.pcml from the
// class path, takes values only for the names it declares, and calls its programs on the
// stand-in IBM i. That system knows one program, QDBRTVSN (Retrieve Short Name): the short
// name of a name of at most 10 characters is the name, of a longer one its first five
// characters and 00001, the name the system gives the first such file. A library name of
// more than 10 characters is no IBM i library, so the call fails with CPF9810.
package com.ibm.as400.data;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;

import java.io.InputStream;
import java.util.Hashtable;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProgramCallDocument
{
    private Hashtable<String, Object> theValues = new Hashtable<String, Object>();
    private AS400Message[] theMessages = new AS400Message[0];

    public ProgramCallDocument(AS400 theSystem, String theDocName)
        throws PcmlException
    {
        InputStream in = getClass().getClassLoader().getResourceAsStream(theDocName + ".pcml");
        if (in == null)
        {
            throw new PcmlException("Document " + theDocName + ".pcml not found");
        }
        try
        {
            NodeList data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("data");
            for (int i = 0; i < data.getLength(); i++)
            {
                Element element = (Element) data.item(i);
                // Names here are only parent.data; the Toolbox qualifies nested data with every
                // enclosing program and struct name.
                theValues.put(((Element) element.getParentNode()).getAttribute("name") + "." + element.getAttribute("name"), "");
            }
        }
        catch (Exception e)
        {
            throw new PcmlException(e.toString());
        }
    }

    public void setValue(String theName, Object theValue)
        throws PcmlException
    {
        getValue(theName);
        theValues.put(theName, theValue);
    }

    public Object getValue(String theName)
        throws PcmlException
    {
        Object value = theValues.get(theName);
        if (value == null)
        {
            throw new PcmlException("Name " + theName + " is not declared");
        }
        return value;
    }

    public boolean callProgram(String theProgram)
        throws PcmlException
    {
        if (!"QDBRTVSN".equals(theProgram))
        {
            throw new PcmlException("Program " + theProgram + " is not on the system");
        }
        String library = getValue("QDBRTVSN.LibraryName").toString();
        if (library.length() > 10)
        {
            theMessages = new AS400Message[] {new AS400Message("CPF9810", "Library " + library + " not found.")};
            return false;
        }
        String longName = getValue("QDBRTVSN.LongFileName").toString();
        String shortName = longName.length() > 10 ? longName.substring(0, 5) + "00001" : longName;
        setValue("QDBRTVSN.QualifiedFileName", String.format("%-10s%-10s", shortName, library));
        return true;
    }

    public AS400Message[] getMessageList(String theProgram)
    {
        return theMessages;
    }
}
