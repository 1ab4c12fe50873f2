package oracle.xdo.common.lang;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.xdo.common.xliff.CommonXLIFFUtil;
import oracle.xdo.common.xliff.TransUnit;
import oracle.xml.parser.v2.DOMParser;

import org.xml.sax.SAXException;

/**
 * The messages of an XLIFF document: each trans-unit id gives its target text, or its source
 * text when it has no target.
 */
public class XLIFFDictionary extends MessageDictionary
{
  public XLIFFDictionary(InputStream in) throws IOException, SAXException
  {
    DOMParser parser = new DOMParser();
    parser.setPreserveWhitespace(true);
    parser.parse(in);
    Hashtable units = CommonXLIFFUtil.XLIFF2TransUnits(parser.getDocument());
    for (Enumeration e = units.keys(); e.hasMoreElements(); )
    {
      Object id = e.nextElement();
      TransUnit unit = (TransUnit) units.get(id);
      mMessages.put(id, unit.getTargetValue() != null ? unit.getTargetValue() : unit.getSourceValue());
    }
  }
}
