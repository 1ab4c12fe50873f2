package oracle.spatial.georaster;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * The cells of a GeoRaster object, read block by block from its raster data table. At pyramid
 * level L the raster has rows >> L by columns >> L cells, cut into blocks of the block size (at
 * most the level size). A block holds its bands interleaved as the metadata says (BSQ, BIL or BIP),
 * cells of cellDepth bits, big-endian, packed from the high bit. The bitmap mask of layer n (0
 * the object layer, 1.. the bands) is kept in 1-bit blocks with bandBlockNumber -1-n; a set bit
 * marks a valid cell.
 */
public class JRaster
{
  protected JGeoRaster m_geor;

  public JRaster( JGeoRaster geor )
  {
    m_geor = geor;
  }

  /** The number of rows (dim 0) or columns (dim 1) at a pyramid level. */
  public long getLevelSize( int dim, int level )
  {
    return Math.max( 1, m_geor.getMetadataObject().getRasterInfo().getDimensionSize( dim ) >> level );
  }

  /**
   * The values of the cells in rows minr..maxr and columns minc..maxc at a pyramid level, for each
   * band asked (0-based), row by row. Cells of a missing block are 0.
   */
  public double[][] getCells( int level, long minr, long minc, long maxr, long maxc, int[] bands )
    throws GeoRasterException
  {
    return read( level, minr, minc, maxr, maxc, bands, false );
  }

  /**
   * 1 for the cells of the window that the bitmap masks of all the layers mark valid, else 0. A
   * layer without a mask marks all cells valid.
   */
  public double[] getMask( int level, long minr, long minc, long maxr, long maxc, int[] layers )
    throws GeoRasterException
  {
    double[] valid = new double[(int) ( ( maxr - minr + 1 ) * ( maxc - minc + 1 ) )];
    java.util.Arrays.fill( valid, 1 );
    for( double[] mask : read( level, minr, minc, maxr, maxc, layers, true ) )
      for( int i = 0; i < valid.length; i++ )
        valid[i] = Math.min( valid[i], mask[i] );
    return valid;
  }

  private double[][] read( int level, long minr, long minc, long maxr, long maxc, int[] bands, boolean mask )
    throws GeoRasterException
  {
    JGeoRasterMeta.RasterInfo ri = m_geor.getMetadataObject().getRasterInfo();
    String compression = ri.getCompressionType();
    if( compression != null && !compression.equalsIgnoreCase( "NONE" ) )
      throw new GeoRasterException( "Compressed raster blocks are not supported: " + compression );
    long rb = Math.min( ri.getBlockSize( 0 ), getLevelSize( 0, level ) );
    long cb = Math.min( ri.getBlockSize( 1 ), getLevelSize( 1, level ) );
    long bb = mask ? 1 : Math.min( ri.getBlockSize( 2 ), ri.getDimensionSize( 2 ) == null ? 1 : ri.getDimensionSize( 2 ) );
    String depth = mask ? "1BIT" : ri.getCellDepth(), il = mask ? "BSQ" : ri.getInterleaving();
    int bits = mask ? 1 : ri.getCellDepthBits(), w = (int) ( maxc - minc + 1 );
    Hashtable blocks;
    try
    {
      blocks = m_geor.getSdoGeorPKG().getRasterBlocks( m_geor.getRasterDataTable(), m_geor.getRasterID(), level,
                                                       minr / rb, minc / cb, maxr / rb, maxc / cb );
    }
    catch( SQLException e )
    {
      throw new GeoRasterException( e.getMessage() );
    }
    double[][] v = new double[bands.length][(int) ( maxr - minr + 1 ) * w];
    for( int k = 0; k < bands.length; k++ )
    {
      long bandBlock = mask ? -1 - bands[k] : bands[k] / bb, kb = mask ? 0 : bands[k] % bb;
      for( long br = minr / rb; br <= maxr / rb; br++ )
        for( long bc = minc / cb; bc <= maxc / cb; bc++ )
        {
          byte[] b = (byte[]) blocks.get( bandBlock + "," + br + "," + bc );
          for( long r = Math.max( minr, br * rb ); r <= Math.min( maxr, br * rb + rb - 1 ); r++ )
            for( long c = Math.max( minc, bc * cb ); c <= Math.min( maxc, bc * cb + cb - 1 ); c++ )
            {
              long i = r - br * rb, j = c - bc * cb;
              long index = "BSQ".equals( il ) ? ( kb * rb + i ) * cb + j
                         : "BIL".equals( il ) ? ( i * bb + kb ) * cb + j : ( i * cb + j ) * bb + kb;
              v[k][(int) ( ( r - minr ) * w + c - minc )] = b == null ? ( mask ? 1 : 0 ) : value( b, index, bits, depth );
            }
        }
    }
    return v;
  }

  /** The cell at the index of a block; 0 past its end. */
  private static double value( byte[] b, long index, int bits, String depth )
  {
    long bit = index * bits;
    int at = (int) ( bit / 8 );
    if( at + Math.max( bits / 8, 1 ) > b.length )
      return 0;
    if( bits < 8 )
      return ( b[at] >> (int) ( 8 - bits - bit % 8 ) ) & ( ( 1 << bits ) - 1 );
    ByteBuffer buf = ByteBuffer.wrap( b );
    switch( depth )
    {
      case "8BIT_U":     return b[at] & 0xff;
      case "8BIT_S":     return b[at];
      case "16BIT_U":    return buf.getShort( at ) & 0xffff;
      case "16BIT_S":    return buf.getShort( at );
      case "32BIT_U":    return buf.getInt( at ) & 0xffffffffL;
      case "32BIT_S":    return buf.getInt( at );
      case "32BIT_REAL": return buf.getFloat( at );
      default:           return buf.getDouble( at );
    }
  }
}
