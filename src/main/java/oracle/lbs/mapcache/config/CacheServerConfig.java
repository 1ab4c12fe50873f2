package oracle.lbs.mapcache.config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.oms;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.ds.DSUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

/**
 * The map tile layers the tile server knows: those of the server's configuration file
 * (WEB-INF/tileserver/mapCacheServerConfig.xml, map_tile_layer elements in any root element)
 * and those of the data sources' USER_SDO_CACHED_MAPS. Layers created or redefined for a data
 * source are written to its USER_SDO_CACHED_MAPS.
 */
public class CacheServerConfig
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);

  /**
   * Root folder of the tile storage (tile_storage default_root_path in the map server's
   * configuration), ending with a separator; null when not set.
   */
  public static String defaultCacheRoot = null;

  private static ArrayList configs = new ArrayList();
  private static String docRoot = null;

  /** Loads the configuration file of the folder tsDir (if there is one). */
  public CacheServerConfig(String baseDir, String tsDir, String logDir) throws OMSException
  {
    docRoot = baseDir;
    loadConfig(tsDir);
  }

  public static void clear()
  {
    configs.clear();
  }

  /** Waits until the map server has started. */
  public static void waitForMapViewer()
  {
    while (oms.server == null)
      try
      {
        Thread.sleep(200);
      }
      catch (InterruptedException e)
      {
        return;
      }
  }

  /** Adds the layers of dir/mapCacheServerConfig.xml; a layer in error is logged and left out. */
  public static void loadConfig(String dir) throws OMSException
  {
    File f = new File(dir, ConfigLoader.CONFIG_FILE_NAME);
    if (!f.exists())
      return;
    XMLDocument doc;
    try (FileReader r = new FileReader(f))
    {
      DOMParser parser = new DOMParser();
      parser.setValidationMode(0);
      parser.setPreserveWhitespace(false);
      parser.parse(r);
      doc = parser.getDocument();
    }
    catch (Exception e)
    {
      throw new OMSException("Cannot read " + f, e);
    }
    NodeList l = doc.getElementsByTagName("map_tile_layer");
    for (int i = 0; i < l.getLength(); i++)
      try
      {
        configs.add(new CacheInstanceConfig(docRoot, dir, doc, (XMLElement) l.item(i)));
      }
      catch (OMSException e)
      {
        log.log(Level.WARNING, "Map tile layer not loaded from " + f + ": " + e.getMessage(), e);
      }
  }

  /** A layer of a data source's USER_SDO_CACHED_MAPS; null (logged) when it is in error. */
  public static CacheInstanceConfig loadDBConfig(XMLDocument doc, String dataSource, String name,
                                                 boolean isInternal, String baseMap, Blob adapter,
                                                 boolean isOnline, String tilesTable)
  {
    try
    {
      XMLElement e = (XMLElement) doc.getElementsByTagName("map_tile_layer").item(0);
      if (e == null)
        throw new OMSException("no map_tile_layer element");
      return new CacheInstanceConfig(docRoot, dataSource.toUpperCase(), name, isInternal, baseMap,
                                     adapter, isOnline, tilesTable, doc, e);
    }
    catch (OMSException e)
    {
      log.log(Level.WARNING, "Map tile layer " + dataSource + "." + name + " not loaded: " + e.getMessage(), e);
      return null;
    }
  }

  public static void addCacheInstanceConfigs(ArrayList list)
  {
    if (list != null)
      configs.addAll(list);
  }

  public static CacheInstanceConfig[] getCacheInstanceConfigs()
  {
    return (CacheInstanceConfig[]) configs.toArray(new CacheInstanceConfig[configs.size()]);
  }

  public void removeCacheInstancesByDataSource(String dataSource)
  {
    for (int i = configs.size() - 1; i >= 0; i--)
      if (dataSource.equalsIgnoreCase(((CacheInstanceConfig) configs.get(i)).dataSource))
        configs.remove(i);
  }

  /** Adds a new layer; one of a data source is inserted in its USER_SDO_CACHED_MAPS. */
  public void addCacheInstanceConfig(XMLElement instEl, CacheInstanceConfig cfg) throws OMSException
  {
    if (cfg.isDBConfig)
      store(instEl, cfg, false);
    configs.add(cfg);
  }

  /** Replaces the layer of the same name (and its row in USER_SDO_CACHED_MAPS). */
  public void reDefineCacheInstanceConfig(XMLElement instEl, CacheInstanceConfig cfg) throws OMSException
  {
    if (cfg.isDBConfig)
      store(instEl, cfg, true);
    remove(cfg.dataSource, cfg.mapSourceName);
    configs.add(cfg);
  }

  /** Removes the layer, and its row of USER_SDO_CACHED_MAPS. */
  public void removeCacheInstanceConfig(String dataSource, String name) throws OMSException
  {
    CacheInstanceConfig cfg = remove(dataSource, name);
    if (cfg == null || !cfg.isDBConfig)
      return;
    execute(cfg.dataSource, "delete from user_sdo_cached_maps where name=?", new Object[] { cfg.mapSourceName },
            "MAPVIEWER-06043");
  }

  private static CacheInstanceConfig remove(String dataSource, String name)
  {
    for (int i = 0; i < configs.size(); i++)
    {
      CacheInstanceConfig c = (CacheInstanceConfig) configs.get(i);
      if (c.dataSource != null && c.dataSource.equalsIgnoreCase(dataSource) && c.mapSourceName.equalsIgnoreCase(name))
        return (CacheInstanceConfig) configs.remove(i);
    }
    return null;
  }

  /** Writes the layer's row: its definition, and the adapter jar of an external layer. */
  private static void store(XMLElement instEl, CacheInstanceConfig cfg, boolean update) throws OMSException
  {
    StringWriter def = new StringWriter();
    byte[] jar = null;
    try
    {
      instEl.print(def);
      if (!cfg.isInternal)
        jar = cfg.adapterClassPath != null && new File(cfg.adapterClassPath).isFile()
              ? Files.readAllBytes(new File(cfg.adapterClassPath).toPath()) : new byte[0];
    }
    catch (Exception e)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06048") + "(" + cfg.adapterClassPath + ")", e);
    }
    String description = instEl.getAttribute("description");
    Object[] values = { description != null && description.length() > 0 ? description : null,
                        cfg.isOnLine ? "YES" : "NO", cfg.isInternal ? "YES" : "NO", def.toString(),
                        cfg.baseMap, jar, cfg.tilesTable, cfg.mapSourceName };
    if (!update || execute(cfg.dataSource, "update user_sdo_cached_maps set description=?, is_online=?, " +
                           "is_internal=?, definition=?, base_map=?, map_adapter=?, tiles_table=? where name=?",
                           values, "MAPVIEWER-06043") == 0)
      execute(cfg.dataSource, "insert into user_sdo_cached_maps (description, is_online, is_internal, " +
              "definition, base_map, map_adapter, tiles_table, name) values (?,?,?,?,?,?,?,?)", values,
              "MAPVIEWER-06046");
  }

  private static int execute(String dataSource, String sql, Object[] values, String msg) throws OMSException
  {
    Connection conn = null;
    try
    {
      conn = DSUtil.getDBConnection(dataSource, null);
      PreparedStatement ps = conn.prepareStatement(sql);
      for (int i = 0; i < values.length; i++)
        if (values[i] instanceof byte[])
          ps.setBinaryStream(i + 1, new ByteArrayInputStream((byte[]) values[i]), ((byte[]) values[i]).length);
        else
          ps.setString(i + 1, (String) values[i]);
      int n = ps.executeUpdate();
      ps.close();
      conn.commit();
      return n;
    }
    catch (SQLException e)
    {
      throw new OMSException(MSBundle.getMsg(msg) + "(" + dataSource + ")", e);
    }
    finally
    {
      try
      {
        conn.close();
      }
      catch (Exception e)
      {
      }
    }
  }
}
