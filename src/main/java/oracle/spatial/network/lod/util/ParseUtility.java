package oracle.spatial.network.lod.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reading configuration elements.
 */
public class ParseUtility {
    private ParseUtility() {
    }

    /** The trimmed text of the first child element of the given name, null when there is none. */
    public static String getSingleChildElementValue(Element element, String name) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(((Element) n).getTagName()))
                return n.getTextContent().trim();
        return null;
    }
}
