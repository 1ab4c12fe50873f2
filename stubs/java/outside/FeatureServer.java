/*
 * Stand-in for the outside servers that a WFS theme and a GeoRSS theme of the FOI server read:
 * a WFS whose GetFeature (TYPENAME, BBOX) answers the GML features of <folder>/<name>.gml that
 * meet the box, at /wfs; and a web server of the folder's files (a GeoRSS feed is such a file).
 * Start: java outside.FeatureServer <port> <folder>
 */
package outside;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.io.gml2.GMLHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves HTTP on localhost through one handler for every path: answer sends /wfs to the WFS branch
 * and every other path to a file read from the folder. The WFS branch parses the query into
 * upper-cased keys, maps TYPENAME to a .gml file inside the folder, and then either filters that
 * file's feature collection by BBOX or builds an OGC exception report. Filtering turns each
 * feature's GML geometry into a JTS geometry by replaying its DOM as SAX events into GMLHandler,
 * and keeps only the members that intersect the box. Each reply body is built in memory before the
 * headers go out, so its length is known, and an exception becomes a 500 carrying its text.
 */
public class FeatureServer
{
  static final String GML = "http://www.opengis.net/gml";
  /**
   * One factory builds both the query box and the parsed feature geometries, so they share its
   * precision model.
   */
  static final GeometryFactory FACTORY = new GeometryFactory();

  public static void main(String[] args) throws IOException
  {
    HttpServer s = start(Integer.parseInt(args[0]), Paths.get(args[1]));
    System.out.println("WFS at http://localhost:" + s.getAddress().getPort() + "/wfs, files of " + args[1]);
  }

  /** starts the server on the port (0: a free one; ask the server for it) */
  public static HttpServer start(int port, Path folder) throws IOException
  {
    // The root is made absolute and normalized before use, so that the startsWith check in file
    // compares paths of the same form.
    Path root = folder.toAbsolutePath().normalize();
    HttpServer s = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    s.createContext("/", ex -> answer(ex, root));
    s.start();
    return s;
  }

  static void answer(HttpExchange ex, Path root) throws IOException
  {
    int status = 200;
    byte[] body;
    try
    {
      String path = ex.getRequestURI().getPath();
      if (path.equals("/wfs"))
      {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        Path file = file(root, q.get("TYPENAME") + ".gml");
        boolean get = "GetFeature".equalsIgnoreCase(q.get("REQUEST"));
        // REQUEST is checked before TYPENAME, so a request other than GetFeature gets
        // OperationNotSupported even when its type name is unknown.
        body = !get ? exception("OperationNotSupported", "REQUEST", "only GetFeature is answered")
          : file == null ? exception("InvalidParameterValue", "TYPENAME", "unknown type name " + q.get("TYPENAME"))
          : features(file, q.get("BBOX"));
        status = get && file != null ? 200 : 400;
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
      }
      else
      {
        // Dropping the leading slash makes the path relative to the root; "/" gives the root
        // itself, which is a directory, so it answers 404.
        Path file = file(root, path.substring(1));
        body = file == null ? new byte[0] : Files.readAllBytes(file);
        status = file == null ? 404 : status;
        // Files whose type cannot be probed are sent with no Content-Type header.
        if (file != null && Files.probeContentType(file) != null)
          ex.getResponseHeaders().set("Content-Type", Files.probeContentType(file));
      }
    }
    catch (Exception e)
    {
      status = 500;
      body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
    }
    // For HttpExchange a length of -1 means no body, whereas 0 would mean a chunked body of
    // unknown length.
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody())
    {
      out.write(body);
    }
  }

  /** the request's parameters, named in upper case */
  static Map<String, String> query(String raw)
  {
    Map<String, String> q = new HashMap<String, String>();
    // A null raw query (no "?" in the URI) gives an empty map.
    for (String p : raw == null ? new String[0] : raw.split("&"))
    {
      int eq = p.indexOf('=');
      // A part with no '=' or with an empty name is skipped; only the first '=' splits, so "a=b=c"
      // maps A to "b=c". Values keep their case, which is why REQUEST is compared ignoring case.
      if (eq > 0)
        q.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8).toUpperCase(),
              URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return q;
  }

  /** the file of the name inside the folder, or null */
  static Path file(Path root, String name)
  {
    // normalize removes ".." segments, so a name such as "../x" ends up outside the root, fails
    // startsWith and gives null.
    Path f = root.resolve(name).normalize();
    return f.startsWith(root) && Files.isRegularFile(f) ? f : null;
  }

  /** the feature collection of the file, less the members that miss the box minx,miny,maxx,maxy */
  static byte[] features(Path file, String bbox) throws Exception
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    Document doc = f.newDocumentBuilder().parse(file.toFile());
    if (bbox != null)
    {
      String[] b = bbox.split(",");
      // Envelope takes (x1, x2, y1, y2), hence the order 0, 2, 1, 3: BBOX "0,10,5,20" spans x 0 to
      // 5 and y 10 to 20. Fewer than four numbers throws and answers 500.
      Geometry box = FACTORY.toGeometry(new Envelope(Double.parseDouble(b[0]), Double.parseDouble(b[2]),
                                                     Double.parseDouble(b[1]), Double.parseDouble(b[3])));
      // The list is live, so removing a member shrinks it; going backward leaves the indexes still
      // to be visited unchanged.
      NodeList members = doc.getElementsByTagNameNS(GML, "featureMember");
      for (int i = members.getLength() - 1; i >= 0; i--)
        if (!meets(members.item(i), box))
          members.item(i).getParentNode().removeChild(members.item(i));
    }
    return xml(new DOMSource(doc));
  }

  /** whether a geometry property of the member's feature meets the box */
  static boolean meets(Node member, Geometry box) throws Exception
  {
    // The feature is the member's first element child; whitespace text around it is skipped.
    Element fe = first(member);
    for (Node p = fe == null ? null : fe.getFirstChild(); p != null; p = p.getNextSibling())
    {
      Element g = first(p);
      // Only a property outside the GML namespace whose first element is a GML element is tried,
      // so app:geom holding gml:Point counts, while gml:boundedBy does not.
      if (g == null || GML.equals(p.getNamespaceURI()) || !GML.equals(g.getNamespaceURI()))
        continue;
      GMLHandler h = new GMLHandler(FACTORY, null);
      // The identity transform streams the geometry element as SAX events into the handler, which
      // builds the JTS geometry.
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(g), new SAXResult(h));
      if (h.getGeometry() != null && h.getGeometry().intersects(box))
        return true;
    }
    return false;
  }

  static Element first(Node n)
  {
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
      if (c.getNodeType() == Node.ELEMENT_NODE)
        return (Element) c;
    return null;
  }

  /** a WFS 1.0.0 exception report */
  static byte[] exception(String code, String locator, String text) throws Exception
  {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element r = doc.createElementNS("http://www.opengis.net/ogc", "ServiceExceptionReport");
    r.setAttribute("version", "1.2.0");
    Element e = doc.createElementNS("http://www.opengis.net/ogc", "ServiceException");
    e.setAttribute("code", code);
    e.setAttribute("locator", locator);
    e.setTextContent(text);
    // appendChild returns its argument, so the report becomes the root and the exception is nested
    // inside it.
    doc.appendChild(r).appendChild(e);
    return xml(new DOMSource(doc));
  }

  static byte[] xml(Source src) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The identity transformer uses its default output settings, which write an XML declaration
    // and UTF-8, matching the charset the WFS branch announces.
    TransformerFactory.newInstance().newTransformer().transform(src, new StreamResult(out));
    return out.toByteArray();
  }
}
