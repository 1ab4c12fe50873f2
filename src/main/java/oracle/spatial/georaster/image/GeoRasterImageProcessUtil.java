package oracle.spatial.georaster.image;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Arrays;

/**
 * Image processing of GeoRaster images, band by band; an alpha band is kept. Each operation gives
 * a new 8-bit image, or null when it can not process the image. Stretches and thresholds work on
 * the cell values; brightness, contrast and equalization on levels 0..255 (a value scaled from the
 * full range of its band), where 128 leaves brightness and contrast as they are.
 */
public class GeoRasterImageProcessUtil
{
  protected RenderedImage m_image;

  /** Maps the values of one color band, in place, to levels 0..255; max is the band's full range. */
  private interface Mapping
  {
    void map( double[] values, double max );
  }

  public GeoRasterImageProcessUtil( RenderedImage image )
  {
    m_image = image;
  }

  public void setImage( RenderedImage image )
  {
    m_image = image;
  }

  /** Linear stretch of each band from its lowest to its highest value. */
  public RenderedImage amplitudeRescaling()
  {
    return amplitudeRescaling( 0, 100 );
  }

  /** Linear stretch of each band from its low to its high percentile (0..100). */
  public RenderedImage amplitudeRescaling( int low, int high )
  {
    return apply( ( v, max ) -> {
      double[] s = sorted( v );
      stretch( v, new double[] { percentile( s, low ), percentile( s, high ) }, new double[] { 0, 255 } );
    } );
  }

  /** Linear stretch of each band from its mean less two standard deviations to its mean plus two. */
  public RenderedImage normalize()
  {
    return apply( ( v, max ) -> {
      double sum = 0, squares = 0;
      for( double x : v )
      {
        sum += x;
        squares += x * x;
      }
      double mean = sum / v.length, sd = Math.sqrt( Math.max( 0, squares / v.length - mean * mean ) );
      stretch( v, new double[] { mean - 2 * sd, mean + 2 * sd }, new double[] { 0, 255 } );
    } );
  }

  /** Histogram equalization of each band's levels. */
  public RenderedImage equalize()
  {
    return apply( ( v, max ) -> {
      int[] cdf = new int[256];
      for( int i = 0; i < v.length; i++ )
        cdf[(int) level( v, i, max )]++;
      int first = 0;
      for( int l = 0; l < 256; l++ )
      {
        if( first == 0 )
          first = cdf[l];
        cdf[l] += l > 0 ? cdf[l - 1] : 0;
      }
      for( int i = 0; i < v.length; i++ )
        v[i] = v.length == first ? v[i] : 255.0 * ( cdf[(int) v[i]] - first ) / ( v.length - first );
    } );
  }

  /** Stretch of each band in four pieces: its quartiles are spread evenly over 0..255. */
  public RenderedImage piecewiseLinearStretch()
  {
    return apply( ( v, max ) -> {
      double[] s = sorted( v );
      stretch( v, new double[] { percentile( s, 0 ), percentile( s, 25 ), percentile( s, 50 ), percentile( s, 75 ),
                                 percentile( s, 100 ) }, new double[] { 0, 63.75, 127.5, 191.25, 255 } );
    } );
  }

  /** Adds value - 128 to each level. */
  public RenderedImage changeBrightness( int value )
  {
    return apply( ( v, max ) -> {
      for( int i = 0; i < v.length; i++ )
        v[i] = level( v, i, max ) + value - 128;
    } );
  }

  /** Scales each level's distance from 128 by value / 128. */
  public RenderedImage changeContrast( int value )
  {
    return apply( ( v, max ) -> {
      for( int i = 0; i < v.length; i++ )
        v[i] = ( level( v, i, max ) - 128 ) * value / 128.0 + 128;
    } );
  }

  /** 255 for cells at or above the threshold, else 0; cells in the no-data range low..high are 0. */
  public RenderedImage changeThreshold( double low, double high, double threshold )
  {
    return apply( ( v, max ) -> {
      for( int i = 0; i < v.length; i++ )
        v[i] = v[i] >= threshold && ( v[i] < low || v[i] > high ) ? 255 : 0;
    } );
  }

  private static double level( double[] v, int i, double max )
  {
    return v[i] = Math.max( 0, Math.min( 255, Math.round( v[i] * 255 / max ) ) );
  }

  private static double[] sorted( double[] v )
  {
    double[] s = v.clone();
    Arrays.sort( s );
    return s;
  }

  private static double percentile( double[] sorted, int p )
  {
    return sorted[(int) Math.round( ( sorted.length - 1 ) * Math.max( 0, Math.min( 100, p ) ) / 100.0 )];
  }

  /** Maps values piecewise linearly through the points from[k] -> to[k], kept at the ends. */
  private static void stretch( double[] v, double[] from, double[] to )
  {
    for( int i = 0; i < v.length; i++ )
    {
      int k = 1;
      while( k < from.length - 1 && v[i] > from[k] )
        k++;
      double d = from[k] - from[k - 1];
      v[i] = d <= 0 ? ( v[i] < from[k] ? to[k - 1] : to[k] ) : to[k - 1] + ( v[i] - from[k - 1] ) * ( to[k] - to[k - 1] ) / d;
    }
  }

  private RenderedImage apply( Mapping m )
  {
    if( m_image == null )
      return null;
    try
    {
      Raster r = m_image.getData();
      ColorModel cm = m_image.getColorModel();
      int w = r.getWidth(), h = r.getHeight(), n = cm.getNumColorComponents();
      boolean real = cm.getTransferType() == DataBuffer.TYPE_FLOAT || cm.getTransferType() == DataBuffer.TYPE_DOUBLE;
      ComponentColorModel out = new ComponentColorModel(
        ColorSpace.getInstance( n == 1 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB ), cm.hasAlpha(), false,
        cm.hasAlpha() ? Transparency.TRANSLUCENT : Transparency.OPAQUE, DataBuffer.TYPE_BYTE );
      WritableRaster wr = out.createCompatibleWritableRaster( w, h );
      for( int b = 0; b < cm.getNumComponents(); b++ )
      {
        double max = real ? 1 : ( 1L << cm.getComponentSize( b ) ) - 1;
        double[] v = r.getSamples( r.getMinX(), r.getMinY(), w, h, b, (double[]) null );
        if( b < n )
          m.map( v, max );
        for( int i = 0; i < v.length; i++ )
          v[i] = b < n ? Math.max( 0, Math.min( 255, Math.round( v[i] ) ) ) : level( v, i, max );
        wr.setSamples( 0, 0, w, h, b, v );
      }
      return new BufferedImage( out, wr, false, null );
    }
    catch( RuntimeException e )
    {
      return null;
    }
  }
}
