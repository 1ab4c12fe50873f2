/*
 * Builds the map cache configuration from three sources in a fixed order: loadCacheConfigs clears
 * shared state, waits for the map server, creates the master config from the tileserver directory,
 * adds cache definitions read from the user_sdo_cached_maps table of every data source, then loads
 * configurations found in adapter directories under tileserver/mapadapters, unpacking adapter jars
 * first when needed. The static adapterRoot is first set to the tileserver directory and then
 * overwritten by loadExtConfigs with the mapadapters path. Definitions read from the database are
 * re-serialized after loading, and if the text changed they are written back to the same CLOB.
 */
package oracle.lbs.mapcache.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import oracle.lbs.mapcache.util.Util;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.oms;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.ds.DSUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;

/**
 * This class loads map cache configurations.
 * <p>
 * Cache configurations can be persisted in 3 places:
 *
 * <ol>
 * <li>mapCacheServerConfig.xml under tileserver directory.</li>
 * <li>DB table user_sdo_cached_maps under each data source</li>
 * <li>mapCacheServerConfig.xml under tileserver/mapadapters directory</li>
 * </ol>
 */
public class ConfigLoader {

  public final static String CONFIG_FILE_NAME = "mapCacheServerConfig.xml";

  private static Logger log = LogFactory
      .getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);

  public static String adapterRoot = null;

  /**
   * This method loads map cache configuration from the master configuration
   * and from all data sources. The method will create necessary directories
   * for map caches.
   *
   * @param oms_root
   *          root directory for map server.
   * @throws OMSException
   *           errors in loading master config file.
   * @return CacheServerConfig object. <br>
   */
  public static CacheServerConfig loadCacheConfigs(String oms_root)
      throws OMSException {
    ConfigLoader.adapterRoot = oms_root + "WEB-INF" + File.separator
        + "tileserver" + File.separator;
    CacheServerConfig.clear();
    CacheServerConfig.waitForMapViewer();
    CacheServerConfig cfg = loadMasterConfig(oms_root);
    loadDBConfigs(cfg);
    loadExtConfigs(oms_root);
    PredefinedCacheConfigList.init();
    return cfg;
  }

  /**
   * This method load map cache configurations from given data source.
   *
   * @param dataSource
   *          datasource name
   * @return list of CacheInstanceConfig objects
   */
  public static ArrayList loadConfigsFromDataSource(String dataSource) {
    return loadConfigsFromDataSource(dataSource, null);
  }

  /**
   * This method load map cache configurations from given data source and base
   * map. If base map is null, all cache configurations from given data source
   * will be loaded. Otherwise, only caches created for the base map will be
   * loaded.
   *
   * @param dataSource
   *          datasource name
   * @param baseMap
   *          base map name
   * @return list of CacheInstanceConfig objects
   */

  public static ArrayList loadConfigsFromDataSource(String dataSource,
      String baseMap) {
    // The where clause is added only for a non-blank base map. FOR UPDATE WAIT 5 locks the
    // selected rows and waits up to five seconds for locks other sessions hold.
    String cmd = "select NAME, DESCRIPTION, IS_INTERNAL, BASE_MAP, DEFINITION, "
        + "MAP_ADAPTER, IS_ONLINE, TILES_TABLE "
        + "from user_sdo_cached_maps"
        + ((baseMap == null || baseMap.trim().length()==0) ? "" : " where base_map=?")
        + " order by name for update wait 5";
    CacheInstanceConfig cfg = null;
    String clobStr = null;
    String cloneStr = null;
    ArrayList cfgList = new ArrayList(10);
    Connection conn = null;
    try {
      // A blank base map becomes null, which matches the query that was built without a parameter;
      // otherwise the name is upper-cased before binding.
      if (baseMap != null) baseMap = baseMap.trim().length() == 0 ? null : baseMap.toUpperCase();
      conn = DSUtil.getDBConnection(dataSource, null);
      int maxTries = 3;
      int retryInterval = 5000;
      int i=0;
      PreparedStatement pS = null;
      ResultSet rS = null;
      boolean tryAgain = true;
      // At most three attempts, five seconds apart; only a lock timeout (error 54) on an attempt
      // before the last sets tryAgain.
      while (i<maxTries && tryAgain) {
        if (i>0) {
          try {
            Thread.sleep(retryInterval);
          } catch(Exception e) {}
        }
        tryAgain = false;
        try {
          // An updatable result set over locked rows lets the definition CLOB from column 5 be
          // rewritten in place at writeStringToCLOB.
          pS = conn.prepareStatement(cmd, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
          if (baseMap != null)
            pS.setString(1, baseMap.toUpperCase());
          rS = pS.executeQuery();

          String name, desc, baseMapName;
          boolean isInternal;
          boolean isOnline;
          String tileTable;
          Clob cfgClob;
          Blob adapterBlob;
          while (rS.next()) {
            name = rS.getString(1);
            isInternal = "YES".equalsIgnoreCase(rS.getString(3));
            baseMapName = rS.getString(4);
            cfgClob = rS.getClob(5);
            adapterBlob = rS.getBlob(6);
            isOnline = "YES".equalsIgnoreCase(rS.getString(7));
            tileTable = rS.getString(8);

            clobStr = readStringFromCLOB(cfgClob);
            XMLDocument cfgXML = (XMLDocument) parseString(clobStr);
            // An unparsable definition makes the whole method return null and stops reading
            // further rows; tryAgain stays false, so no retry follows.
            if (cfgXML == null) {
              cfgList = null;
              log.severe("Error in parsing cache instance definition.");
              log.severe(clobStr);
              break;
            } else {
              // loadDBConfig may return null, in which case the row is skipped and nothing is
              // written back.
              cfg = CacheServerConfig.loadDBConfig(cfgXML, dataSource, name, isInternal, baseMapName,
                  adapterBlob, isOnline, tileTable);
            }
            if (cfg != null) {
              cfgList.add(cfg);
              // update master XML if necessary
              StringWriter sw = new StringWriter();
              try {
                // Printing failures are ignored, leaving an empty buffer, which the length check
                // below treats as nothing to write.
                cfgXML.print(sw);
              } catch (Exception e) {
              }
              cloneStr = sw.getBuffer().toString();
              // The stored text is replaced only when the re-serialized XML differs from it,
              // ignoring case.
              if (!clobStr.equalsIgnoreCase(cloneStr) && cloneStr.length() > 0) {
                writeStringToCLOB(cloneStr, cfgClob);
              }
            }
          }
        } catch (SQLException e) {
          if ( (e.getErrorCode() == 54) && (i<(maxTries-1))) {
            tryAgain = true;
          } else {
            log.warning("Cannot load map cache config from database.(" + dataSource + ")");
            log.log(Level.FINEST, e.getMessage(), e);
          }
        } finally {
          try {if (rS != null) rS.close();} catch (Exception e) {}
          try {if (pS != null) pS.close();} catch (Exception e) {}
          // The commit ends the transaction, which releases the row locks and keeps any CLOB
          // rewrites.
          try {if (conn != null) conn.commit();} catch (Exception e) {}
        }
        i ++;
      }
    } catch (SQLException e) {
      log.severe("Failed to get database connection. (" + dataSource + ")");
      log.log(Level.SEVERE, e.getMessage(), e);
    } finally {
      try {
        conn.close();
      }
      catch (Exception ef) {
      }
    }

    // The list may be empty when no rows matched or loading failed, and is null after a parse
    // failure.
    return cfgList;
  }

  /**
   * This method loads master configuration file XML under tileserver directory.
   * It will create the directory if it does not exist.
   *
   * @param baseDir
   *          root directory for map server
   * @throws OMSException
   *           errors in loading master configuration file.
   * @return CacheServerConfig object.
   */
  private static CacheServerConfig loadMasterConfig(String baseDir)
      throws OMSException {
    String tsDir = baseDir + "WEB-INF" + File.separator + "tileserver"
    + File.separator;
    // Only the tileserver directory is created here; the log directory path is just passed on.
    if (!new File(tsDir).exists())
      Util.createDirectory(tsDir);
    String logDir = baseDir + "WEB-INF" + File.separator + "log" + File.separator;

    CacheServerConfig cfg = null;
    cfg = new CacheServerConfig(baseDir, tsDir, logDir);
    return cfg;
  }

  private static void loadDBConfigs(CacheServerConfig cfg) throws OMSException {
    String[] dataSources = oms.server.listDataSourceNames();
    if (dataSources != null) {
      for (int i=0; i< dataSources.length;i++) {
        // Data sources are read one at a time, each with its own connection and retry loop.
        CacheServerConfig.addCacheInstanceConfigs(loadConfigsFromDataSource(dataSources[i]));
      }
    }
  }

  private static void loadExtConfigs(String omsRoot) {
    // Start reading all the mapping adapters
    ConfigLoader.adapterRoot = omsRoot + "WEB-INF" + File.separator
        + "tileserver" + File.separator + "mapadapters" + File.separator;

    File dirObj = new File(ConfigLoader.adapterRoot);
    String adapterName = null;
    // A missing or non-directory mapadapters path means no external configurations are loaded.
    if (dirObj.exists() && dirObj.isDirectory()) {
      File[] adapterArr = dirObj.listFiles();
      if (adapterArr != null) {
        File fileObj;
        for (int i = 0; i < adapterArr.length; i++) { // iterate all sub
          // directories
          fileObj = adapterArr[i];
          // A jar is unpacked only when it holds the config file and is not older than its
          // directory; the unpacked directory then takes the jar's place, and a failed unpack
          // yields null so the entry is skipped.
          if (isJarFile(fileObj) && shouldUnpackJarFile(fileObj)) {
            adapterName = unpackJarFile(ConfigLoader.adapterRoot, fileObj);
            if (adapterName != null)
              fileObj = new File(adapterName);
            else
              fileObj = null;
          }
          if (fileObj != null && fileObj.isDirectory()) { // loads all
            // directories and
            // loads the
            // cache config
            adapterName = fileObj.getAbsolutePath();
            // The trailing separator is needed because loadConfig receives the directory and the
            // file name is appended directly.
            if (!adapterName.endsWith(File.separator))
              adapterName += File.separator;
            fileObj = new File(adapterName + ConfigLoader.CONFIG_FILE_NAME);
            if (fileObj.exists()) {
              try {
                // A failing adapter is logged and the loop goes on with the rest.
                CacheServerConfig.loadConfig(adapterName);
              } catch (OMSException e) {
                log.log(Level.WARNING, e.getMessage(), e);
              }
            }
          }
        }
      }
    }
  }

  private static String unpackJarFile(String dir, File file) {
    JarFile jfile = null;
    try {
      // The directory is the jar path minus its four-character extension, e.g. "a/b.jar" becomes
      // "a/b/" with the platform separator.
      String adapterDir = file.toString().substring(0, file.toString().length() - 4) + File.separator;
      log.info("Unpacking jar file " + file.toString() + ".");
      Util.createDirectory(adapterDir);
      jfile = new JarFile(file);
      Enumeration entries = jfile.entries();
      ZipEntry entry;
      FileOutputStream fos;
      InputStream is;
      byte[] b = new byte[1024];
      int bytesRead = 0;
      while (entries.hasMoreElements()) {
        entry = (ZipEntry)entries.nextElement();
        System.out.println(entry.getName());
        // Any entry resolving outside the adapter directory aborts the whole unpack through the
        // catch below, which returns null; files already extracted stay on disk.
        if (!isInsideDirectory(adapterDir, adapterDir + entry.getName())) {
          throw new IOException("Jar entry lies outside of adapter directory: " + entry.getName());
        }
        if (entry.isDirectory()) {
          Util.createDirectory(adapterDir + entry.getName());
        }
        else {
          fos = new FileOutputStream(adapterDir + entry.getName());
          is = null;
          try {
            is = jfile.getInputStream(entry);
            // Copies in 1024-byte chunks until read returns zero or -1.
            bytesRead = is.read(b);
            while (bytesRead > 0) {
              fos.write(b, 0, bytesRead);
              bytesRead = is.read(b);
            }
            fos.flush();
          } finally {
            try {if (is != null) is.close();} catch (IOException e) {}
            fos.close();
          }
        }
      }
      // The returned path ends with a separator, which loadExtConfigs relies on when building the
      // directory File.
      return adapterDir;
    } catch (Exception e){
      log.log(Level.WARNING, e.getMessage(), e);
      log.warning("Error in unpacking jar file. (" + file.getAbsolutePath() + ")");
      return null;
    } finally {
      try {if (jfile != null) jfile.close();} catch (IOException e) {}
    }
  }

  private static boolean isInsideDirectory(String dir, String path) throws IOException {
    // Canonical paths resolve ".." segments and symbolic links before comparing.
    String base = new File(dir).getCanonicalPath();
    String target = new File(path).getCanonicalPath();
    // Comparing against base plus a separator keeps "/x/ab" from passing as inside "/x/a".
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return target.equals(base) || target.startsWith(prefix);
  }

  private static boolean shouldUnpackJarFile(File file) {
    String adapterDir = file.toString().substring(0, file.toString().length() - 4) + File.separator;
    File ext = new File(adapterDir);
    if (ext.exists() && ext.isDirectory()) {
      // A directory modified after the jar counts as current; equal timestamps still lead to
      // unpacking.
      if (file.lastModified() < ext.lastModified())
        return false;
    }

    JarFile jfile = null;
    try {
      jfile = new JarFile(file);
      Enumeration entries = jfile.entries();
      ZipEntry entry;
      while (entries.hasMoreElements()) {
        entry = (ZipEntry)entries.nextElement();
        // Only an entry at the jar root with exactly this name counts;
        // "sub/mapCacheServerConfig.xml" does not.
        if (ConfigLoader.CONFIG_FILE_NAME.equals(entry.getName()))
          return true;
      }
    } catch (IOException e) {
      // An unreadable jar is never unpacked.
      return false;
    } finally {
      try {if (jfile != null) jfile.close();} catch (IOException e) {}
    }

    return false;
  }

  private static boolean isJarFile(File file) {
    String fileName = file.toString();
    // Needs at least four characters for the suffix check, which ignores case, so "MAP.Jar"
    // matches.
    if (fileName.length() > 3)
      return ".JAR".equalsIgnoreCase(fileName.substring(fileName.length() - 4));
    else
      return false;
  }

  public static String readStringFromCLOB(Clob clob) throws SQLException {
    if (clob == null)
      return "";
    // CLOB positions start at 1; lengths above Integer.MAX_VALUE do not fit the int cast.
    return clob.getSubString(1, (int)clob.length());
  }

  public static void writeStringToCLOB(String str, Clob clob) throws SQLException {
    Writer ow = null;
    try {
      // Truncating first removes old text that would remain if the new string were shorter.
      // SQLExceptions propagate to the caller, while write IOExceptions are only logged.
      clob.truncate(0);
      ow = clob.setCharacterStream(1L);
      ow.write(str);
    } catch (IOException e) {
      log.severe("Failed to write CLOB to database.");
      log.log(Level.SEVERE, e.getMessage(), e);
    } finally {
      try {ow.flush(); ow.close();} catch(Exception e) {}
    }
  }

  private static Document parseString(String xmlStr) {
    Document xmlDoc = null;
    DOMParser parser = new DOMParser();
    Reader r = null;
    try {
      r = new StringReader(xmlStr);
      parser.setErrorStream(System.err);
      // non-validating mode
      parser.setValidationMode(0);
      parser.setPreserveWhitespace(false);
      parser.showWarnings(true);
      parser.parse(r);
      xmlDoc = parser.getDocument();
    } catch (Exception e) {
      log.log(Level.WARNING, "error parsing map tile layer configuration.", e);
      // Any parse failure gives null, which the caller treats as a bad definition.
      xmlDoc = null;
    } finally {
      try {
        r.close();
      } catch (Exception e) {
      }
    }
    return xmlDoc;
  }
}
