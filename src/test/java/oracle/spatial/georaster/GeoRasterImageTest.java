/*
 * Reads GeoRaster objects from the IMAGES table of a database built from a script. It checks
 * cell-to-model coordinate conversion, windowed reads at pyramid levels 0 and 1, band-to-colour
 * selection, bitmap masks and image operations, comparing samples with a formula of row, column
 * and band. load fetches a GEOR value and wraps it, and the tests work on the image object it
 * yields. That object keeps its red, green and blue band choices between calls, so each assertion
 * depends on the set calls made before it.
 */
package oracle.spatial.georaster;

import static org.junit.Assert.*;

import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.sql.ResultSet;
import java.util.Vector;

import harness.TestDatabase;

import oracle.spatial.georaster.image.GeoRasterImage;
import oracle.spatial.georaster.image.GeoRasterImageProcessUtil;
import oracle.sql.STRUCT;

import org.junit.ClassRule;
import org.junit.Test;

public class GeoRasterImageTest
{
  @ClassRule
  public static TestDatabase db = new TestDatabase( "oracle/spatial/georaster/raster.sql" );

  /**
   * Fetches the GEOR column of the IMAGES row with the given id and wraps the Oracle STRUCT in a
   * JGeoRaster.
   */
  private static JGeoRaster load( int id ) throws Exception
  {
    ResultSet rs = db.connection().createStatement().executeQuery( "SELECT GEOR FROM IMAGES WHERE ID = " + id );
    rs.next();
    return new JGeoRaster( (STRUCT) rs.getObject( 1 ) );
  }

  /** Asserts the samples of band b of a w x h image: value(row, column) = 16 row + 2 column + b. */
  private static void assertCells( RenderedImage im, int w, int h, int r0, int c0, int step, int[] bands )
  {
    // r0 and c0 are the first row and column of the window at the level read, and step is the
    // number of level-0 cells per cell of that level. At level 1 with r0 = c0 = 1 and step 2, the
    // first sample of band 0 is 16*2*1 + 2*2*1 + 0 = 36. bands[b] is the source band expected in
    // output band b.
    assertEquals( w, im.getWidth() );
    assertEquals( h, im.getHeight() );
    Raster d = im.getData();
    for( int y = 0; y < h; y++ )
      for( int x = 0; x < w; x++ )
        for( int b = 0; b < bands.length; b++ )
          assertEquals( 16 * step * ( r0 + y ) + 2 * step * ( c0 + x ) + bands[b], d.getSample( x, y, b ) );
  }

  /** Windows of model boxes at pyramid levels 0 and 1, across blocks, cut to the raster, in color and gray. */
  @Test
  public void readsWindowsAtPyramidLevels() throws Exception
  {
    JGeoRaster r = load( 1 );
    JGeoRasterMeta.SpatialReferenceInfo sr = r.getMetadataObject().getSpatialReferenceInfo();
    assertEquals( 8307, sr.getModelSRID() );
    assertArrayEquals( new double[] { 3, 3 }, sr.getCellCoordinate( -8.5, 48.5, 0 ), 0 );
    // One level up, cell coordinates are halved: (3, 3) at level 0 is (1.5, 1.5) at level 1.
    assertArrayEquals( new double[] { 1.5, 1.5 }, sr.getCellCoordinate( -8.5, 48.5, 1 ), 0 );
    assertArrayEquals( new double[] { -8.5, 48.5 }, sr.getModelCoordinate( 3, 3, 0 ), 0 );
    assertArrayEquals( new double[] { -9, 48 }, sr.getModelCoordinate( 2, 1, 1 ), 0 );

    long[] clip = new long[4];
    GeoRasterImage gi = r.getGeoRasterImageObject();
    // After the level come the first row, first column, last row and last column, all inclusive,
    // so rows 2..5 and columns 3..6 give the 4 x 4 window starting at row 2, column 3.
    assertCells( gi.getRasterImage( 0, 2, 3, 5, 6, clip ), 4, 4, 2, 3, 1, new int[] { 0, 1, 2 } );
    // Rows and columns 1..9 are cut to 1..3 at level 1, and clip receives the window actually
    // read.
    assertCells( gi.getRasterImage( 1, 1, 1, 9, 9, clip ), 3, 3, 1, 1, 2, new int[] { 0, 1, 2 } );
    assertArrayEquals( new long[] { 1, 1, 3, 3 }, clip );
    // Band numbers here count from 1: red 3, green 1 and blue 2 give source bands 2, 0 and 1,
    // which is the bands array passed below.
    gi.setRed( 3 );
    gi.setGreen( 1 );
    gi.setBlue( 2 );
    assertCells( gi.getRasterImage( 0, 7, 0, 7, 7, clip ), 8, 1, 7, 0, 1, new int[] { 2, 0, 1 } );
    // With all three colours on band 3, the image has one output band, taken from band index 2.
    gi.setGreen( 3 );
    gi.setBlue( 3 );
    assertCells( gi.getRasterImage( 0, 0, 0, 1, 1, clip ), 2, 2, 0, 0, 1, new int[] { 2 } );
    // Row 8 lies past the last row, 7, so nothing is left of the window and null comes back.
    assertNull( gi.getRasterImage( 0, 8, 0, 9, 3, clip ) );

    // 4-bit cells interleaved by pixel; without georeference, column = x and row = -y
    JGeoRaster n = load( 2 );
    assertEquals( 0, n.getMetadataObject().getSpatialReferenceInfo().getModelSRID() );
    assertArrayEquals( new double[] { 2, -1 }, n.getMetadataObject().getSpatialReferenceInfo().getModelCoordinate( 1, 2, 0 ), 0 );
    n.getGeoRasterImageObject().setRed( 2 );
    n.getGeoRasterImageObject().setGreen( 2 );
    n.getGeoRasterImageObject().setBlue( 2 );
    // Rows 0..1 and columns 0..2 give 3 x 2 cells, and getSamples reads band 0 of all six, row by
    // row.
    Raster d = n.getGeoRasterImageObject().getRasterImage( 0, 0, 0, 1, 2, clip ).getData();
    assertArrayEquals( new int[] { 1, 3, 5, 7, 9, 11 }, d.getSamples( 0, 0, 3, 2, 0, (int[]) null ) );
  }

  /** The bitmap mask of layer 0 becomes alpha; each image operation of the theme maps known values. */
  @Test
  public void masksAndProcessesImages() throws Exception
  {
    GeoRasterImage gi = load( 1 ).getGeoRasterImageObject();
    gi.setGreen( 1 );
    gi.setBlue( 1 );
    Vector layers = new Vector();
    layers.add( Integer.valueOf( 0 ) );
    // The two values after the layer list show up in band 1 of the result: 250 at (5, 3) and 10 at
    // (6, 3).
    RenderedImage im = gi.getRasterImageWithMask( 0, 0, 0, 7, 7, layers, 10, 250, new long[4] );
    assertEquals( 250, im.getData().getSample( 5, 3, 1 ) );
    assertEquals( 10, im.getData().getSample( 6, 3, 1 ) );

    // band 0: 16 row + 2 column, 0 .. 126; sample (x, y) of each result
    GeoRasterImageProcessUtil ip = new GeoRasterImageProcessUtil( im );
    int[][] expected = { { 0, 4, 132 }, { 7, 7, 255 }, { 0, 2, 0 }, { 0, 4, 255 }, { 1, 0, 12 },
                         { 7, 7, 124 }, { 0, 4, 130 }, { 0, 4, 128 }, { 0, 4, 129 } };
    RenderedImage[] results = { ip.amplitudeRescaling( 25, 75 ), ip.amplitudeRescaling(),
                                ip.changeThreshold( 30, 40, 32 ), ip.changeThreshold( 0, 0, 64 ),
                                ip.changeBrightness( 138 ), ip.changeContrast( 256 ), ip.equalize(),
                                ip.piecewiseLinearStretch(), ip.normalize() };
    // Each result is checked at its own (x, y) in band 0, and the operation index in the message
    // names the one that failed.
    for( int i = 0; i < results.length; i++ )
    {
      Raster d = results[i].getData();
      assertEquals( "operation " + i, expected[i][2], d.getSample( expected[i][0], expected[i][1], 0 ) );
      // Band 1 holds 10 at (7, 0) in every result.
      assertEquals( 10, d.getSample( 7, 0, 1 ) );
    }
  }
}
