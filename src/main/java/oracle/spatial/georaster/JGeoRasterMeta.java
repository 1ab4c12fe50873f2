/*
 * Parses a georasterMetadata XML string into three views: object information (the raster type),
 * raster information (sizes, blocking, cell depth, interleaving, pyramid, compression) and spatial
 * reference information with a polynomial model between model coordinates and cells. The
 * constructor reads everything once and keeps no DOM, so later calls only read fields. validate()
 * checks these fields against one another. FunctionalFittingModel maps a model point to a cell at
 * a pyramid level and back.
 */
package oracle.spatial.georaster;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The metadata of a GeoRaster object: its georasterMetadata document, read into object, raster
 * and spatial reference information.
 */
public class JGeoRasterMeta
{
  /**
   * Indexed by dimension number, so DIMS[i] names dimension i in validation messages.
   */
  static final String[]     DIMS        = { "ROW", "COLUMN", "BAND" };
  static final List<String> CELL_DEPTHS = Arrays.asList( "1BIT", "2BIT", "4BIT", "8BIT_U", "8BIT_S", "16BIT_U",
                                            "16BIT_S", "32BIT_U", "32BIT_S", "32BIT_REAL", "64BIT_REAL" );

  protected String               m_xml;
  protected JGeoRaster           m_geor;
  protected String               m_rootName;
  protected ObjectInfo           m_objectInfo;
  protected RasterInfo           m_rasterInfo;
  protected SpatialReferenceInfo m_srInfo;

  public JGeoRasterMeta( String xml, JGeoRaster geor ) throws GeoRasterException
  {
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware( true );
      // Namespace awareness is needed because child() matches getLocalName(), which is null for
      // elements from a non-namespace-aware parser.
      Element root = f.newDocumentBuilder().parse( new InputSource( new StringReader( xml ) ) ).getDocumentElement();
      m_rootName = root.getLocalName();
      m_objectInfo = new ObjectInfo( child( root, "objectInfo" ) );
      m_rasterInfo = new RasterInfo( child( root, "rasterInfo" ) );
      m_srInfo = new SpatialReferenceInfo( child( root, "spatialReferenceInfo" ) );
    }
    catch( Exception e )
    {
      // Any failure becomes a GeoRasterException, including malformed XML, a null string and a
      // NumberFormatException from a non-numeric value.
      throw new GeoRasterException( "Invalid GeoRaster metadata: " + e.getMessage() );
    }
    // Set only after parsing succeeds, so a failed construction leaves no half-filled object
    // behind.
    m_xml = xml;
    m_geor = geor;
  }

  public String getXMLString()
  {
    return m_xml;
  }

  public ObjectInfo getObjectInfo()
  {
    return m_objectInfo;
  }

  public RasterInfo getRasterInfo()
  {
    return m_rasterInfo;
  }

  public SpatialReferenceInfo getSpatialReferenceInfo()
  {
    return m_srInfo;
  }

  /**
   * Checks that the metadata describe a raster that can be stored and read: the raster type and
   * the dimensions agree, sizes, blocks, cell depth, interleaving and pyramid are valid, and a
   * georeferenced raster has an SRID and a complete polynomial model.
   */
  public boolean validate() throws GeoRasterException
  {
    RasterInfo ri = m_rasterInfo;
    Integer type = m_objectInfo.getRasterType();
    check( "georasterMetadata".equals( m_rootName ), "the root element is not georasterMetadata" );
    // raster type: 2 spatial dimensions, then 1 with a band dimension, 0 without
    check( type != null && type / 10000 == 2 && type / 1000 % 10 <= 1, "invalid raster type " + type );
    // The thousands digit gives the dimension count on top of the two spatial ones: 21001 gives 2
    // + 1 = 3 and 20001 gives 2. The check above has already rejected a null type.
    int dims = 2 + type / 1000 % 10;
    check( ri.getTotalDimensions() != null && ri.getTotalDimensions() == dims,
           "totalDimensions " + ri.getTotalDimensions() + " does not match raster type " + type );
    check( CELL_DEPTHS.contains( ri.getCellDepth() ), "invalid cellDepth " + ri.getCellDepth() );
    for( int i = 0; i < dims; i++ )
    {
      Long size = ri.getDimensionSize( i );
      check( size != null && size > 0, "invalid size of dimension " + DIMS[i] );
      // getBlockSize falls back to the dimension size, then to 1, so an unblocked dimension
      // passes.
      check( ri.getBlockSize( i ) > 0 && ri.getBlockSize( i ) <= size, "invalid block size of dimension " + DIMS[i] );
      check( ri.getULTCoordinate( i ) != null, "no ULTCoordinate of dimension " + DIMS[i] );
    }
    // A two-dimensional type may still give a band size, but only as 1.
    check( dims == 3 || ri.getDimensionSize( 2 ) == null || ri.getDimensionSize( 2 ) == 1,
           "raster type " + type + " has no band dimension" );
    check( Arrays.asList( "BSQ", "BIL", "BIP" ).contains( ri.getInterleaving() ),
           "invalid interleaving " + ri.getInterleaving() );
    Long max = ri.getPyramidMaxLevel();
    // Each pyramid level halves rows and columns, so 2^maxLevel may not exceed the smaller of the
    // two. For 512 by 300 cells, level 8 (256) passes and level 9 (512) fails. The sizes are
    // non-null here because the loop above checked them.
    check( max == null || max >= 0 && ( 1L << max ) <= Math.min( ri.getDimensionSize( 0 ), ri.getDimensionSize( 1 ) ),
           "invalid pyramid maxLevel " + max );
    if( m_srInfo.m_referenced )
    {
      FunctionalFittingModel m = m_srInfo.m_model;
      check( m_srInfo.m_srid > 0, "a georeferenced raster needs an SRID" );
      check( m.m_declared, "a georeferenced raster needs a polynomialModel" );
      // Index 3 holds nCoefficients, so a complete polynomial has its 4 header values plus that
      // many coefficients.
      for( Vector p : new Vector[] { m.m_p, m.m_q, m.m_r, m.m_s } )
        check( p.size() == 4 + ( (Integer) p.get( 3 ) ).intValue(), "incomplete polynomial " + p );
    }
    return true;
  }

  private static void check( boolean valid, String message ) throws GeoRasterException
  {
    if( !valid )
      throw new GeoRasterException( "Invalid GeoRaster metadata: " + message );
  }

  /** The first child element of e with the local name, or null. */
  static Element child( Element e, String name )
  {
    // A null element yields null, so chained lookups through missing elements return null instead
    // of throwing.
    for( Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling() )
      if( n instanceof Element && name.equals( n.getLocalName() ) )
        return (Element) n;
    return null;
  }

  /** The text of the element at the path below e, or null. */
  static String text( Element e, String... path )
  {
    // Each step narrows to the first matching child. Once one step is missing, e stays null for
    // the rest of the path.
    for( String p : path )
      e = child( e, p );
    return e == null ? null : e.getTextContent().trim();
  }

  static Long number( String s )
  {
    // An absent or empty value becomes null. Other non-numeric text throws a
    // NumberFormatException.
    return s == null || s.length() == 0 ? null : Long.valueOf( s );
  }

  static double number( Element e, String attribute, double value )
  {
    // DOM returns an empty string for a missing attribute, so the default is used both for that
    // and for a missing element.
    return e == null || e.getAttribute( attribute ).length() == 0 ? value : Double.parseDouble( e.getAttribute( attribute ) );
  }

  public static class ObjectInfo
  {
    protected Integer m_rasterType;

    ObjectInfo( Element e )
    {
      Long type = number( text( e, "rasterType" ) );
      m_rasterType = type == null ? null : Integer.valueOf( type.intValue() );
    }

    public Integer getRasterType()
    {
      return m_rasterType;
    }
  }

  /** Sizes, ULT coordinates and block sizes by dimension: 0 row, 1 column, 2 band. */
  public static class RasterInfo
  {
    protected Long[] m_size = new Long[3], m_ult = new Long[3], m_blockSize = new Long[3];
    protected Long   m_totalDimensions, m_maxLevel;
    protected String m_cellDepth, m_interleaving, m_compression;

    RasterInfo( Element e )
    {
      m_cellDepth = text( e, "cellDepth" );
      m_interleaving = text( e, "interleaving" );
      m_compression = text( e, "compression", "type" );
      m_totalDimensions = number( text( e, "totalDimensions" ) );
      m_maxLevel = number( text( e, "pyramid", "maxLevel" ) );
      String[] ult = { "row", "column", "band" }, block = { "rowBlockSize", "columnBlockSize", "bandBlockSize" };
      for( int i = 0; i < 3; i++ )
      {
        m_ult[i] = number( text( e, "ULTCoordinate", ult[i] ) );
        m_blockSize[i] = number( text( e, "blocking", block[i] ) );
      }
      // Only elements have a non-null local name, so the cast to Element is valid. The type
      // attribute is matched without regard to case, and a later dimensionSize of the same type
      // overrides an earlier one.
      for( Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling() )
        if( "dimensionSize".equals( n.getLocalName() ) )
          for( int i = 0; i < 3; i++ )
            if( DIMS[i].equalsIgnoreCase( ( (Element) n ).getAttribute( "type" ) ) )
              m_size[i] = number( text( (Element) n, "size" ) );
    }

    public Long getDimensionSize( int dim )
    {
      return m_size[dim];
    }

    public Long getULTCoordinate( int dim )
    {
      return m_ult[dim];
    }

    /** The block size; an unblocked raster is one block. */
    public long getBlockSize( int dim )
    {
      // Example: with no blocking and 300 rows, the block size of dimension 0 is 300. With neither
      // value present, it is 1.
      Long size = m_blockSize[dim] != null ? m_blockSize[dim] : m_size[dim];
      return size != null ? size.longValue() : 1;
    }

    public Long getTotalDimensions()
    {
      return m_totalDimensions;
    }

    public Long getPyramidMaxLevel()
    {
      return m_maxLevel;
    }

    public String getCellDepth()
    {
      return m_cellDepth;
    }

    /** The bits of one cell: 8 for 8BIT_U. */
    public int getCellDepthBits()
    {
      // Drops everything from BIT on: 16BIT_S gives 16 and 1BIT gives 1.
      return m_cellDepth == null ? 0 : Integer.parseInt( m_cellDepth.replaceAll( "BIT.*", "" ) );
    }

    public String getInterleaving()
    {
      return m_interleaving;
    }

    public String getCompressionType()
    {
      return m_compression;
    }
  }

  public static class SpatialReferenceInfo
  {
    protected boolean                m_referenced;
    protected int                    m_srid;
    protected FunctionalFittingModel m_model;

    SpatialReferenceInfo( Element e )
    {
      m_referenced = "TRUE".equalsIgnoreCase( text( e, "isReferenced" ) );
      Long srid = number( text( e, "SRID" ) );
      m_srid = srid == null ? 0 : srid.intValue();
      // A raster that is not referenced gets the default model, even if a polynomialModel element
      // is present.
      m_model = new FunctionalFittingModel( m_referenced ? child( e, "polynomialModel" ) : null );
    }

    /** The SRID of the model coordinates, 0 when the raster is not georeferenced. */
    public int getModelSRID()
    {
      return m_referenced ? m_srid : 0;
    }

    public FunctionalFittingModel getFunctionalFittingModel()
    {
      return m_model;
    }

    /** The cell (row, column) at a pyramid level of a model point. */
    public double[] getCellCoordinate( double x, double y, long level )
    {
      return m_model.cell( x, y, level );
    }

    /** The model point (x, y) of a cell at a pyramid level; null if the model has no inverse. */
    public double[] getModelCoordinate( long row, long column, long level )
    {
      return m_model.model( row, column, level );
    }
  }

  /**
   * The polynomial model from model (x, y) to cell space: row = p/q and column = r/s, each on
   * normalized coordinates ((x - xOff) / xScale) and scaled back ((p/q) * rowScale + rowOff). A
   * polynomial is a Vector [pType, nVars, order, nCoefficients, coefficients...], with the terms
   * by degree: 1, x, y, x^2, xy, y^2, ... Without a model the cell space itself is used: column = x,
   * row = -y.
   */
  public static class FunctionalFittingModel
  {
    protected boolean m_declared;
    protected Vector  m_p, m_q, m_r, m_s;
    protected double  m_rowOff, m_colOff, m_xOff, m_yOff, m_rowScale, m_colScale, m_xScale, m_yScale;

    FunctionalFittingModel( Element e )
    {
      // The defaults below make p = -y, q = 1, r = x and s = 1, with zero offsets and unit scales.
      // So without a model, row = -y and column = x.
      m_declared = e != null;
      m_p = polynomial( child( e, "pPolynomial" ), 0, 0, -1 );
      m_q = polynomial( child( e, "qPolynomial" ), 1 );
      m_r = polynomial( child( e, "rPolynomial" ), 0, 1, 0 );
      m_s = polynomial( child( e, "sPolynomial" ), 1 );
      m_rowOff = number( e, "rowOff", 0 );
      m_colOff = number( e, "columnOff", 0 );
      m_xOff = number( e, "xOff", 0 );
      m_yOff = number( e, "yOff", 0 );
      m_rowScale = number( e, "rowScale", 1 );
      m_colScale = number( e, "columnScale", 1 );
      m_xScale = number( e, "xScale", 1 );
      m_yScale = number( e, "yScale", 1 );
    }

    private static Vector polynomial( Element e, double... otherwise )
    {
      Vector p = new Vector();
      // If the polynomialCoefficients child is missing, text() returns null and this line throws.
      // The constructor turns that into a GeoRasterException.
      String[] c = e == null ? new String[0] : text( e, "polynomialCoefficients" ).split( "\\s+" );
      if( e == null )
      {
        // A default with several values is a first-order polynomial in two variables (1, x, y). A
        // single value is a constant, with order 0 and nVars 0.
        int order = otherwise.length > 1 ? 1 : 0;
        p.addAll( Arrays.asList( 1, 2 * order, order, otherwise.length ) );
        for( double v : otherwise )
          p.add( v );
        return p;
      }
      for( String a : new String[] { "pType", "nVars", "order", "nCoefficients" } )
        p.add( Integer.valueOf( e.getAttribute( a ) ) );
      for( String v : c )
        if( v.length() > 0 )
          p.add( Double.valueOf( v ) );
      return p;
    }

    public Vector getRowNumerator()
    {
      return m_p;
    }

    public Vector getColNumerator()
    {
      return m_r;
    }

    private static int order( Vector p )
    {
      return ( (Integer) p.get( 2 ) ).intValue();
    }

    private static double c( Vector p, int i )
    {
      // Coefficients past the end of the list count as 0, so a short polynomial still evaluates.
      return 4 + i < p.size() ? ( (Double) p.get( 4 + i ) ).doubleValue() : 0;
    }

    private static double value( Vector p, double x, double y )
    {
      double v = 0;
      // k runs through the coefficients in the order of the terms: d = 0 gives 1, d = 1 gives x
      // and y, d = 2 gives x^2, xy and y^2, matching the listed order.
      for( int d = 0, k = 0; d <= order( p ); d++ )
        for( int i = d; i >= 0; i-- )
          v += c( p, k++ ) * Math.pow( x, i ) * Math.pow( y, d - i );
      return v;
    }

    double[] cell( double x, double y, long level )
    {
      // Each pyramid level halves the cell coordinates. Example with the default model: x = 10, y
      // = -20 at level 1 gives row (20 * 1 + 0) / 2 = 10 and column 10 / 2 = 5.
      double xn = ( x - m_xOff ) / m_xScale, yn = ( y - m_yOff ) / m_yScale, f = Math.pow( 2, level );
      return new double[] { ( value( m_p, xn, yn ) / value( m_q, xn, yn ) * m_rowScale + m_rowOff ) / f,
                            ( value( m_r, xn, yn ) / value( m_s, xn, yn ) * m_colScale + m_colOff ) / f };
    }

    /** The inverse of cell(), for a model of order 1 with constant denominators. */
    double[] model( double row, double column, long level )
    {
      // The inverse exists in closed form only when both numerators are linear and both
      // denominators are constant.
      if( order( m_p ) > 1 || order( m_r ) > 1 || order( m_q ) > 0 || order( m_s ) > 0 )
        return null;
      double f = Math.pow( 2, level );
      double a = ( row * f - m_rowOff ) / m_rowScale * c( m_q, 0 ) - c( m_p, 0 );
      double b = ( column * f - m_colOff ) / m_colScale * c( m_s, 0 ) - c( m_r, 0 );
      // The two linear equations are solved by Cramer's rule. A zero determinant means the map
      // cannot be inverted.
      double det = c( m_p, 1 ) * c( m_r, 2 ) - c( m_p, 2 ) * c( m_r, 1 );
      if( det == 0 )
        return null;
      // Example with the default model (p1 = 0, p2 = -1, r1 = 1, r2 = 0): det = 1. Row 10, column
      // 5 at level 1 give a = 20 and b = 10, so x = 10 and y = -20, which reverses cell().
      return new double[] { ( a * c( m_r, 2 ) - c( m_p, 2 ) * b ) / det * m_xScale + m_xOff,
                            ( c( m_p, 1 ) * b - c( m_r, 1 ) * a ) / det * m_yScale + m_yOff };
    }
  }
}
