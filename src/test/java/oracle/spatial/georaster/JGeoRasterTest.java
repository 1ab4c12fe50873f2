/*
 * Checks JGeoRaster against a database built from a script: finding a raster by its raster data
 * table and id, validating it, and storing and reading back its spatial extent. It also checks
 * that a store touches only its own row, and that an unknown raster id, a changed raster type and
 * edited metadata XML are refused. The database is shared by the class, so committed changes last
 * across tests. The first test leaves row 1 with no extent, and storesOnlyItsOwnRow deletes the
 * row it inserts.
 */
package oracle.spatial.georaster;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import harness.TestDatabase;

import oracle.spatial.geometry.JGeometry;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

import org.junit.ClassRule;
import org.junit.Test;

public class JGeoRasterTest
{
  @ClassRule
  public static TestDatabase db = new TestDatabase( "oracle/spatial/georaster/raster.sql" );

  /**
   * Reads row 1 from the table afresh, so the object reflects what was stored rather than an
   * object held in memory.
   */
  private static JGeoRaster fromRow( Connection c ) throws Exception
  {
    ResultSet rs = c.createStatement().executeQuery( "SELECT GEOR FROM IMAGES WHERE ID = 1" );
    rs.next();
    return new JGeoRaster( (STRUCT) rs.getObject( 1 ) );
  }

  /** A raster found by its table and id validates; an extent stored (or none) is read back. */
  @Test
  public void loadsValidatesAndStores() throws Exception
  {
    Connection c = db.connection();
    // The lower-case table name is accepted here and at 299 in upper case, while the getters
    // return upper-case names.
    JGeoRaster r = new JGeoRaster( c, "images_rdt", new NUMBER( 1 ) );
    assertEquals( "IMAGES", r.getGeoRasterTable() );
    assertEquals( "GEOR", r.getGeoRasterColumn() );
    assertEquals( 21001, r.getRasterType() );
    assertTrue( r.validate() );
    assertArrayEquals( new double[] { -10, 46, -6, 50 }, r.getSpatialExtent().getMBR(), 0 );

    // Raising the minimum y from 46 to 47 lets the read-back show that the stored extent, not the
    // original, came back.
    r.setSpatialExtent( new JGeometry( -10, 47, -6, 50, 8307 ) );
    r.storeToDB();
    c.commit();
    JGeoRaster stored = fromRow( db.connection() );
    assertEquals( "IMAGES_RDT", stored.getRasterDataTable() );
    assertArrayEquals( new double[] { -10, 47, -6, 50 }, stored.getSpatialExtent().getMBR(), 0 );
    assertTrue( stored.validate() );

    // A null extent is stored and read back as null.
    stored.setSpatialExtent( null );
    stored.storeToDB();
    stored.getConnection().commit();
    assertNull( fromRow( c ).getSpatialExtent() );
    c.close();
  }

  /** Storing a raster leaves another GeoRaster object of the same raster id in another table as it was. */
  @Test
  public void storesOnlyItsOwnRow() throws Exception
  {
    Connection c = db.connection();
    // A second raster data table is made so that SDO_GEOR.INIT can create a GeoRaster with raster
    // id 1, the same id as row 1, in a different table.
    c.createStatement().execute( "CREATE TABLE OTHER_RDT (RASTERID NUMBER, PYRAMIDLEVEL NUMBER, BANDBLOCKNUMBER NUMBER, " +
      "ROWBLOCKNUMBER NUMBER, COLUMNBLOCKNUMBER NUMBER, BLOCKMBR SDO_GEOMETRY, RASTERBLOCK BLOB)" );
    c.createStatement().execute( "INSERT INTO IMAGES VALUES (9, 'other', SDO_GEOR.INIT('other_rdt', 1))" );
    c.commit();
    PreparedStatement other = c.prepareStatement( "SELECT GEOR FROM IMAGES WHERE ID = 9" );
    ResultSet rs = other.executeQuery();
    rs.next();
    int type = new JGeoRaster( (STRUCT) rs.getObject( 1 ) ).getRasterType();
    // Row 1 is stored unchanged, and afterwards the prepared query is run again to compare row 9's
    // raster type with the one read before the store.
    new JGeoRaster( c, "images_rdt", new NUMBER( 1 ) ).storeToDB();
    c.commit();
    rs = other.executeQuery();
    rs.next();
    assertEquals( type, new JGeoRaster( (STRUCT) rs.getObject( 1 ) ).getRasterType() );
    c.createStatement().execute( "DELETE FROM IMAGES WHERE ID = 9" );
    c.commit();
    c.close();
  }

  /** An unknown raster, a raster type other than the metadata's and inconsistent metadata are refused. */
  @Test
  public void refusesUnknownRastersAndInvalidMetadata() throws Exception
  {
    Connection c = db.connection();
    try
    {
      // No object with raster id 3 exists in images_rdt, so construction itself throws.
      new JGeoRaster( c, "images_rdt", new NUMBER( 3 ) );
      fail();
    }
    catch( GeoRasterException e )
    {
      assertEquals( "Can not find a GeoRaster object with specified rdt and rid.", e.getMessage() );
    }
    JGeoRaster r = new JGeoRaster( c, "IMAGES_RDT", new NUMBER( 1 ) );
    // The type differs from the one in the metadata, so validate throws instead of returning
    // false.
    r.setRasterType( 20001 );
    try
    {
      r.validate();
      fail();
    }
    catch( GeoRasterException e )
    {
    }
    String xml = r.getMetadataObject().getXMLString();
    // Each pair edits the valid metadata XML of row 1; String.replace changes every match. Each
    // edited copy must fail validation with an "Invalid GeoRaster metadata" message, and
    // fail(f[1]) names any edit that passed.
    String[][] faults = { { "<rowBlockSize>4", "<rowBlockSize>16" }, { "<maxLevel>1", "<maxLevel>4" },
                          { "<SRID>8307", "<SRID>0" }, { "8BIT_U", "8BIT" }, { "Dimensions>3", "Dimensions>2" },
                          { "<interleaving>BSQ", "<interleaving>BXX" }, { "-2</polynomialC", "</polynomialC" } };
    for( String[] f : faults )
      try
      {
        new JGeoRasterMeta( xml.replace( f[0], f[1] ), r ).validate();
        fail( f[1] );
      }
      catch( GeoRasterException e )
      {
        assertTrue( e.getMessage().startsWith( "Invalid GeoRaster metadata" ) );
      }
    c.close();
  }
}
