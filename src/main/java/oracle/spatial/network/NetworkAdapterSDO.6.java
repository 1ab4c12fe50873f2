package oracle.spatial.network;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

class NetworkAdapterSDO implements NetworkAdapter
{
    private String getSQLLinkGeomFilterString (Connection conn,
                                               NetworkMetadata metadata, String nodeGeomFilter, 
                                               String linkGeomFilter,boolean processNoNode)
    {
        String retStr = null;
        String nodeTable = metadata.getNodeGeomMetadata().getTableName(true);

        String linkTable = metadata.getLinkGeomMetadata().getTableName(true); 
        if (nodeTable == null || linkTable == null)
            return retStr;
        
        String networkName = metadata.getName();
        String alias = null;
        
        if (nodeGeomFilter != null)
        {
            nodeGeomFilter = nodeGeomFilter.trim();
            if (nodeGeomFilter.length() == 0)
                nodeGeomFilter = null;
       
        }
        if (linkGeomFilter != null)
        {
            linkGeomFilter = linkGeomFilter.trim();
            if (linkGeomFilter.length() == 0)
                linkGeomFilter = null;
        }

        if (nodeGeomFilter == null)
        {
            if (linkGeomFilter == null)
            {
                retStr =
                    " SELECT LINK_ID, sdo_net.get_link_geometry('" +
                    networkName +
                    "',link_id) FROM " +
                    linkTable;
            }
            else
            {
                retStr =
                    " SELECT l.LINK_ID, sdo_net.get_link_geometry('" +
                    networkName +
                    "',l.link_id) FROM " +
                    linkTable + " l " + " WHERE " +
                    linkGeomFilter;
            }
        }
        else
        {
            if (processNoNode) // only links whose start and end nodes both pass the node filter
            {
                // Use Join here
                String firstphrase =
                    " SELECT l.LINK_ID, " +
                    "sdo_net.get_link_geometry('" +networkName + "',l.link_id)" + 
                    " FROM " + linkTable + " l, ";
                    
                String table_a =
                    " ( SELECT a.link_id, n.node_id FROM " +  linkTable + " a, " + nodeTable +  " n  WHERE " +
                    " a.start_node_id = n.node_id AND " + nodeGeomFilter + ") u";
                String table_b =
                    ", ( SELECT b.link_id, n.node_id FROM " + linkTable + " b, " +nodeTable +  " n  WHERE " +
                    " b.end_node_id = n.node_id AND " + nodeGeomFilter + ") v" ;
                 if ( linkGeomFilter == null) {
                     retStr = firstphrase + table_a + table_b +
                     " WHERE l.link_id = u.link_id and l.link_id = v.link_id";
                 } else {
                     retStr = firstphrase + table_a + table_b +
                     " WHERE " + linkGeomFilter + " AND " +
                     " l.link_id = u.link_id and l.link_id = v.link_id";
                 }
            }
            else
            {
                //Use Join here
                String innerQuery =
                    " SELECT distinct l.link_id FROM " + linkTable + " l, " +
                     nodeTable + " n " +
                    " WHERE ( l.start_node_id = n.node_id " +
                    " AND " + nodeGeomFilter + ") " + " OR " +
                    "(l.end_node_id = n.node_id " + " AND " +
                    nodeGeomFilter + " )";
                    
                retStr =
                    " SELECT l.LINK_ID, sdo_net.get_link_geometry('" +
                    networkName + 
                    "',l.link_id) FROM " + linkTable + " l, " +
                    " (" + innerQuery + " ) b" + " WHERE l.link_id = b.link_id ";
                if (linkGeomFilter != null)
                {
                    retStr += " AND " + linkGeomFilter;
                }
            }
        }

        return retStr;
    }
    
    private String getSQLLinkGeomFilterString (Connection conn,
                                               NetworkMetadata metadata, 
                                               String nodeGeomFilter, 
                                               String linkGeomFilter)
    {
        boolean processNoNode = true;
        return getSQLLinkGeomFilterString(conn, metadata, nodeGeomFilter, 
                                          linkGeomFilter, processNoNode );
    }
    
    private String getSQLLinkCostFilterString (Connection conn,
                                               NetworkMetadata metadata, 
                                               String nodeGeomFilter, 
                                               String linkGeomFilter, 
                                               boolean processNoNode)
    {
        String retStr = null;
        String nodeTable = metadata.getNodeGeomMetadata().getTableName(true);

        String linkTable = 
            metadata.getLinkGeomMetadata().getTableName(true); 
        if (nodeTable == null || linkTable == null)
            return retStr;
        
        String costColumn = metadata.getNodeCostColumn();

        if (nodeGeomFilter != null)
        {
            nodeGeomFilter = nodeGeomFilter.trim();
            if (nodeGeomFilter.length() == 0)
                nodeGeomFilter = null;
       
        }
        if (linkGeomFilter != null)
        {
            linkGeomFilter = linkGeomFilter.trim();
            if (linkGeomFilter.length() == 0)
                linkGeomFilter = null;
        }

        if (nodeGeomFilter == null)
        {
            if (linkGeomFilter == null)
            {
                retStr =
                    " SELECT link_id, " +
                    costColumn + "  FROM " + linkTable;
            }
            else
            {
                retStr =
                    " SELECT l.link_id,  l." +  costColumn +
                    " FROM " + linkTable + " l " + " WHERE " + linkGeomFilter;
            }
        }
        else
        {
            if (processNoNode) // only links whose start and end nodes both pass the node filter
            {
                // Use Join here
                String firstphrase =
                    " SELECT l.link_id, l." +  costColumn + " FROM " + linkTable + " l, ";
                    
                String table_a =
                    " ( SELECT a.link_id, n.node_id FROM " +  linkTable + " a, " + nodeTable +  " n  WHERE " +
                    " a.start_node_id = n.node_id AND " + nodeGeomFilter + ") u";
                String table_b =
                    ", ( SELECT b.link_id, n.node_id FROM " + linkTable + " b, " +nodeTable +  " n  WHERE " +
                    " b.end_node_id = n.node_id AND " + nodeGeomFilter + ") v" ;
                 if ( linkGeomFilter == null) {
                     retStr = firstphrase + table_a + table_b +
                     " WHERE l.link_id = u.link_id and l.link_id = v.link_id";
                 } else {
                     retStr = firstphrase + table_a + table_b +
                     " WHERE " + linkGeomFilter + " AND " +
                     " l.link_id = u.link_id and l.link_id = v.link_id";
                 }
            }
            else
            {
                //Use Join here
                String innerQuery =
                    " SELECT distinct l.link_id FROM " + linkTable + " l, " +
                    nodeTable + " n " +
                    " WHERE ( l.start_node_id = n.node_id " +
                    " AND " + nodeGeomFilter + ") " + " OR " +
                    "(l.end_node_id = n.node_id " + " AND " +
                    nodeGeomFilter + " )";
                    
                retStr =
                    " SELECT l.link_id, l." + costColumn + 
                    " FROM " + linkTable + " l, " +
                    " (" + innerQuery + " ) b" + " WHERE l.link_id = b.link_id ";
                if (linkGeomFilter != null)
                {
                    retStr += " AND " + linkGeomFilter;
                }
            }
        }

        return retStr;
    }
    
    
    
    private String getSQLLinkCostFilterString (Connection conn,
                                               NetworkMetadata metadata, 
                                               String nodeGeomFilter, 
                                               String linkGeomFilter)
    {
        boolean processNoNode = true; 
        return getSQLLinkCostFilterString (conn, metadata,
                                           nodeGeomFilter, linkGeomFilter,
                                           processNoNode);
    }
    private HashMap readLinkMap(Connection conn, NetworkMetadata metadata,
                                 HashMap AIDMap, MBR mbr,  boolean forUpdate) throws SQLException, NetworkDataException
    {
        HashMap retMap = null;
        
        if (conn == null ||
            metadata == null )
            return retMap;
        
        if (AIDMap == null)
            return retMap;

        String linkTableName = metadata.getLinkGeomMetadata().getTableName(true);
        String nodeTableName = metadata.getNodeGeomMetadata().getTableName(true); 
        String linkTable = NetworkUtility.qualifiedSQLName (conn, linkTableName);
        String nodeTable = NetworkUtility.qualifiedSQLName (conn, nodeTableName);
        String linkGeomColumn = metadata.getLinkGeomMetadata().getColumnName();
        String nodeGeomColumn = metadata.getNodeGeomMetadata().getColumnName();
        int srid = metadata.getLinkGeomMetadata().getSrid();
        int dims = metadata.getLinkGeomMetadata().getNoOfDims();
        
        String linkCostColumn = metadata.getLinkCostColumn();
        isFunctionName(linkCostColumn);
        String linkDurationColumn = metadata.getLinkDurationColumn();
        isFunctionName(linkDurationColumn);
        
        if (linkTable == null)
        return retMap;

        if (NetworkUtility.columnExists (conn,linkTable,"LINK_ID") == false)
        {
            System.out.println ("Link Column: LINK_ID missing!");
            return retMap;
        }

        if (NetworkUtility.columnExists (conn,nodeTable,"NODE_ID") == false)
        {
            System.out.println ("Node Column: NODE_ID missing!");
            return retMap;
        }
        //If the column name in metadata is lowercase, caps
        if ( linkGeomColumn != null)
            linkGeomColumn  = linkGeomColumn .toUpperCase();
        if ( linkCostColumn != null)
            linkCostColumn = linkCostColumn.toUpperCase();
        if ( linkDurationColumn != null) 
            linkDurationColumn = linkDurationColumn.toUpperCase();
        
        String aid = "l";
        
        //query for link attributes
        
        String linkQuery = "SELECT " +  aid +  ".* FROM " + linkTable + " " + aid;
        String objCols = getObjectColumnNames(metadata, "LINK", aid);
        if (objCols != null)
            linkQuery =
            "SELECT "+ aid + ".* " + objCols + " FROM " + linkTable + " " + aid;
        if (metadata.isSpatial() && metadata.isSDOGeometry() && mbr != null && linkGeomColumn != null) {
            int ncount = 0; // check if the node geometry column exists in the network
            if (NetworkUtility.columnExists (conn,nodeTable, nodeGeomColumn))
                ncount = 1;                    
                
            if (ncount == 0) {
                    // METHOD 1: Do select on Nodes table and then query the link tables.
                    // Get the list of node ids in area of the current extent.
                    String nQuery = 
                     " (SELECT NODE_ID from " + nodeTable + " n WHERE SDO_FILTER(n." + nodeGeomColumn + ", " + mbr.toSDOGeometry(srid) + ", 'querytype=window') = 'TRUE'" + ")";
                    linkQuery   = " SELECT l.* " + objCols + " from " + linkTable + " l" + 
                                     " where " + "l.start_node_id in " + nQuery + " and l.end_node_id in " + nQuery ;
            
            }
        }
        if (forUpdate)
        {
            linkQuery += " FOR UPDATE NOWAIT";
        }
        
        

        String linkGeomQuery =  "SELECT LINK_ID, sdo_net.get_link_geometry('" +
                              metadata.getName() + "', LINK_ID " +
                              ")" + " FROM " + linkTable;

        if (metadata.isSpatial() && metadata.isSDOGeometry() && mbr != null && linkGeomColumn != null) {

            int ncount = 0;
            if (NetworkUtility.columnExists (conn,nodeTable, nodeGeomColumn))
                ncount = 1;
            if (ncount == 0) {
                String endNodeQuery = 
                   " (SELECT l.LINK_ID  FROM " + linkTable +
                   " l, " + nodeTable + " n  WHERE SDO_FILTER(n." + nodeGeomColumn + ", " + mbr.toSDOGeometry(srid) + ", 'querytype=window') = 'TRUE' AND " ;
                String endNodeQuery_left = endNodeQuery + " l.START_NODE_ID = n.NODE_ID) ";
                String endNodeQuery_right =  endNodeQuery + " l.END_NODE_ID = n.NODE_ID) ";
               
                String nodeQuery = endNodeQuery_left + " INTERSECT " + endNodeQuery_right;
                linkGeomQuery = 
                    " SELECT a.LINk_ID, a." +  linkGeomColumn +
                    " FROM " + linkTable + " a, " +
                    "(" + nodeQuery + " ) b " + " WHERE  a.LINK_ID = b.LINK_ID" ;             
            }
        }
        String linkCostQuery = "SELECT LINK_ID, "  + linkCostColumn +
                                  " From " + linkTable ;

        if (metadata.isSpatial()  && metadata.isSDOGeometry() && mbr != null && linkGeomColumn != null) {
                int ncount = 0;
                if (NetworkUtility.columnExists (conn,nodeTable, nodeGeomColumn))
                    ncount = 1;
                if (ncount == 0) {
                    String endNodeQuery = 
                       " (SELECT l.LINK_ID  FROM " + linkTable +
                       " l, " + nodeTable + " n  WHERE SDO_FILTER(n." + nodeGeomColumn + ", " + mbr.toSDOGeometry(srid) + ", 'querytype=window') = 'TRUE' AND " ;
                    String endNodeQuery_left = endNodeQuery + " l.START_NODE_ID = n.NODE_ID) ";
                    String endNodeQuery_right =  endNodeQuery + " l.END_NODE_ID = n.NODE_ID) ";
                
                    String nodeQuery = endNodeQuery_left + " INTERSECT " + endNodeQuery_right;
                    linkCostQuery  = 
                            " SELECT a.LINK_ID, a." + linkCostColumn +
                    " FROM " + linkTable + " a, " +
                    "(" + nodeQuery + " ) b " + " WHERE  a.LINK_ID = b.LINK_ID" ;                    
                } 
            }
        retMap =  readLinkMap ( conn,metadata,AIDMap, linkQuery, linkGeomQuery, linkCostQuery);             
        return retMap;
   
    }
    
    private HashMap readLinkMap(Connection conn, NetworkMetadata metadata,
                                 HashMap AIDMap,int levelNo, boolean forUpdate) throws SQLException, NetworkDataException
    {
        HashMap retMap = null;
        
        if (conn == null ||
            metadata == null )
            return retMap;
        
        if (AIDMap == null)    return retMap;

        String linkTableName = metadata.getLinkGeomMetadata().getTableName(true);
        String nodeTableName = metadata.getNodeGeomMetadata().getTableName(true); 
        String linkTable = NetworkUtility.qualifiedSQLName (conn, linkTableName);
        String nodeTable = NetworkUtility.qualifiedSQLName (conn, nodeTableName);
        String linkGeomColumn = metadata.getLinkGeomMetadata().getColumnName();
        String nodeGeomColumn = metadata.getNodeGeomMetadata().getColumnName();
        int srid = metadata.getNodeGeomMetadata().getSrid();
        int dims = metadata.getNodeGeomMetadata().getNoOfDims();
        
        String linkCostColumn = metadata.getLinkCostColumn();
        isFunctionName(linkCostColumn);
        String linkDurationColumn = metadata.getLinkDurationColumn();
        isFunctionName(linkDurationColumn);
        
        if (linkTable == null)
        return retMap;

        if (NetworkUtility.columnExists (conn,linkTable,"LINK_ID") == false)
        {
            System.out.println ("Link Column: LINK_ID missing!");
            return retMap;
        }

        if (NetworkUtility.columnExists (conn,nodeTable,"NODE_ID") == false)
        {
            System.out.println ("Node Column: NODE_ID missing!");
            return retMap;
        }
        
        String aid = "l";
        //query for link attributes
        
        String linkQuery = "SELECT " +  aid +  ".* FROM " + linkTable + " " + aid;
        String objCols = getObjectColumnNames(metadata, "LINK", aid);
        if (objCols != null)
            linkQuery =
            "SELECT "+ aid +".*" + objCols +" FROM " + linkTable + " " + aid;
        
        if (levelNo > 0 && NetworkUtility.columnExists (conn,linkTable,"LINK_LEVEL") ) 
            linkQuery += " WHERE l.LINK_LEVEL =" + levelNo;
        
        if (forUpdate)
        {
            linkQuery += " FOR UPDATE NOWAIT ";
        }
        

        String linkGeomQuery =  "SELECT LINK_ID, sdo_net.get_link_geometry('" +
        metadata.getName() +
        "',LINK_ID " +
        ") " + " From " + linkTable;
        
        if (levelNo > 0 && NetworkUtility.columnExists (conn,linkTable,"LINK_LEVEL")) 
            linkGeomQuery +=" l WHERE l.LINK_LEVEL =" + levelNo;
        

        String linkCostQuery = "SELECT LINK_ID, "  + linkCostColumn +
                                  " From " + linkTable ;
        if (levelNo > 0 && NetworkUtility.columnExists (conn,linkTable,"LINK_LEVEL") ) 
            linkCostQuery +=" l WHERE l.LINK_LEVEL =" + levelNo;        
        
        retMap =  readLinkMap ( conn,metadata,AIDMap, linkQuery, linkGeomQuery, linkCostQuery);             
        return retMap;
   
    }
        private HashMap readLinkMapByNodePartition(Connection conn, NetworkMetadata metadata,
                                 HashMap AIDMap, String partitionColName,int partitionId,boolean forUpdate) throws SQLException, NetworkDataException
    {
        HashMap retMap = null;
        
        if (conn == null ||
            metadata == null )
            return retMap;
        
        if (AIDMap == null)    return retMap;

        String linkTableName = metadata.getLinkGeomMetadata().getTableName(true);
        String nodeTableName = metadata.getNodeGeomMetadata().getTableName(true); 
        String linkTable = NetworkUtility.qualifiedSQLName (conn, linkTableName);
        String nodeTable = NetworkUtility.qualifiedSQLName (conn, nodeTableName);
        String linkGeomColumn = metadata.getLinkGeomMetadata().getColumnName();
        String nodeGeomColumn = metadata.getNodeGeomMetadata().getColumnName();
        int srid = metadata.getNodeGeomMetadata().getSrid();
        int dims = metadata.getNodeGeomMetadata().getNoOfDims();
        
        String linkCostColumn = metadata.getLinkCostColumn();
        isFunctionName(linkCostColumn);
        String linkDurationColumn = metadata.getLinkDurationColumn();
        isFunctionName(linkDurationColumn);
        
        if (linkTable == null)
        return retMap;

        if (NetworkUtility.columnExists (conn,linkTable,"LINK_ID") == false)
        {
            System.out.println ("Link Column: LINK_ID missing!");
            return retMap;
        }

        if (NetworkUtility.columnExists (conn,nodeTable,"NODE_ID") == false)
        {
            System.out.println ("Node Column: NODE_ID missing!");
            return retMap;
        }
        
        //query for link attributes
        String linkQuery = "SELECT * FROM " + linkTable;
        if (partitionColName == null) partitionColName = "PARTITION_ID";

        String partitionCond = "n." + partitionColName + " = "; 
        if (NetworkUtility.columnExists (conn,nodeTable,partitionColName)) {
           
            linkQuery  = "SELECT * from " + linkTable + " WHERE link_id in (  " + 
                " select distinct link_id from " + linkTable + " l, " +
                nodeTable + " n WHERE " + "   ( l.start_node_id = n.node_id and " + partitionCond +
                partitionId +
                ") OR ( l.end_node_id   = n.node_id and " + partitionCond + partitionId + "))" ;
        }
        
        if (forUpdate)
        {
            linkQuery += " FOR UPDATE NOWAIT ";
        }
        

        String linkGeomQuery =  "SELECT LINK_ID, sdo_net.get_link_geometry('" + metadata.getName() +  "', LINK_ID)  FROM " + linkTable;
        if (partitionColName == null) partitionColName = "PARTITION_ID";
        partitionCond = "n." + partitionColName + " = "; 
        if (NetworkUtility.columnExists (conn,nodeTable,partitionColName)) {
            linkGeomQuery =  "SELECT link_id,  sdo_net.get_link_geometry('" + metadata.getName() +
            "', LINK_ID) from " + linkTable + " WHERE link_id in ( " + 
            " select distinct link_id from " + linkTable + " l, " +
            nodeTable + " n WHERE " + "   ( l.start_node_id = n.node_id and " + partitionCond +
                partitionId +
                ") OR ( l.end_node_id   = n.node_id and " + partitionCond + partitionId + "))" ;
        }

        String linkCostQuery = "SELECT LINK_ID, "  + linkCostColumn +  "  FROM " + linkTable ;
        if (partitionColName == null) partitionColName = "PARTITION_ID";
        partitionCond = "n." + partitionColName + " = "; 
        if (NetworkUtility.columnExists (conn,nodeTable,partitionColName)) {
             linkCostQuery += " WHERE link_id in (  " + 
            "select distinct link_id from " + linkTable + " l, " +
            nodeTable + " n WHERE " + "   ( l.start_node_id = n.node_id and " + partitionCond +
                partitionId +
                ") OR ( l.end_node_id   = n.node_id and " + partitionCond + partitionId + "))" ;
        }
        
        retMap =  readLinkMap ( conn,metadata,AIDMap, linkQuery, linkGeomQuery, linkCostQuery);             
        return retMap;
   
    }
}
