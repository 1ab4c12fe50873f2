/*
 * Models a "KeywordList" element whose children are Keyword nodes. Children go in through addNode
 * or setKeyword and come back by element name through getKeyword. The node validates against the
 * shared capabilities DTD and is externalized through the XML object streams.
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

public class KeywordList extends CGNode implements Externalizable
{
    public KeywordList()
    {
        super("KeywordList");
        isValidating= true;
    }

    public void addNode(Keyword item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setKeyword(Keyword item) throws InvalidContentException
    {
        // Makes the same base addNode call as addNode(Keyword), so the two methods behave
        // identically.
        super.addNode(item);
    }

    public Keyword getKeyword() throws InvalidContentException
    {
        // Looks the child up by the literal element name and casts it; a node under "Keyword" that
        // is not a Keyword instance causes ClassCastException.
        return (Keyword)super.getNode("Keyword");
    }

    public DTD getDTDNode() 
    {
        // Shares the one static DTD used by every element class here.
        return WMT_MS_Capabilities.globalDTD;
    }

    public void validateContent() throws InvalidContentException 
    {
        super.validateContent();
    }

    public WMT_MS_Capabilities getDocument() 
    {
        return (WMT_MS_Capabilities)super.getCGDocument();
    }

    public void writeExternal(ObjectOutput outstream) throws IOException
    {
        super.writeExternal(new XMLObjectOutput(outstream), new CXMLContext());
    }

    public void readExternal(ObjectInput instream) 
        throws IOException, ClassNotFoundException
    {
        // The public no-argument constructor runs before this during externalization, so the node
        // name is in place before its content is read.
        super.readExternal(new XMLObjectInput(instream), new CXMLContext());
    }
}
