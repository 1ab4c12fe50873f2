package oracle.xdo.svg;

import java.io.Reader;
import java.util.Vector;

import oracle.xdo.svg.obj.SVGPDFInfo;

public class SVGTranscoder {
  public static Vector transcode(Reader in, SVGPDFInfo info) {
    return new Vector();
  }
}
