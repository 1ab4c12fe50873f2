/*
 * Element node "ServiceException" of an exception report. Its text goes in as CDATA and its code
 * as an attribute. Unlike the capabilities nodes, it validates against the DTD of
 * ServiceExceptionReport.
 */
package oracle.lbs.webmapserver.dtdelements;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import oracle.xml.classgen.CGNode;
import oracle.xml.classgen.InvalidContentException;
import oracle.xml.comp.CXMLContext;
import oracle.xml.io.XMLObjectInput;
import oracle.xml.io.XMLObjectOutput;
import oracle.xml.parser.v2.DTD;

/**
 * One error of a ServiceExceptionReport: its text, and an optional code attribute.
 */
public class ServiceException extends CGNode implements Externalizable
{
    public ServiceException()
    {
        super("ServiceException");
        isValidating= true;
    }

    public void addCDATASection(String text) throws InvalidContentException
    {
        // CDATA keeps characters such as < and & in the message without escaping.
        super.addCDATASection(text);
    }

    public void setCode(String code)
    {
        // Writes a code token such as InvalidSRS as the code attribute.
        setAttribute("code", code);
    }

    public DTD getDTDNode()
    {
        // Reading this static field first initializes ServiceExceptionReport, which loads its DTD;
        // the field is null if that load failed.
        return ServiceExceptionReport.globalDTD;
    }

    public void writeExternal(ObjectOutput outstream) throws IOException
    {
        super.writeExternal(new XMLObjectOutput(outstream), new CXMLContext());
    }

    public void readExternal(ObjectInput instream)
        throws IOException, ClassNotFoundException
    {
        super.readExternal(new XMLObjectInput(instream), new CXMLContext());
    }
}
