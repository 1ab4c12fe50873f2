/*
 * Builds the root of a WMS 1.1.1 exception report. A static block parses the exception DTD once
 * from a resource beside this class and keeps it in globalDTD, which this document and each
 * ServiceException node validate against. Each ServiceException added through setServiceException
 * is also tied to this document.
 */
package oracle.lbs.webmapserver.dtdelements;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.util.LogFactory;
import oracle.xml.classgen.CGDocument;
import oracle.xml.classgen.InvalidContentException;
import oracle.xml.comp.CXMLContext;
import oracle.xml.io.XMLObjectInput;
import oracle.xml.io.XMLObjectOutput;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.DTD;

import org.xml.sax.InputSource;

/**
 * Root of a WMS 1.1.1 service exception report, over the WMS 1.1.1 exception DTD.
 */
public class ServiceExceptionReport extends CGDocument implements Externalizable
{
    /**
     * Declared before the static block so it is already set when the block logs, because static
     * initializers run in textual order.
     */
    private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.WMS);
    public static DTD globalDTD = null;

    // static block that loads the exception dtd file
    static
    {
        String resource = "WMS_exception_1_1_1_dtd.txt";
        // A relative name resolves against this class's package.
        InputStream is = ServiceExceptionReport.class.getResourceAsStream(resource);
        if (is == null)
            log.severe("Error loading dtd file from " + resource);
        else
        {
            try
            {
                InputSource src = new InputSource(is);
                // The system ID gives the parser an identity and base for the DTD, whose text
                // comes from the resource.
                src.setSystemId("http://schemas.opengis.net/wms/1.1.1/WMS_exception_1_1_1.dtd");
                DOMParser parser = new DOMParser();
                parser.parseDTD(src, "ServiceExceptionReport");
                globalDTD = parser.getDoctype();
                is.close();
            }
            catch (java.lang.Exception e)
            {
                // Any failure is only logged and leaves globalDTD null. java.lang.Exception is
                // named in full because this package's Exception element class hides it.
                log.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    public ServiceExceptionReport()
    {
        super("ServiceExceptionReport", globalDTD);
        setAttribute("version", "1.1.1");
        isValidating = true;
    }

    public void setServiceException(ServiceException node) throws InvalidContentException
    {
        super.addNode(node);
        node.setDocument(this);
    }

    public DTD getDTDNode()
    {
        return globalDTD;
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        super.writeExternal(new XMLObjectOutput(out), new CXMLContext());
    }

    public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException
    {
        super.readExternal(new XMLObjectInput(in), new CXMLContext());
    }
}
