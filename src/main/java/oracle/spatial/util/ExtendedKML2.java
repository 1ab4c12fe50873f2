package oracle.spatial.util;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.spatial.geometry.DataException;
import oracle.spatial.geometry.J3D_Geometry;
import oracle.spatial.geometry.JGeometry;

/**
 * Builds KML 2.1 text for geometries: a Region with level-of-detail limits, a Placemark, and for
 * 2D input four NetworkLink child tiles.
 */
public class ExtendedKML2
{
  private int extrudeFlag;
  private int tessellateFlag;
  private String altitudeModeFlag;
  private String altitude;
  private String region;
  private String lod;
  private String latlonbox;
  private String schema;
  private String lookat;
  /**
   * Static, so one connection is shared by every caller.
   */
  protected static Connection conn;
  
  public ExtendedKML2(){
    // --- Specifies whether to draw extruding lines from point geometries to the ground ---//
    this.extrudeFlag = 0;           
    
    // --- Boolean flag, whether to allow the line string to follow the curvature of the earth ---//
    this.tessellateFlag = 0;        
    
    // --- relativeToGround, absolute (default), relativeToSeaFloor, clampToSeaFloor ---//
    this.altitudeModeFlag = "relativeToGround"; 
  }
  
  public static void setConnection(Connection extConn)
  {
    conn = extConn;
  }
  
  public static Connection getConnection()
  {
    return conn;
  }
  
  ////////////////////////////////////////////////////
  //  Return KML2 geometry corresponding to JGeometry
  ////////////////////////////////////////////////////
  public static String to_KML(ArrayList geomList, String[] table, String[] column, int numGeom, String[] label, String[] LOD, boolean[] is3D)
                              throws SQLException, IOException, DataException, Exception
  {
 
    // Each list element must be a JGeometry; each result, without its own kml and Document, is
    // wrapped in its own Folder.
    StringBuffer kmlSDO = new StringBuffer();
    // only to recognize it's a KML document
    kmlSDO.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    kmlSDO.append("<kml xmlns=\"http://earth.google.com/kml/2.1\">\n");
    kmlSDO.append("<Document>\n<name>\nRBNL_v3</name>\n");
    
    for(int i=0;i<geomList.size();i++)
    {
      JGeometry geom = (JGeometry)geomList.get(i);
      kmlSDO.append("<Folder>\n");
      String one = to_KML(geom,table,column,numGeom,label,LOD,is3D);
      kmlSDO.append(one.substring(one.indexOf("<Region>")).replace("</Document>\n</kml>", "")+"\n");
      kmlSDO.append("</Folder>\n");
    }
    kmlSDO.append("</Document>\n</kml>");
    
    return kmlSDO.toString();
  }
  
  /**
   * Only the first element of table, column, label, LOD and is3D is read.
   */
  public static String to_KML(JGeometry geom, String[] table, String[] column, int numGeom, String[] label, String[] LOD, boolean[] is3D)
                  throws SQLException, IOException, DataException, Exception
  {
    double minWest=0,minSouth=0,minEast=0,maxNorth=0;
 
    // 2D bounds come from ordinates 0, 1 and 4, 5, the first and third vertex (opposite corners of
    // a rectangle ring), so at least six ordinates are needed. For example, (-10,40) and (10,50)
    // give west -10, south 40, east 10, north 50.
    if (!is3D[0])
    {
       minSouth= geom.getOrdinatesArray()[1];
       maxNorth  = geom.getOrdinatesArray()[5];
       minEast  = geom.getOrdinatesArray()[4];
       minWest = geom.getOrdinatesArray()[0];
    }
    else
    {
     // Indexes 2 and 5 of the 3D MBR are not read.
     int[] elem_info = new int[geom.getElemInfo().length];
     for (int j=0;j<geom.getElemInfo().length;j++)
     {
         elem_info[j]=geom.getElemInfo()[j];
     }
     double[] ordinates = new double[geom.getOrdinatesArray().length];
     for (int j=0;j<geom.getOrdinatesArray().length;j++)
     {
         ordinates[j]=geom.getOrdinatesArray()[j];
     }
     J3D_Geometry j3dg=new J3D_Geometry(geom.getType(), geom.getSRID(), elem_info, ordinates);
     double[] geom_3dmbr=j3dg.getMBR();
     minWest =geom_3dmbr[0];
     minSouth=geom_3dmbr[1];
     minEast =geom_3dmbr[3];
     maxNorth=geom_3dmbr[4];
    }
    
    StringBuffer kmlSDO = new StringBuffer();
    String kmlGeom=null;
    
    // On SQLException the message is printed and the exception is passed on to the caller.
    KML2 kml2 = new KML2();
    try {
        kmlGeom = kml2.to_KMLGeometry(geom);
    } catch (SQLException sqle) {
        System.out.println("Error: "+sqle.getMessage());
        throw sqle;
    }
    
    // In KML a maxLodPixels of -1 means no upper limit.
    int minLod=64;
    int maxLod=-1;

    // check this to make sure it doesn't clash with latlonaltbox
    if (!is3D[0]) 
      // only to recognize it's a KML document 
      kmlSDO.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://earth.google.com/kml/2.1\">\n<Document>\n<name>\nRBNL_v3</name>\n");      
       
    
    // Only 2D output opens Document and kml here and closes them at the end. 3D output is a bare
    // Region and Placemark with no child tiles.
    kmlSDO.append("<Region>\n"+ "<LatLonAltBox>\n"+
                  "<south>"+
                  Double.toString(minSouth)+
                  " </south>\n"+
                  "<north>"+
                  Double.toString(maxNorth)+
                  " </north>\n"+
                  "<east>"+
                  Double.toString(minEast)+
                  " </east>\n"+
                  "<west> "+
                  Double.toString(minWest)+ 
                  " </west>\n"+
                  "</LatLonAltBox>\n"+
                  "<Lod>\n"+

                  "<minLodPixels>"+
                  minLod+ 
                  "</minLodPixels>\n"+
                  "<maxLodPixels>"+
                  maxLod+
                  "</maxLodPixels>\n"+
                  "</Lod>\n"+
                  
                  "</Region>\n");

    // end of the document region
    kmlSDO.append("<Placemark>\n<name>"+
                   "TheRegion"+
                   "</name>\n"+
                   "<tessellate>1</tessellate>\n"+
                   kmlGeom+
                   "\n</Placemark>\n");
       
    // Holds four groups of south, north, east, west. With south 40, north 50, west -10, east 10,
    // tile 0 is 45..50 by -10..0 (northwest); tile 1 is southwest, tile 2 northeast and tile 3
    // southeast.
    double[] mbr4tiles=new double[16];
    
    // create 4 mbr
    if (!is3D[0])
    {
        mbr4tiles[0]=(minSouth+maxNorth)/2;
        mbr4tiles[1]=maxNorth;
        mbr4tiles[2]=(minWest+minEast)/2;
        mbr4tiles[3]=minWest;
        
        mbr4tiles[4]=minSouth;
        mbr4tiles[5]=(minSouth+maxNorth)/2;
        mbr4tiles[6]=(minWest+minEast)/2;
        mbr4tiles[7]=minWest;
        
        mbr4tiles[8] =(minSouth+maxNorth)/2;
        mbr4tiles[9] =maxNorth;
        mbr4tiles[10]=minEast;
        mbr4tiles[11]=(minWest+minEast)/2;
        
        mbr4tiles[12]=minSouth;
        mbr4tiles[13]=(minSouth+maxNorth)/2;
        mbr4tiles[14]=minEast;
        mbr4tiles[15]=(minWest+minEast)/2;
        
        // next level of detail for the child tiles
        int upperLODint = 0;
        String upperLODstr="";
        try
        {
            // Child tiles ask for the next level, so "3" gives "4". An unparsable value is printed
            // and "0" is sent.
            upperLODint = Integer.parseInt(LOD[0].trim());
            upperLODint++;
        }
        catch (NumberFormatException nfe)
        {
            System.out.println("NumberFormatException: " + nfe.getMessage());
        }
        
        upperLODstr=String.valueOf(upperLODint);
        
        String tmpLabel="";
        for (int i=0;i<4;i++)
        {
            double sBorder = mbr4tiles[i*4+0];
            double nBorder = mbr4tiles[i*4+1];
            double eBorder = mbr4tiles[i*4+2];
            double wBorder = mbr4tiles[i*4+3];

            // The suffix matches the tile: 00 northwest, 01 southwest, 10 northeast, 11 southeast.
            String parentLabel=label[0];
            // adjust label to incorporate tile number too.
            if (i==0)
                tmpLabel=parentLabel.concat("00");
            else if (i==1)
                tmpLabel=parentLabel.concat("01");
            else if (i==2)
                tmpLabel=parentLabel.concat("10");
            else
                tmpLabel=parentLabel.concat("11");
            
            
            // BBOX is ordered west, south, east, north. Ampersands are written as &amp; because
            // the link sits inside XML.
            kmlSDO.append("<NetworkLink>\n" + 
                          "<Region>\n" + 
                          "<LatLonAltBox>\n" + 
                          "<south>"+
                          sBorder +
                          "</south>\n"+
                          "<north>"+
                          nBorder +
                          "</north>\n"+
                          "<east>"+
                          eBorder +
                          "</east>\n"+
                          "<west>"+
                          wBorder +
                          "</west>\n"+
                          "</LatLonAltBox>\n" + 
                          "<Lod>\n" + 

                          "<minLodPixels>"+
                          minLod+ 
                          "</minLodPixels>\n"+
                          "<maxLodPixels>"+
                          maxLod+ 
                          "</maxLodPixels>\n"+
                          "</Lod>\n" + 
                          "</Region>\n" + 
                          "<Link>\n" + 
                          "<href>"+
                          "http://spatial-host.example:8888/SpatialWS-SpatialWS-context-root/kmlservlet?BBOX="+ 
                          wBorder + "," + sBorder + "," + eBorder + "," + nBorder +
                          "&amp;TABLENAME="+
                          table[0]+
                          "&amp;COLUMNNAME="+
                          column[0]+
                          "&amp;GEOMETRYCOUNT="+
                          numGeom+
                          "&amp;LABEL="+
                          tmpLabel+
                          "&amp;LOD="+
                          upperLODstr +
                          "</href>\n" +
                          "<viewRefreshMode>onRequest</viewRefreshMode>\n" +
                          "</Link>\n" +  
                          "</NetworkLink>\n");
        }                 
     }
     
    // Closes only what the 2D branch opened.
    if (!is3D[0]) 
      kmlSDO.append("</Document>\n</kml>");
    
    return kmlSDO.toString();
    
  } // End to_KML




} // End ExtendedKML2
