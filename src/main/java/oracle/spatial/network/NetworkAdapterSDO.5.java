package oracle.spatial.network;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

class NetworkAdapterSDO implements NetworkAdapter {

  private HashMap readLinkMap(Connection conn, NetworkMetadata meta, HashMap map, boolean forUpdate, String nodeFilter,
    String linkFilter, boolean useNodeJoin) throws SQLException, NetworkDataException{
    
    String sql = getSQLLinkFilterString(conn, meta, nodeFilter, linkFilter, forUpdate, useNodeJoin);
    String geomFilter = getSQLLinkGeomFilterString(conn, meta, nodeFilter, linkFilter);
    String costFilter = getSQLLinkCostFilterString(conn, meta, nodeFilter, linkFilter);

    return readLinkMap(conn, meta, map, sql, geomFilter, costFilter);
  }

  private String getSQLNodeFilterString(Connection conn, NetworkMetadata meta, String nodeFilter,
    String linkFilter, boolean forUpdate, boolean useNodeJoin){

    String nodeTab = meta.getNodeGeomMetadata().getTableName(true);
    String linkTab = meta.getLinkGeomMetadata().getTableName(true);
    meta.getNodeGeomMetadata().getColumnName();
    String sql = null;

    if(nodeTab == null || linkTab == null) return sql;

    if(nodeFilter != null){
      nodeFilter = nodeFilter.trim();
      if(nodeFilter.length() == 0){
        nodeFilter = null;
      }
    }

    if(linkFilter != null){
      linkFilter = linkFilter.trim();
      if(linkFilter.length() == 0){
        linkFilter = null;
      }
    }

    String nodeTabAlias = "n";
    String linkTabAlias = "l";

    String nodeTabCol = "*";
    
    String objectCols = getObjectColumnNames(meta, "NODE", nodeTabAlias);
    if(objectCols != null){
     nodeTabCol = nodeTabCol + objectCols;
    }

    if((linkFilter == null)){
      if(nodeFilter == null){
        sql = " SELECT "+nodeTabAlias+"."+nodeTabCol+" FROM "+nodeTab+" "+nodeTabAlias;
      }else{
        if(useNodeJoin){
          sql = " SELECT "+nodeTabAlias+"."+nodeTabCol+" FROM "+nodeTab+" "+nodeTabAlias+" WHERE "+nodeFilter;
        }else{
          String nodeToLinkSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+", "+nodeTab+" "+nodeTabAlias+" "+
                                 " WHERE ( "+linkTabAlias+".start_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+") "+
                                 " OR "+"("+linkTabAlias+".end_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+" )";
  
          String nodeIdsSQL = " ("+" SELECT "+linkTabAlias+".start_node_id"+" FROM "+linkTab+" "+linkTabAlias+", ( "+nodeToLinkSQL+" ) u "+
                              " WHERE "+linkTabAlias+".link_id = "+"u.link_id "+
                              " UNION "+
                              "  SELECT "+linkTabAlias+".end_node_id"+" FROM "+linkTab+" "+linkTabAlias+", ("+nodeToLinkSQL+" ) v "+
                              " WHERE "+linkTabAlias+".link_id = "+"v.link_id) " ;
  
  
          sql = " SELECT "+nodeTabAlias+"."+nodeTabCol+" FROM "+nodeTab+" "+nodeTabAlias+
                " WHERE "+nodeTabAlias+".node_id in "+nodeIdsSQL+"";
        }
      }
    }else{
      if(useNodeJoin){
        String subCols = " SELECT "+nodeTabAlias+".* FROM "+nodeTab+" "+nodeTabAlias;
        if(objectCols != null){
          subCols = " SELECT "+nodeTabAlias+".* "+objectCols+" FROM "+nodeTab+" "+nodeTabAlias;
        }

        String nodeToLinkSQL = " ( SELECT "+linkTabAlias+".start_node_id  FROM "+linkTab+" "+linkTabAlias+" "+
                               " WHERE "+linkFilter+
                               " UNION "+
                               " SELECT "+linkTabAlias+".end_node_id  FROM "+linkTab+" "+linkTabAlias+" "+
                               " WHERE "+linkFilter+
                               ")  ";

        sql = subCols + "  WHERE "+nodeTabAlias+".node_id in "+nodeToLinkSQL;

        if(nodeFilter != null){
         sql = sql + " AND "+nodeFilter;
        }
      }else{
        String subSQL = null;

        if(nodeFilter!=null){
          subSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+", "+nodeTab+" "+nodeTabAlias+" "+
                                 " WHERE ( "+linkTabAlias+".start_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+") "+
                                 " OR "+"("+linkTabAlias+".end_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+" )"+
                                 " AND "+linkFilter;
        }else{
          subSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+" "+
                   " WHERE "+linkFilter;           
        }
        String nodeToLinkSQL = " (SELECT "+linkTabAlias+".start_node_id"+"  FROM "+linkTab+" "+linkTabAlias+", ( "+subSQL+" ) u "+
                               " WHERE "+linkTabAlias+".link_id = "+"u.link_id "+
                               " UNION "+
                               " SELECT "+linkTabAlias+".end_node_id  "+ " FROM "+linkTab+" "+linkTabAlias+", ("+subSQL+" ) v "+
                               " WHERE "+linkTabAlias+".link_id = "+"v.link_id) " ;

        String subCols = " SELECT "+nodeTabAlias+"."+nodeTabCol+" FROM "+nodeTab+" "+nodeTabAlias;

        sql = subCols +" WHERE "+nodeTabAlias+".node_id in  "+nodeToLinkSQL+"  ";

      }
    }

    if(forUpdate){
      sql = sql + " FOR UPDATE NOWAIT ";
    }
    
    return sql;
  }
  
  private String getSQLNodeFilterString(Connection conn, NetworkMetadata meta, String nodeFilter,
    String linkFilter, boolean forUpdate){
    
    return getSQLNodeFilterString(conn, meta, nodeFilter, linkFilter, forUpdate, true);
  }

  private String getSQLNodeGeomFilterString(Connection conn, NetworkMetadata meta, String nodeFilter,
    String linkFilter, boolean alias) {

    String nodeTab = meta.getNodeGeomMetadata().getTableName(true);
    String linkTab = meta.getLinkGeomMetadata().getTableName(true);
    String sql = null;
    
    if(nodeTab == null || linkTab == null ) return sql;
    
    String netName = meta.getName();

    if(nodeFilter != null){
      nodeFilter = nodeFilter.trim();
      if(nodeFilter.length() == 0){
        nodeFilter = null;
      }
    }

    if(linkFilter != null){
      linkFilter = linkFilter.trim();
      if(linkFilter.length() == 0){
        linkFilter = null;
      }
    }
    
    String nodeTabAlias = "n";
    String linkTabAlias = "l";

    if(linkFilter==null){
      if(nodeFilter==null){
        sql = " SELECT NODE_ID, sdo_net.get_node_geometry('"+netName+"',node_id) FROM "+nodeTab;
      }else{
        if(alias){
          sql = " SELECT "+nodeTabAlias+".NODE_ID, sdo_net.get_node_geometry('"+netName+"',"+nodeTabAlias+".node_id) FROM "+nodeTab+" "+nodeTabAlias+" "+
                " WHERE "+nodeFilter;
        }else{
          String nodeToLinkSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+", "+nodeTab+" "+nodeTabAlias+" "+
                                 " WHERE ( "+linkTabAlias+".start_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+") "+
                                 " OR "+"("+linkTabAlias+".end_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+" )";
  
          String nodeIdsSQL = " SELECT "+linkTabAlias+".start_node_id node_id"+" FROM "+linkTab+" "+linkTabAlias+", ( "+nodeToLinkSQL+" ) u "+
                          " WHERE "+linkTabAlias+".link_id = "+"u.link_id "+
                          " UNION "+
                          " SELECT "+linkTabAlias+".end_node_id  node_id"+" FROM "+linkTab+" "+linkTabAlias+", ("+nodeToLinkSQL+" ) v "+
                          " WHERE "+linkTabAlias+".link_id = "+"v.link_id " ;
  
          sql = " SELECT "+nodeTabAlias+".node_id, sdo_net.get_node_geometry('"+netName+"',"+nodeTabAlias+".node_id)"+
                " FROM "+nodeTab+" "+nodeTabAlias+", "+
                 "( "+nodeIdsSQL+") b "+
                " WHERE "+nodeTabAlias+".node_id = b.node_id";
        }
      }
    }else{
      if(alias){
        String subCols = " SELECT "+nodeTabAlias+".NODE_ID, sdo_net.get_node_geometry('"+netName+"',"+nodeTabAlias+".node_id) FROM "+nodeTab+" "+nodeTabAlias+", ";

        String nodeToLinkSQL = " (( SELECT "+linkTabAlias+".start_node_id node_id FROM "+linkTab+" "+linkTabAlias+" "+
                               " WHERE "+linkFilter+")"+
                               " UNION "+
                               " (SELECT "+linkTabAlias+".end_node_id node_id FROM "+linkTab+" "+linkTabAlias+" "+
                               " WHERE "+linkFilter+"))"+" b ";

        sql = subCols + nodeToLinkSQL + "  WHERE "+nodeTabAlias+".node_id = b.node_id ";

        if(nodeFilter != null){
         sql = sql + " AND "+nodeFilter;
        }
      
      }else{
        String subSQL = null;

        if(nodeFilter!=null){
          subSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+", "+nodeTab+" "+nodeTabAlias+" "+
                                 " WHERE ( "+linkTabAlias+".start_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+") "+
                                 " OR "+"("+linkTabAlias+".end_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+" )"+
                                 " AND "+linkFilter;
        }else{
          subSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+" "+
                   " WHERE "+linkFilter;
        }

        String nodeToLinkSQL = " SELECT "+linkTabAlias+".start_node_id node_id FROM "+linkTab+" "+linkTabAlias+", ( "+subSQL+" ) u "+
                               " WHERE "+linkTabAlias+".link_id = "+"u.link_id "+
                               " UNION "+
                               " SELECT "+linkTabAlias+".end_node_id  node_id"+" FROM "+linkTab+" "+linkTabAlias+", ("+subSQL+" ) v "+
                               " WHERE "+linkTabAlias+".link_id = "+"v.link_id " ;

        String subCols = " SELECT "+nodeTabAlias+".NODE_ID, sdo_net.get_node_geometry('"+netName+"',"+nodeTabAlias+".node_id) FROM "+nodeTab+" "+nodeTabAlias;

        sql = subCols +", "+
                "( "+nodeToLinkSQL+") b "+
                " WHERE "+nodeTabAlias+".node_id = b.node_id";
      }
    }
    return sql;
  }
  
  private String getSQLNodeGeomFilterString(Connection conn, NetworkMetadata meta, String nodeFilter,
    String linkFilter) {
    
    return getSQLNodeGeomFilterString(conn, meta, nodeFilter, linkFilter, true);
  }


  private String getSQLNodeCostFilterString(NetworkMetadata meta, String nodeFilter,
    String linkFilter, boolean alias){

    String nodeTab = meta.getNodeGeomMetadata().getTableName(true);
    String linkTab = meta.getLinkGeomMetadata().getTableName(true);
    String nodeCost = meta.getNodeCostColumn();
    String sql = null;
    
    if(nodeTab == null || linkTab == null ) return sql;

    if(nodeFilter != null){
      nodeFilter = nodeFilter.trim();
      if(nodeFilter.length() == 0){
        nodeFilter = null;
      }
    }

    if(linkFilter != null){
      linkFilter = linkFilter.trim();
      if(linkFilter.length() == 0){
        linkFilter = null;
      }
    }
    
    String nodeTabAlias = "n";
    String linkTabAlias = "l";
        
    if(linkFilter==null){
      if(nodeFilter==null){
        sql = " SELECT node_id, "+nodeCost+"  FROM "+nodeTab;
      }else{
        if(alias){
          sql = " SELECT "+nodeTabAlias+".node_id, "+nodeTabAlias+"."+nodeCost+" FROM "+nodeTab+" "+nodeTabAlias+" "+
                " WHERE "+nodeFilter;
        }else{
          String nodeToLinkSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+", "+nodeTab+" "+nodeTabAlias+" "+
                                 " WHERE ( "+linkTabAlias+".start_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+") "+
                                 " OR "+"("+linkTabAlias+".end_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+" )";
  
          String nodeIdsSQL = " SELECT "+linkTabAlias+".start_node_id node_id"+" FROM "+linkTab+" "+linkTabAlias+", ( "+nodeToLinkSQL+" ) u "+
                          " WHERE "+linkTabAlias+".link_id = "+"u.link_id "+
                          " UNION "+
                          " SELECT "+linkTabAlias+".end_node_id  node_id"+" FROM "+linkTab+" "+linkTabAlias+", ("+nodeToLinkSQL+" ) v "+
                          " WHERE "+linkTabAlias+".link_id = "+"v.link_id " ;
  
          sql = " SELECT "+nodeTabAlias+".node_id,  "+nodeTabAlias+"."+nodeCost+
                " FROM "+nodeTab+" "+nodeTabAlias+", "+
                 "( "+nodeIdsSQL+") b "+
                " WHERE "+nodeTabAlias+".node_id = b.node_id";
        }
      }
    }else{
      if(alias){
        String subCols = " SELECT "+nodeTabAlias+".node_id, "+nodeTabAlias+"."+nodeCost+" FROM "+nodeTab+" "+nodeTabAlias+", ";

        String nodeToLinkSQL = " (( SELECT "+linkTabAlias+".start_node_id node_id FROM "+linkTab+" "+linkTabAlias+" "+
                               " WHERE "+linkFilter+")"+
                               " UNION "+
                               " (SELECT "+linkTabAlias+".end_node_id node_id FROM "+linkTab+" "+linkTabAlias+" "+
                               " WHERE "+linkFilter+"))"+" b ";

        sql = subCols + nodeToLinkSQL + "  WHERE "+nodeTabAlias+".node_id = b.node_id ";

        if(nodeFilter != null){
         sql = sql + " AND "+nodeFilter;
        }
      
      }else{
        String subSQL = null;

        if(nodeFilter!=null){
          subSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+", "+nodeTab+" "+nodeTabAlias+" "+
                                 " WHERE ( "+linkTabAlias+".start_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+") "+
                                 " OR "+"("+linkTabAlias+".end_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+" )"+
                                 " AND "+linkFilter;
        }else{
          subSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+" "+
                   " WHERE "+linkFilter;
        }

        String nodeToLinkSQL = " SELECT "+linkTabAlias+".start_node_id node_id FROM "+linkTab+" "+linkTabAlias+", ( "+subSQL+" ) u "+
                               " WHERE "+linkTabAlias+".link_id = "+"u.link_id "+
                               " UNION "+
                               " SELECT "+linkTabAlias+".end_node_id  node_id"+" FROM "+linkTab+" "+linkTabAlias+", ("+subSQL+" ) v "+
                               " WHERE "+linkTabAlias+".link_id = "+"v.link_id " ;

        String subCols = " SELECT "+nodeTabAlias+".node_id, "+nodeTabAlias+"."+nodeCost+" FROM "+nodeTab+" "+nodeTabAlias;

        sql = subCols +", "+
                "( "+nodeToLinkSQL+") b "+
                " WHERE "+nodeTabAlias+".node_id = b.node_id";
      }
    }
    return sql;
  }

  private String getSQLNodeCostFilterString(NetworkMetadata meta, String nodeFilter,
    String linkFilter) {
    
    return getSQLNodeCostFilterString(meta, nodeFilter, linkFilter, true);
  }


  private String getSQLLinkFilterString(Connection conn, NetworkMetadata meta, String nodeFilter,
      String linkFilter, boolean forUpdate, boolean useNodeJoin) {

    String nodeTab = meta.getNodeGeomMetadata().getTableName(true);
    String linkTab = meta.getLinkGeomMetadata().getTableName(true);
    meta.getNodeGeomMetadata().getColumnName();
    String sql = null;

    if (nodeTab == null || linkTab == null)
      return sql;

    if (nodeFilter != null) {
      nodeFilter = nodeFilter.trim();
      if (nodeFilter.length() == 0) {
        nodeFilter = null; 
      }
    }

    if (linkFilter != null) {
      linkFilter = linkFilter.trim();
      if (linkFilter.length() == 0) {
        linkFilter = null;
      }
    }

    String nodeTabAlias = "n";
    String linkTabAlias = "l";

    String objectCols = getObjectColumnNames(meta, "LINK", linkTabAlias);

    if (nodeFilter == null) {
      // nodeFilter is not specified.
      if (linkFilter == null) {
        sql = " SELECT " + linkTabAlias + ".*  FROM " + linkTab + " " + linkTabAlias;
        if (objectCols != null) {
          sql = " SELECT " + linkTabAlias + ".*" + objectCols + " FROM " + linkTab + " " + linkTabAlias;
        }
      } else {
        sql = " SELECT " + linkTabAlias + ".*  FROM " + linkTab + " " + linkTabAlias + " WHERE " + linkFilter;
        if (objectCols != null) {
          sql = " SELECT " + linkTabAlias + ".*" + objectCols + " FROM " + linkTab + " " + linkTabAlias + " WHERE " + linkFilter;
        }
      }
    } else {
      // nodeFilter is specified.

      if (useNodeJoin) {
        String subCols = " SELECT " + linkTabAlias + ".*  FROM " + linkTab + " " + linkTabAlias;
        if (objectCols != null) {
          subCols = " SELECT " + linkTabAlias + ".* " + objectCols + " FROM " + linkTab + " " + linkTabAlias;
        }
  
        String nodeToLinkSQL = ", ( SELECT a.link_id, n.node_id" +
                                   " FROM "+ linkTab + " a, " + nodeTab + " n "+
                               " WHERE  a.start_node_id = n.node_id AND "+nodeFilter+") u"+
                               ", ( SELECT b.link_id, n.node_id" +
                               " FROM "+ linkTab + " b, " + nodeTab + " n "+
                               " WHERE  b.end_node_id = n.node_id AND "+nodeFilter+") v";
                                        
        if (linkFilter == null) {
          sql = subCols + nodeToLinkSQL + " WHERE l.link_id = u.link_id and l.link_id = v.link_id";
        } else {
          sql = subCols + nodeToLinkSQL +" WHERE "+linkFilter+" AND "+ " l.link_id = u.link_id and l.link_id = v.link_id";
        }
    
      } else {
        String nodeToLinkSQL = " SELECT distinct " + linkTabAlias + ".link_id FROM " + linkTab + " " + linkTabAlias + ", " + nodeTab + " " + nodeTabAlias + " " +
                               " WHERE ( " + linkTabAlias + ".start_node_id = " + nodeTabAlias + ".node_id " + " AND " + nodeFilter + ") " +
                               " OR " + "(" + linkTabAlias + ".end_node_id = " + nodeTabAlias + ".node_id " + " AND " + nodeFilter + " )";
  
  
        String subCols = " SELECT " + linkTabAlias + ".*  FROM " + linkTab + " " + linkTabAlias;
        if (objectCols != null) {
          subCols = " SELECT " + linkTabAlias + ".* " + objectCols + " FROM " + linkTab + " " + linkTabAlias;
        }
  
        sql = subCols + " WHERE " + linkTabAlias + ".link_id in  (" + nodeToLinkSQL + " ) ";
  
        if (linkFilter != null) {
          sql += " AND " + linkFilter;
        }
      }
    }

    if (forUpdate) {
      sql = sql + " FOR UPDATE NOWAIT ";
    }
    return sql;
  }

  private String getSQLLinkFilterString(Connection conn, NetworkMetadata meta, String nodeFilter,
      String linkFilter, boolean forUpdate) {
    
    return getSQLLinkFilterString(conn, meta, nodeFilter, linkFilter, forUpdate, true);
  }

}
