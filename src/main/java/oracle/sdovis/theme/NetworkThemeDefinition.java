/*
 * Describes a network theme from its name, data source and network, in one of several modes. In
 * the theme-table mode, links are styled from the first rule. In the explicit mode, links, nodes
 * and paths each get a style. The two analysis modes are a shortest path and within-cost. Every
 * constructor chains to the private one, which reads the network's tables, geometry columns, kind
 * and the presence of a BIDIRECTED link column from USER_SDO_NETWORK_METADATA. The link, node and
 * path query builders depend on that metadata and return null when a needed table or style is
 * absent. Geometry cache groups are named from the network and data source, with extra per-SRID
 * groups recorded in sridGroups.
 */
package oracle.sdovis.theme;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.SizeDefinition;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.CacheMgr2;
import oracle.sdovis.ds.AbstractDBDataSource;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.style.StylingRule;
import oracle.sdovis.util.Util;

/**
 * A theme drawing a spatial network of the network data model: its links (with direction
 * markers), nodes and paths, or the result of a shortest path (DIJKSTRA, ASEARCH) or within-cost
 * (WITHINCOST) analysis. Tables, columns and kind of the network come from the network metadata;
 * the link, node and path queries are built from them.
 */
public class NetworkThemeDefinition extends ThemeDefinition
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  private String networkName, networkOwner, connectionUser;
  /**
   * Kept as given; nothing in this class reads it.
   */
  private int networkLevel = 1;
  private boolean asis, predefined;
  /**
   * Stays 1 unless the theme-table constructor sets it.
   */
  private int cachingMode = 1;
  private String cacheSubRegion;
  private String linkCacheGroup, nodeCacheGroup;
  /**
   * Maps "L" or "N" plus an SRID to the cache group made for that SRID; for example, key "L3857"
   * holds the link group made for SRID 3857.
   */
  private java.util.Hashtable sridGroups = new java.util.Hashtable();

  // from the network metadata
  private String category, geometryType, linkDirection;
  private String linkTable, linkGeom, nodeTable, nodeGeom, lrsTable, lrsGeom, pathLinkTable;
  private String pathTable;
  private boolean bidirected;

  // styles
  private String linkStyle, nodeStyle, directionStyle, biDirectionStyle;
  /**
   * Default middle position; the explicit constructor keeps it when given 0 or a negative value.
   */
  private double directionPosition = 0.5;
  private boolean multipleDirectionMarkers;
  private SizeDefinition directionStyleSize, nodeStyleSize;
  private String linkLabelStyle, linkLabelColumn, nodeLabelStyle, nodeLabelColumn;
  private String pathLabelStyle, pathLabelColumn;
  private int[] pathIds;
  private String[] pathStyles;

  // analysis
  private String spAlgorithm, spStyle, spStartStyle, spEndStyle;
  private int spStartNode, spEndNode;
  private double spCost;
  private int[] shortestPathIds;

  /** A network theme of the theme table: link style and label from its first rule. */
  public NetworkThemeDefinition(String name, String ds, String network, int level,
                                StylingRule[] rules, int srid, int cachingMode)
  {
    // Theme-table themes are never asis; the SRID is set here because the private constructor
    // passes 0.
    this(name, ds, network, level, false);
    this.srid = srid;
    this.cachingMode = cachingMode;
    // Makes the link and node queries start with rowid, shifting every later column by one.
    predefined = true;
    // Only the first rule is used; an empty or null array leaves links unstyled, so getLinkQuery
    // returns null.
    if (rules != null && rules.length > 0)
    {
      linkStyle = rules[0].getFeatureStyleName();
      linkLabelStyle = rules[0].getLabelStyleName();
      linkLabelColumn = rules[0].getLabelColumn();
    }
  }

  /** Links, nodes and paths with their styles. */
  public NetworkThemeDefinition(String name, String ds, String network, String linkStyle,
                                String directionStyle, double directionPosition,
                                int directionMarkerSize, String nodeStyle, int nodeMarkerSize,
                                String pathIds, String pathStyles, int level, boolean asis)
  {
    this(name, ds, network, level, asis);
    this.linkStyle = linkStyle;
    this.directionStyle = directionStyle;
    if (directionPosition > 0)
      this.directionPosition = directionPosition;
    directionStyleSize = new SizeDefinition(directionMarkerSize, null);
    this.nodeStyle = nodeStyle;
    nodeStyleSize = new SizeDefinition(nodeMarkerSize, null);
    // Each piece must parse as an int, otherwise Integer.parseInt throws NumberFormatException.
    ArrayList ids = Util.splitBy(pathIds, ", ");
    this.pathIds = new int[ids.size()];
    for (int i = 0; i < this.pathIds.length; i++)
      this.pathIds[i] = Integer.parseInt((String) ids.get(i));
    // There is one style per path id; when fewer styles are given, the last one repeats. For ids
    // "1, 2, 3" and styles "A" the styles are A, A, A, and with no styles they are all null.
    ArrayList st = Util.splitBy(pathStyles, ", ");
    this.pathStyles = new String[this.pathIds.length];
    for (int i = 0; i < this.pathStyles.length; i++)
      this.pathStyles[i] = st.isEmpty() ? null : (String) st.get(Math.min(i, st.size() - 1));
  }

  /** The shortest path (DIJKSTRA or ASEARCH) between two nodes. */
  public NetworkThemeDefinition(String name, String ds, String network, String algorithm,
                                int startNode, int endNode, String pathStyle, String startStyle,
                                String endStyle, int level, boolean asis)
  {
    this(name, ds, network, level, asis);
    // A null algorithm throws here.
    spAlgorithm = algorithm.toUpperCase();
    spStartNode = startNode;
    spEndNode = endNode;
    spStyle = pathStyle;
    spStartStyle = startStyle;
    spEndStyle = endStyle;
  }

  /** The links reached from a node within a cost (WITHINCOST). */
  public NetworkThemeDefinition(String name, String ds, String network, int startNode,
                                String startStyle, String pathStyle, double cost, int level,
                                boolean asis)
  {
    this(name, ds, network, level, asis);
    spAlgorithm = "WITHINCOST";
    spStartNode = startNode;
    spStartStyle = startStyle;
    spStyle = pathStyle;
    spCost = cost;
  }

  private NetworkThemeDefinition(String name, String ds, String network, int level, boolean asis)
  {
    // SRID 0 until a constructor that knows it sets it.
    super(name, ds, 0);
    // Upper-cased to match the NETWORK value in the metadata view.
    networkName = network.toUpperCase();
    networkLevel = level;
    this.asis = asis;
    // Runs in every constructor, so each construction opens and closes a database connection.
    loadMetadata();
  }

  /** Reads the network's tables, columns and kind; on failure the category stays null. */
  private void loadMetadata()
  {
    // For a non-database source all metadata stays null and every query builder returns null.
    Object src = DSManager.get(dataSourceName);
    if (!(src instanceof AbstractDBDataSource))
      return;
    Connection conn = null;
    PreparedStatement ps = null;
    try
    {
      conn = ((AbstractDBDataSource) src).getConnection();
      connectionUser = Util.getCurrentSchema(conn, ((AbstractDBDataSource) src).getUser());
      // The owner is taken to be the current schema; prefix() compares the two.
      networkOwner = connectionUser;
      ps = conn.prepareStatement(
        "SELECT NETWORK_CATEGORY, GEOMETRY_TYPE, LINK_DIRECTION, LINK_TABLE_NAME, " +
        "LINK_GEOM_COLUMN, NODE_TABLE_NAME, NODE_GEOM_COLUMN, LRS_TABLE_NAME, LRS_GEOM_COLUMN, " +
        "PATH_TABLE_NAME, PATH_LINK_TABLE_NAME FROM USER_SDO_NETWORK_METADATA WHERE NETWORK = ?");
      ps.setString(1, networkName);
      ResultSet rs = ps.executeQuery();
      // No matching network leaves every metadata field null.
      if (rs.next())
      {
        category = rs.getString(1);
        geometryType = rs.getString(2);
        linkDirection = rs.getString(3);
        linkTable = rs.getString(4);
        linkGeom = rs.getString(5);
        nodeTable = rs.getString(6);
        nodeGeom = rs.getString(7);
        lrsTable = rs.getString(8);
        lrsGeom = rs.getString(9);
        pathTable = rs.getString(10);
        pathLinkTable = rs.getString(11);
      }
      ps.close();
      if (linkTable != null)
      {
        // WHERE 1 = 0 returns no rows; only the column names are needed, to detect a BIDIRECTED
        // column in any letter case.
        ps = conn.prepareStatement("SELECT * FROM " + linkTable + " WHERE 1 = 0");
        ResultSetMetaData md = ps.executeQuery().getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++)
          bidirected |= "BIDIRECTED".equalsIgnoreCase(md.getColumnName(i));
        ps.close();
      }
      cacheSubRegion = CacheMgr2.getSubRegionName(conn);
    }
    catch (Exception e)
    {
      // A failure part way keeps the fields already read, and category may be null.
      log.log(Level.SEVERE, "cannot read the metadata of network " + networkName, e);
    }
    finally
    {
      // The statement may already be closed; JDBC defines a second close as having no effect.
      try { if (ps != null) ps.close(); } catch (SQLException e) { }
      try { if (conn != null) conn.close(); } catch (SQLException e) { }
    }
  }

  public String getThemeType() { return "NETWORK"; }

  private String prefix()
  {
    // Qualifies table names with the owner and a dot only when the connection user differs from
    // the owner; when either is null, or they match ignoring case, it returns an empty prefix.
    return (connectionUser != null && networkOwner != null &&
            !connectionUser.equalsIgnoreCase(networkOwner)) ? networkOwner + "." : "";
  }

  private boolean lrs()
  {
    return "LRS_GEOMETRY".equals(geometryType);
  }

  /** The query of the links (geometry, label, bidirected), or null when links are not drawn. */
  public String getLinkQuery()
  {
    if (linkStyle == null || linkTable == null)
      return null;
    // The column order is [rowid,] geometry, [label,] [bidirected]; readers of the result must
    // follow it.
    String sql = "select " + (predefined ? "rowid, " : "");
    // LRS networks return the LRS geometries only, with no label or bidirected column.
    if (lrs())
      return sql + lrsGeom + " from " + prefix() + lrsTable;
    sql += linkGeom;
    if (linkLabelStyle != null && linkLabelColumn != null)
      sql += ", " + linkLabelColumn;
    if (bidirected)
      sql += ", bidirected";
    return sql + " from " + prefix() + linkTable;
  }

  /** The query of the nodes (geometry, [measure, geom_id,] label), or null. */
  public String getNodeQuery()
  {
    if (nodeStyle == null || nodeTable == null)
      return null;
    // The label is qualified with the node table because the LRS branch joins two tables.
    String label = (nodeLabelStyle != null && nodeLabelColumn != null)
      ? ", " + prefix() + nodeTable + "." + nodeLabelColumn : "";
    if (lrs())
      return "select " + (predefined ? prefix() + lrsTable + ".rowid, " : "") + lrsGeom + ", " +
        prefix() + nodeTable + ".measure, " + prefix() + nodeTable + ".geom_id" + label +
        " from " + prefix() + nodeTable + " inner join " + prefix() + lrsTable + " on " +
        prefix() + nodeTable + ".geom_id = " + prefix() + lrsTable + ".geom_id";
    return "select " + (predefined ? "rowid, " : "") + nodeGeom + label + " from " + prefix() +
      nodeTable;
  }

  /**
   * One query per path id: the geometries of its links (and the path label); for LRS networks
   * with direction (1: along the geometry) and the links' measures.
   */
  public String[] getPathQueries()
  {
    // No path ids or no path link table means no path queries.
    if (pathIds == null || pathIds.length == 0 || pathLinkTable == null)
      return null;
    String[] q = new String[pathIds.length];
    String lt = prefix() + linkTable, pl = prefix() + pathLinkTable;
    boolean label = pathLabelStyle != null && pathLabelColumn != null && pathTable != null;
    for (int i = 0; i < q.length; i++)
    {
      // The path id is written into the SQL as a number, not bound.
      String where = " where " + pl + ".path_id = " + pathIds[i];
      if (lrs())
        q[i] = "select " + lrsGeom + ", 1, start_measure, end_measure" +
          (label ? ", " + prefix() + pathTable + "." + pathLabelColumn : "") +
          " from " + pl + " inner join " + lt + " on " + pl + ".link_id = " + lt + ".link_id" +
          " inner join " + prefix() + lrsTable + " on " + lt + ".geom_id = " + prefix() + lrsTable +
          ".geom_id" + (label ? " inner join " + prefix() + pathTable + " on " + prefix() +
          pathTable + ".path_id = " + pl + ".path_id" : "") + where;
      else if (label)
        q[i] = "select " + linkTable + "." + linkGeom + ", " + prefix() + pathTable + "." +
          pathLabelColumn + " from " + lt + ", " + pl + ", " + prefix() + pathTable + where +
          " and " + pl + ".link_id = " + lt + ".link_id and " + prefix() + pathTable +
          ".path_id = " + pl + ".path_id";
      else
        q[i] = "select " + linkGeom + " from " + lt + ", " + pl + where + " and " + pl +
          ".link_id = " + lt + ".link_id";
    }
    return q;
  }

  public void setNetworkThemeLabels(String linkLabelStyle, String linkLabelColumn,
                                    String nodeLabelStyle, String nodeLabelColumn,
                                    String pathLabelStyle, String pathLabelColumn)
  {
    this.linkLabelStyle = linkLabelStyle;
    this.linkLabelColumn = linkLabelColumn;
    this.nodeLabelStyle = nodeLabelStyle;
    this.nodeLabelColumn = nodeLabelColumn;
    this.pathLabelStyle = pathLabelStyle;
    this.pathLabelColumn = pathLabelColumn;
  }

  public String getNetworkName() { return networkName; }
  public String getNetworkOwner() { return networkOwner; }
  public String getConnectionUser() { return connectionUser; }
  public String getNetworkCategory() { return category; }
  public String getGeometryType() { return geometryType; }
  public String getLinkDirection() { return linkDirection; }
  public String getLinkTableName() { return linkTable; }
  public String getNodeTableName() { return nodeTable; }
  public String getLRSTableName() { return lrsTable; }
  public String getLinkGeometryColumn() { return linkGeom; }
  public String getNodeGeometryColumn() { return nodeGeom; }
  public String getLRSGeometryColumn() { return lrsGeom; }
  public boolean hasBidirectionAttribute() { return bidirected; }
  public boolean getASIS() { return asis; }
  public boolean isPredefined() { return predefined; }
  public int getCachingMode() { return cachingMode; }
  public String getCacheSubRegion() { return cacheSubRegion; }

  public String getLinkStyle() { return linkStyle; }
  public String getNodeStyle() { return nodeStyle; }
  public String getDirectionStyle() { return directionStyle; }
  public String getBiDirectionStyle() { return biDirectionStyle; }
  public void setBiDirectionStyle(String s) { biDirectionStyle = s; }
  public double getLinkDirectionPosition() { return directionPosition; }
  public boolean hasMultipleDirectionMarkers() { return multipleDirectionMarkers; }
  public void setMultipleDirectionMarkers(boolean b) { multipleDirectionMarkers = b; }
  public SizeDefinition getDirectionStyleSize() { return directionStyleSize; }
  public void setDirectionStyleSize(SizeDefinition s) { directionStyleSize = s; }
  public SizeDefinition getNodeStyleSize() { return nodeStyleSize; }
  public void setNodeStyleSize(SizeDefinition s) { nodeStyleSize = s; }
  public String getLinkLabelStyle() { return linkLabelStyle; }
  public String getLinkLabelColumn() { return linkLabelColumn; }
  public String getNodeLabelStyle() { return nodeLabelStyle; }
  public String getNodeLabelColumn() { return nodeLabelColumn; }
  public String getPathLabelStyle() { return pathLabelStyle; }
  public String getPathLabelColumn() { return pathLabelColumn; }
  public int[] getPathIds() { return pathIds; }
  public String[] getPathStyles() { return pathStyles; }

  public String getShortestPathAlgorithm() { return spAlgorithm; }
  public String getShortestPathStyle() { return spStyle; }
  public String getShortestPathStartStyle() { return spStartStyle; }
  public String getShortestPathEndStyle() { return spEndStyle; }
  public int getShortestPathStartNode() { return spStartNode; }
  public int getShortestPathEndNode() { return spEndNode; }
  public double getShortestPathCost() { return spCost; }
  public void setShortestPathIds(int[] ids) { shortestPathIds = ids; }

  /** The cache group of link geometries in the theme's SRID. */
  public String getLinkCacheGroup()
  {
    // For network ROADS on data source ds1 this is ROADS_LINK_GEOM#ds1.
    return networkName + "_LINK_GEOM#" + dataSourceName;
  }

  public String getNodeCacheGroup()
  {
    return networkName + "_NODE_GEOM#" + dataSourceName;
  }

  /** The cache group of link geometries in another SRID, null until it is made. */
  public String getLinkCacheGroup(int srid)
  {
    // Null until createLinkCacheGroup has made a group for this SRID.
    return (String) sridGroups.get("L" + srid);
  }

  public String getNodeCacheGroup(int srid)
  {
    return (String) sridGroups.get("N" + srid);
  }

  public void createLinkCacheGroup(int srid)
  {
    createGroup("L", getLinkCacheGroup(), srid);
  }

  public void createNodeCacheGroup(int srid)
  {
    createGroup("N", getNodeCacheGroup(), srid);
  }

  /** Makes the theme's group and the one of the SRID (when they are missing). */
  private synchronized void createGroup(String kind, String group, int srid)
  {
    try
    {
      if (CacheMgr2.getGroup(cacheSubRegion, group) == null)
        CacheMgr2.createGeomGroup(cacheSubRegion, group, 0, false);
      if (srid > 0 && srid != this.srid && sridGroups.get(kind + srid) == null)
      {
        String g = group + "_" + srid;
        CacheMgr2.createGeomGroup(cacheSubRegion, g, 0, false);
        sridGroups.put(kind + srid, g);
      }
    }
    catch (Exception e)
    {
      // On failure sridGroups is left unchanged, so a later call tries again.
      log.log(Level.SEVERE, "error creating geom cache group.", e);
    }
  }
}
