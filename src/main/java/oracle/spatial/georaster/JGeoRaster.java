package oracle.spatial.georaster;

import java.io.OutputStream;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.georaster.image.GeoRasterImage;
import oracle.spatial.georaster.sql.SdoGeorPKG;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.OPAQUE;
import oracle.sql.STRUCT;
import oracle.xdb.XMLType;

/**
 * Internal class for maintaining a georaster object
 */
public class JGeoRaster
{

  protected Connection      		m_connection        = null;
  protected String         		m_rasterDataTable   = null;
  protected NUMBER         		m_rasterID          = null;
  protected String        		m_schemaName 		= null;
  protected String        		m_tableName 		= null;
  protected String        		m_columnName 		= null;
  protected JGeometry       		m_spatialExtent     = null;
  protected int             		m_rasterType;
  protected JGeoRasterMeta  		m_meta              = null;
  protected String          		m_metaString        = null;
  protected JRaster         		m_raster            = null;
  protected GeoRasterImage		m_image				= null;
  protected SdoGeorPKG			m_sqlWrapper		= null;
  protected OutputStream    		m_errLog            = null;  // error message stream
  protected int                         m_dbMajorVersion    = 11;
  protected int                         m_dbMinorVersion    = 1;
  protected final String                QUERY1  = "select count(*) from all_sdo_geor_sysdata where raster_id=? and rdt_table_name=?";
  protected final String                QUERY2  = "select owner,table_name, column_name from all_sdo_geor_sysdata where raster_id=? and rdt_table_name=?";
  protected final String                ERROR1  = "RDT is invalid.";
  protected final String                ERROR2  = "Can not find a GeoRaster object with specified rdt and rid.";
  protected final String                ERROR3  = "Multiple GeoRaster objects associated with specified rdt and rid.";
  protected static boolean      		m_debug = false;

  // constructors
  public JGeoRaster()
  {
  }

  public JGeoRaster( STRUCT obj ) throws Exception
  {
    // Attributes are read by position: 0 raster type, 1 spatial extent, 2 raster data table name
    // (CLOB), 3 raster ID, 4 metadata. Changing the order breaks every cast below.
    Datum[] attrs = obj.getOracleAttributes();
    
    OracleConnection connection = (OracleConnection) obj.getOracleConnection();
    m_dbMajorVersion    = obj.getOracleConnection().getMetaData().getDatabaseMajorVersion();
    m_dbMinorVersion    = obj.getOracleConnection().getMetaData().getDatabaseMinorVersion();
    
    // type
    NUMBER type= (NUMBER)attrs[0];
    if( type != null )
      m_rasterType = type.intValue();

    String rdt = "", temp = "";
      // Handle CLOB data type attribute
      Reader in = attrs[2].characterStreamValue();
      char buf[] = new char[80]; // char buffer
      // Only one read is made, so at most the first 80 characters of the table name are kept. On
      // an empty stream read returns -1 and temp stays empty.
      int cLen = in.read( buf );
      for( int i = 0 ; i < cLen ; i++ )
        temp += buf[i];
      in.close();
      
      NUMBER id = (NUMBER) attrs[3];
      // Upper-cased because the sysdata queries compare rdt_table_name exactly, not
      // case-insensitively.
      rdt = temp.toUpperCase();
      // validate the rdt and rid
      validateConn( connection, rdt, id);
      
    // spatial extent
    STRUCT geom = (STRUCT)attrs[1];
    if(geom != null)
      m_spatialExtent = JGeometry.load(geom);

    // meta data
    OPAQUE opq = (OPAQUE) attrs[4];
    // A null metadata attribute is replaced by an empty georasterMetadata document, so
    // JGeoRasterMeta always receives parseable XML.
    if( opq == null )
      m_metaString = "<?xml version = '1.0' encoding = 'UTF-8'?><georasterMetadata xmlns=\"http://xmlns.oracle.com/spatial/georaster\"/>";
    else
    {
      XMLType xml = XMLType.createXML(opq);
      m_metaString = xml.getStringVal();
      xml.close();
    }
    
    // create connection
    m_connection = connection;
    // Auto-commit is turned off on the caller's connection. storeToDB never commits, so the caller
    // must commit or roll back.
    m_connection.setAutoCommit(false);
    
    m_rasterDataTable = rdt;
    m_rasterID = id;
    
    // create meta
    m_meta = new JGeoRasterMeta( m_metaString, this );  // initialize metadata object
    // create the raster
    m_raster = new JRaster( this );
    
    m_sqlWrapper = new SdoGeorPKG( connection );
    
    // Error messages go to stdout until setErrLog is called.
    m_errLog = System.out; // default to print error messages in stdout
  }

  public JGeoRaster(Connection connection, String rdt, NUMBER rid) throws GeoRasterException
  {
    // Throws NullPointerException on a null rdt, before validateConn can report ERROR1.
    rdt = rdt.toUpperCase();
    
    // validate the rdt and rid
    validateConn( connection, rdt, rid);
    
    try
    {
      m_connection = connection;
      m_connection.setAutoCommit(false);
      
      m_rasterDataTable = rdt;
      m_rasterID = rid;
      
      // For other connection types the version stays at the 11.1 defaults.
      if( connection instanceof OracleConnection )
      {
        m_dbMajorVersion = ((OracleConnection)connection).getMetaData().getDatabaseMajorVersion();
        m_dbMinorVersion = ((OracleConnection)connection).getMetaData().getDatabaseMinorVersion();
      }
    
      // get GeoRaster table defined by user
      getData();
    
      // create meta data object
      m_meta = new JGeoRasterMeta( m_metaString, this );
    
      // create raster
      m_raster = new JRaster(this);
      
      m_sqlWrapper = new SdoGeorPKG( connection );

    } catch (Exception e)
    {
      // Other exceptions are wrapped, and only their message is kept.
      if( e instanceof GeoRasterException) // error message already dressed-up
        throw (GeoRasterException)e;
      else
        throw new GeoRasterException( e.getMessage());
    }
  }

  // get/set methods
  public int getRasterType()
  {
    return m_rasterType;
  }
  
  public void setRasterType(int type)
  {
	  m_rasterType = type;
  }
  
  public JGeoRasterMeta getMetadataObject()
  {
    return m_meta;
  }

  public JRaster getRasterObject()
  {
    return m_raster;
  }
  
  public GeoRasterImage getGeoRasterImageObject()
  {
	  // Created on first use. If construction fails, the exception is dropped, null is returned,
	  // and the next call tries again.
	  if( m_image == null )
	  {
		  try
		  {
			  m_image = new GeoRasterImage( this );
		  }
		  catch(Exception e){}
	  }
	  return m_image;
  }
  
  public SdoGeorPKG getSdoGeorPKG()
  {
	  return m_sqlWrapper;
  }

  public Connection getConnection()
  {
    return m_connection;
  }
  
  public String getSchemaName()
  {
	  return m_schemaName;
  }
  
  public String getGeoRasterTable()
  {
	  return m_tableName;
  }
  
  public String getGeoRasterColumn()
  {
	  return m_columnName;
  }
   
  public String getRasterDataTable()
  {
	  return m_rasterDataTable;
  }
  
  public NUMBER getRasterID()
  {
	  return m_rasterID;
  }
  
  public void setSpatialExtent( JGeometry geom)
  {
	  m_spatialExtent = geom;
  }
  
  public JGeometry getSpatialExtent()
  {
    return m_spatialExtent;
  }
  
  public void storeToDB() throws Exception
  {	 
	  String sql;
	  // convert metaData to XMLString
	  String meta = m_meta.getXMLString();
	  // formulate the update statement
	  if( m_spatialExtent == null )
	  {
		  // Schema, table and column names come from all_sdo_geor_sysdata and are concatenated
		  // into the SQL text, not bound. The row is matched on RASTERID and RASTERDATATABLE.
		  sql =	"update "+ getSchemaName()+
			    "." + getGeoRasterTable() +
			    " a set a." + getGeoRasterColumn() + ".metadata=?,"+
			    "a." + getGeoRasterColumn() + ".rastertype=?,a." +
			    getGeoRasterColumn() + ".spatialextent=null where a."+
			    getGeoRasterColumn() + ".RASTERID=? and upper(a."+
			    getGeoRasterColumn() + ".RASTERDATATABLE)=?";
	  }
	  else
	  {
		  sql =	"update "+ getSchemaName()+
		    "." + getGeoRasterTable() +
		    " a set a." + getGeoRasterColumn() + ".metadata=?,"+
		    "a." + getGeoRasterColumn() + ".rastertype=?,a." +
		    getGeoRasterColumn() + ".spatialextent=? where a."+
		    getGeoRasterColumn() + ".RASTERID=? and upper(a."+
		    getGeoRasterColumn() + ".RASTERDATATABLE)=?";
	  }
	  // create callable statement
	  CallableStatement stmt = this.getConnection().prepareCall(sql);
	  try
	  {
	  // set the values for those user defined columns
	  if( m_spatialExtent == null )
	  {
		  ((OracleCallableStatement)stmt).setString(1, meta);
		  ((OracleCallableStatement)stmt).setNUMBER(2, new NUMBER(m_meta.getObjectInfo().getRasterType().longValue())); // type
		  ((OracleCallableStatement)stmt).setNUMBER(3, this.getRasterID());
		  ((OracleCallableStatement)stmt).setString(4, this.getRasterDataTable().toUpperCase());
	  }
	  else
	  {
		  ((OracleCallableStatement)stmt).setString(1, meta);
		  ((OracleCallableStatement)stmt).setNUMBER(2, new NUMBER(m_meta.getObjectInfo().getRasterType().longValue())); // type
		  // The geometry is converted with this object's connection, which is the one that
		  // prepared the statement.
		  STRUCT geom = JGeometry.store(m_spatialExtent, m_connection);
		  ((OracleCallableStatement)stmt).setObject(3, geom);
		  ((OracleCallableStatement)stmt).setNUMBER(4, this.getRasterID());
		  ((OracleCallableStatement)stmt).setString(5, this.getRasterDataTable().toUpperCase());
	  }
	  // run it!
	  stmt.execute();
	  } finally {
	  // close statement
	  stmt.close();
	  }
  }
  
  public void loadFromDB() throws GeoRasterException
  {
	// get GeoRaster table defined by user
	    getData();
	    
	    // create meta data object
	    m_meta = new JGeoRasterMeta( m_metaString, this );
	    
	    if( m_meta == null )
	    	throw new GeoRasterException( "Can not initialize meta data." );
  }
  
  public boolean validate() throws Exception
  {
      m_meta.validate();
      // the raster type in the metadata must match the object's raster type
      if( m_meta.getObjectInfo().getRasterType().intValue() != getRasterType() )
        throw new GeoRasterException( "" );
      return true;
  }

  // ---------------------------------------------------------------------------
  // Get the target log file for error messages
  //
  // Returns:
  //          the target stream for error messages
  // ---------------------------------------------------------------------------
  protected OutputStream  getErrLog()
  {
    return this.m_errLog;
  }

  // ---------------------------------------------------------------------------
  // Set the target log file for error messages
  //
  // [I] OutputStream target: target log file for error messages
  //
  // Returns:
  //          None
  // ---------------------------------------------------------------------------
  protected void  setErrLog( OutputStream oStream )
  {
    this.m_errLog = oStream;
  }
  
  // private//
  private void setRasterID( NUMBER rid) throws GeoRasterException
  {
	  // An equal ID returns without touching the database. Otherwise the new ID is checked first,
	  // so m_rasterID stays unchanged if validation fails.
	  if( rid.compareTo(m_rasterID) == 0)
		  return;
	  
	  // validate the rdt and rid
	  validateConn( this.m_connection, this.m_rasterDataTable, rid);
	  // set the RID
	  m_rasterID = rid;
	  // get GeoRaster table defined by user
	    getData();
	    // create meta data object
	    m_meta = new JGeoRasterMeta( m_metaString, this );
	    if( m_meta == null )
	    	throw new GeoRasterException( "Can not initialize meta data." );
	    	    
  }
  
  private void setRasterDataTable( String rdt ) throws GeoRasterException
  {
	  if( rdt.equals(m_rasterDataTable))
		  return;
	  // validate the rdt and rid
	  validateConn( this.m_connection, rdt, this.m_rasterID);
	  // set the rdt
	  m_rasterDataTable = rdt;
	  // get GeoRaster table defined by user
	    getData();
	    // create meta data object
	    m_meta = new JGeoRasterMeta( m_metaString, this );
	    if( m_meta == null )
	    	throw new GeoRasterException( "Can not initialize meta data." );
  }
  
  private void setConnection( Connection conn ) throws GeoRasterException
  {
	  // This is an identity comparison. An equivalent but distinct connection is still revalidated
	  // and reloaded.
	  if( conn == m_connection )
		  return;
	  // validate the rdt and rid
	  validateConn( conn, this.m_rasterDataTable, this.m_rasterID);
	  // set the connection
	  m_connection = conn;
	  // get GeoRaster table defined by user
	    getData();
	    // create meta data object
	    m_meta = new JGeoRasterMeta( m_metaString, this );
	    if( m_meta == null )
	    	throw new GeoRasterException( "Can not initialize meta data." );
  }
  
  // load raster type, spatial extent and metadata of the GeoRaster object
  private void getData() throws GeoRasterException
  {
    // The RDT is compared with upper(), so a table name stored in any case still matches the
    // upper-cased value.
    String query0 =
    "select a."+m_columnName+" from "+ m_schemaName+"."+m_tableName+" a where " +
	"upper(a."+m_columnName+".RASTERDATATABLE)=? and "+
	"a."+m_columnName+".RASTERID=?";
    String rdtUpper = m_rasterDataTable.toUpperCase();
    // The raster ID is bound as a double, so IDs beyond double precision (about 2^53) would not
    // match exactly.
    double rid = m_rasterID.doubleValue();
    	
    PreparedStatement stmt = null;
    ResultSet rs = null;
    STRUCT geom = null;
    STRUCT obj = null;
    
    try
    {
      stmt = this.m_connection.prepareStatement(query0);
      stmt.setString(1, rdtUpper);
      stmt.setDouble(2, rid);
      rs = stmt.executeQuery();

      rs.next();

        // get the GeoRaster object
        obj = (STRUCT)rs.getObject( m_columnName.toUpperCase() ); // the column name must be capital letter
        Datum[] attrs = obj.getOracleAttributes();
        // type
        NUMBER type= (NUMBER)attrs[0];    // !Datum -> NUMBER
        if( type != null )
          m_rasterType = type.intValue();
        // spatial extent
        geom = (STRUCT)attrs[1];
        if(geom != null)
        	m_spatialExtent = JGeometry.load(geom);
        // meta data
        OPAQUE opq = (OPAQUE) attrs[4];
		if( opq == null )
			m_metaString = "<?xml version = '1.0' encoding = 'UTF-8'?><georasterMetadata xmlns=\"http://xmlns.oracle.com/spatial/georaster\"/>";
		else
		{
			XMLType xml = XMLType.createXML(opq);
			m_metaString = xml.getStringVal();
			xml.close();
		}
		if(m_debug == true) System.out.println( m_metaString );
      
    } catch(Exception e)
    {
    	if(e instanceof GeoRasterException)
    		throw (GeoRasterException)e;
    	else
    		throw new GeoRasterException( e.getClass().getName()+": "+e.getMessage());
    } finally {
    	//close the resources
        try
        {
           if( rs != null ) rs.close();
           stmt.close();
        } catch(Exception e){}
    }// try
  }// fun

 /**
  * Besides checking the pair, this overwrites m_schemaName, m_tableName and m_columnName on this
  * instance.
  */
 public void validateConn( Connection conn, String currentRDT, NUMBER currentRID) throws GeoRasterException
 {

	 PreparedStatement pstmt = null;
     ResultSet r = null;
     
     try
     {
         // not null
         if( currentRDT == null )
           throw new GeoRasterException( ERROR1);

         // 1st check-up the entry
         pstmt = conn.prepareStatement( QUERY1 );
         pstmt.setDouble( 1, currentRID.doubleValue() ); // set RID
         pstmt.setString( 2, currentRDT );// set RDT

         r = pstmt.executeQuery();
         // count(*) returns exactly one row. 0 raises ERROR2 and more than 1 raises ERROR3, so
         // only a unique match goes on.
         int records = 0;
         while( r.next() )
         {
           records = r.getInt( 1 );
         }

         if( records == 0)
         {
           throw( new GeoRasterException( ERROR2 ) );
         }
         else if( records > 1 )
       	  throw( new GeoRasterException( ERROR3 ));

         // 2nd retrieve the schema, table and column
         r.close();
         pstmt.close();

         pstmt = conn.prepareStatement( this.QUERY2 );
         pstmt.setDouble( 1, currentRID.doubleValue() ); // set RID
         pstmt.setString( 2, currentRDT );// set RDT
         r = pstmt.executeQuery();

         // Reached only when the count was 1, so exactly one row is expected here.
         r.next();

         m_schemaName = r.getString( 1 );
         m_tableName = r.getString( 2 );
         m_columnName = r.getString( 3 );

         r.close();
         pstmt.close();
     }
     catch( Exception e)
     {
       if( e instanceof GeoRasterException )
         throw ( GeoRasterException )e;
       else
         throw new GeoRasterException( e.getMessage() );
     }
     finally
     {
    	 //close the resources
    	 try
         {
            // Each close has its own try block, so a failure closing the result set still lets the
            // statement be closed.
            r.close();
         } catch(Exception e){}
    	 try
         {
            pstmt.close();
         } catch(Exception e){}
     }
  }
};
