package oracle.spatial.georaster.sql;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.sql.NUMBER;

/**
 * SQL access to the storage of GeoRaster objects on a connection: the blocks of their raster
 * data tables.
 */
public class SdoGeorPKG
{
  protected Connection m_connection;

  public SdoGeorPKG( Connection connection )
  {
    m_connection = connection;
  }

  /**
   * The blocks of a raster at a pyramid level in a range of row and column blocks, keyed by
   * "bandBlockNumber,rowBlockNumber,columnBlockNumber".
   */
  public Hashtable getRasterBlocks( String rdt, NUMBER rid, int level, long minRowBlock, long minColumnBlock,
                                    long maxRowBlock, long maxColumnBlock ) throws SQLException
  {
    Hashtable blocks = new Hashtable();
    PreparedStatement stmt = m_connection.prepareStatement(
      "select bandBlockNumber, rowBlockNumber, columnBlockNumber, rasterBlock from " + rdt +
      " where rasterId=? and pyramidLevel=? and rowBlockNumber between ? and ? and columnBlockNumber between ? and ?" );
    try
    {
      stmt.setBigDecimal( 1, rid.bigDecimalValue() );
      stmt.setInt( 2, level );
      stmt.setLong( 3, minRowBlock );
      stmt.setLong( 4, maxRowBlock );
      stmt.setLong( 5, minColumnBlock );
      stmt.setLong( 6, maxColumnBlock );
      ResultSet rs = stmt.executeQuery();
      while( rs.next() )
      {
        Blob b = rs.getBlob( 4 );
        if( b != null )
          blocks.put( rs.getLong( 1 ) + "," + rs.getLong( 2 ) + "," + rs.getLong( 3 ), b.getBytes( 1, (int) b.length() ) );
      }
    }
    finally
    {
      stmt.close();
    }
    return blocks;
  }
}
