package oracle.spatial.georaster.image;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Arrays;
import java.util.Vector;

import oracle.spatial.georaster.GeoRasterException;
import oracle.spatial.georaster.JGeoRaster;
import oracle.spatial.georaster.JGeoRasterMeta;
import oracle.spatial.georaster.JRaster;

/**
 * A window of a GeoRaster object at a pyramid level as an image: gray when red, green and blue
 * show the same band, else in color; with bitmap masks, the mask becomes its alpha. Cells keep
 * their values: up to 8 bits in bytes, 16 bits unsigned in shorts, all others as floats.
 */
public class GeoRasterImage
{
  protected JGeoRaster m_geor;
  protected int        m_red, m_green, m_blue;  // layer numbers (band + 1)

  public GeoRasterImage( JGeoRaster geor ) throws GeoRasterException
  {
    if( geor.getMetadataObject() == null )
      throw new GeoRasterException( "The GeoRaster object has no metadata." );
    m_geor = geor;
    Long bands = geor.getMetadataObject().getRasterInfo().getDimensionSize( 2 );
    int n = bands == null ? 1 : bands.intValue();
    m_red = 1;
    m_green = Math.min( 2, n );
    m_blue = Math.min( 3, n );
  }

  public void setRed( int layer )
  {
    m_red = layer;
  }

  public void setGreen( int layer )
  {
    m_green = layer;
  }

  public void setBlue( int layer )
  {
    m_blue = layer;
  }

  /**
   * The cells of rows minr..maxr and columns minc..maxc (from the raster's first cell) at a
   * pyramid level, cut to the raster; clip receives the window read (minr, minc, maxr, maxc).
   * Null when the window misses the raster.
   */
  public RenderedImage getRasterImage( int level, long minr, long minc, long maxr, long maxc, long[] clip )
    throws GeoRasterException
  {
    return image( level, minr, minc, maxr, maxc, null, 0, 0, clip );
  }

  /**
   * As getRasterImage, with an alpha of zeroMapping where the bitmap masks of the layers mark a
   * cell invalid and oneMapping where they mark it valid.
   */
  public RenderedImage getRasterImageWithMask( int level, long minr, long minc, long maxr, long maxc,
                                               Vector layers, int zeroMapping, int oneMapping, long[] clip )
    throws GeoRasterException
  {
    int[] l = new int[layers.size()];
    for( int i = 0; i < l.length; i++ )
      l[i] = ( (Number) layers.get( i ) ).intValue();
    return image( level, minr, minc, maxr, maxc, l, zeroMapping, oneMapping, clip );
  }

  private RenderedImage image( int level, long minr, long minc, long maxr, long maxc, int[] layers,
                               int zeroMapping, int oneMapping, long[] clip ) throws GeoRasterException
  {
    JRaster raster = m_geor.getRasterObject();
    JGeoRasterMeta.RasterInfo ri = m_geor.getMetadataObject().getRasterInfo();
    minr = Math.max( 0, minr );
    minc = Math.max( 0, minc );
    maxr = Math.min( maxr, raster.getLevelSize( 0, level ) - 1 );
    maxc = Math.min( maxc, raster.getLevelSize( 1, level ) - 1 );
    if( minr > maxr || minc > maxc )
      return null;
    if( clip != null )
    {
      clip[0] = minr;
      clip[1] = minc;
      clip[2] = maxr;
      clip[3] = maxc;
    }
    long n = ri.getDimensionSize( 2 ) == null ? 1 : ri.getDimensionSize( 2 );
    int[] bands = m_red == m_green && m_green == m_blue ? new int[] { m_red - 1 }
                                                       : new int[] { m_red - 1, m_green - 1, m_blue - 1 };
    for( int b : bands )
      if( b < 0 || b >= n )
        throw new GeoRasterException( "The raster has no layer " + ( b + 1 ) );
    double[][] cells = raster.getCells( level, minr, minc, maxr, maxc, bands );
    double[] mask = layers == null ? null : raster.getMask( level, minr, minc, maxr, maxc, layers );

    int bits = ri.getCellDepthBits(), w = (int) ( maxc - minc + 1 ), h = (int) ( maxr - minr + 1 );
    boolean alpha = mask != null, unsigned = ri.getCellDepth().endsWith( "BIT" ) || ri.getCellDepth().endsWith( "_U" );
    ColorSpace cs = ColorSpace.getInstance( bands.length == 1 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB );
    int transparency = alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE;
    ComponentColorModel cm;
    if( unsigned && bits <= 16 )
    {
      int[] nBits = new int[bands.length + ( alpha ? 1 : 0 )];
      Arrays.fill( nBits, bits );
      if( alpha )
        nBits[bands.length] = 8;
      cm = new ComponentColorModel( cs, nBits, alpha, false, transparency,
                                    bits > 8 ? DataBuffer.TYPE_USHORT : DataBuffer.TYPE_BYTE );
    }
    else
      cm = new ComponentColorModel( cs, alpha, false, transparency, DataBuffer.TYPE_FLOAT );
    WritableRaster wr = cm.createCompatibleWritableRaster( w, h );
    for( int b = 0; b < bands.length; b++ )
      wr.setSamples( 0, 0, w, h, b, cells[b] );
    if( alpha )
    {
      double scale = cm.getTransferType() == DataBuffer.TYPE_FLOAT ? 255 : 1;
      for( int i = 0; i < mask.length; i++ )
        mask[i] = ( mask[i] > 0 ? oneMapping : zeroMapping ) / scale;
      wr.setSamples( 0, 0, w, h, bands.length, mask );
    }
    return new BufferedImage( cm, wr, false, null );
  }
}
