/*
 * Reads an exported metadata text file and inserts its styles, themes and base maps into the
 * style, theme and map tables through a registered data source. The file is split into three
 * marker-delimited sections. Each section is cut into "|"-separated fields, and each group of
 * fields becomes one row that is set on a reused StyleTable, ThemeTable or MapTable and inserted.
 * Every import method finds the data source through the static DS_NAME, so it must name a
 * registered data source before any of them runs: main registers a temporary one, and
 * importMetadata switches DS_NAME to the caller's. Sections are imported in the order styles,
 * themes, maps.
 */
package oracle.sdovis.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.MapTable;
import oracle.sdovis.ThemeTable;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.style.StyleTable;

/**
 * a supplementary utility class to import map meta data, i.e. all the
 * themes/basemaps/styles
 */

public class MMImport
{
  static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  /**
   * Field separator for every section; a literal pipe inside a field is written as ESC and
   * restored by descape after tokenizing.
   */
  static String delim = "|";
  static String ESC = "&#124;";
  /**
   * Shared by every import method; importMetadata overwrites it, so it keeps naming the last data
   * source used.
   */
  static String DS_NAME = "MMImport_temp_ds";

  public static void main(String[] argv) throws Exception
  {
    log.setLevel(Level.FINEST);
    // Arguments are metadata file, host, sid, port, user and password, in that order.
    if (argv.length != 6)
    {
      System.out.println("Usage: java MMImport <metadata> <host> " + 
            "<sid> <port> <user> <password>");
      System.exit(1);
    }
    System.out.println("connecting to " + argv[1] + "...");

    // The port (argv[3]) is passed ahead of the sid (argv[2]), unlike the usage order.
    DSManager.registerOracleJdbcDS(DS_NAME, 
        argv[1], argv[3], argv[2], argv[4], argv[5], "thin", 3);

    System.out.println("connected.");
    importAll(argv);

    // Removes the temporary data source after the import; an exception from importAll means this
    // line is never reached.
    DSManager.remove(DS_NAME);
  }

  public static void importAll(String[] argv) throws IOException
  {
      byte[] buffer = Util.readFile(argv[0]);
      String bufString = new String(buffer);

      /* STYLES: the section begin stamp is 28 characters long */
      int ind = bufString.indexOf("--------STYLES END--------");
      String temp = null;
      // The styles section is taken from offset 28 onward, so the file must start with the styles
      // begin stamp; a missing end marker, or one found at offset 0, leaves the styles out.
      if (ind>0)
      {
        temp = bufString.substring(28, ind);
      }

      /* THEMES */
      int ind2 = bufString.indexOf("--------THEMES END--------");
      int ind1 = bufString.indexOf("--------THEMES BEGIN--------");
      String themeStuff = null;
      // Both markers must be found; the begin stamp "--------THEMES BEGIN--------" is 28
      // characters, so ind1+28 is the first character after it.
      if (ind2>0 && ind1>=0)
      {
        themeStuff = bufString.substring(ind1+28, ind2);
      }

      /* MAPS */
      ind2 = bufString.indexOf("--------MAPS END--------");
      ind1 = bufString.indexOf("--------MAPS BEGIN--------");
      String mapStuff = null;
      if (ind2>0 && ind1>=0)
      {
        // The maps begin stamp is only 26 characters long, hence the smaller offset.
        mapStuff = bufString.substring(ind1+26, ind2);
      }

      try
      {
        if (temp!=null)
          importStyles(temp);  
        if (themeStuff!=null)
          importThemes(themeStuff);
        if (mapStuff!=null)
          importMaps(mapStuff);
      }
      catch(SQLException e)
      {
        // SQL failures reach callers of importAll as an IOException that carries the SQLException
        // as its cause.
        throw new IOException("import of map metadata failed", e);
      }

    log.info("import of map metadata done. ");
  }

  /**
   * Uses the same parsing as importAll, but against a caller-named data source and with
   * per-section switches. Returns false when either argument is null, when the data source is not
   * registered, or when an insert fails with SQLException; a file read error still throws
   * IOException.
   */
  public static boolean importMetadata(String dataSourceName,
      String fileName, boolean doStyles, boolean doThemes, boolean doMaps)
      throws IOException
  {
    if (dataSourceName == null || fileName == null)
    {
      return false;
    }
    if (DSManager.get(dataSourceName) == null)
    { 
      return false;
    }
    // Must be set before the import calls, which read DS_NAME when they build their tables.
    DS_NAME = dataSourceName;

    byte[] buffer = Util.readFile(fileName);
    String bufString = new String(buffer);

    /* STYLES: the section begin stamp is 28 characters long */
    int ind = bufString.indexOf("--------STYLES END--------");
    String temp = null;
    if (ind>0)
    {
      // A section that is switched off is still located but left null, so its import call is
      // skipped.
      if (doStyles)
        temp = bufString.substring(28, ind);
    }

    /* THEMES */
    ind = bufString.indexOf("--------THEMES END--------");
    int ind1 = bufString.indexOf("--------THEMES BEGIN--------");
    String themeStuff = null;
    if (ind >0 && ind1>=0)
    {
      if (doThemes)
        themeStuff = bufString.substring(ind1+28, ind);
    }

    /* MAPS */
    ind = bufString.indexOf("--------MAPS END--------");
    ind1 = bufString.indexOf("--------MAPS BEGIN--------");
    String mapStuff = null;
    if (ind>0 && ind1>=0)
    {
      if (doMaps)
        mapStuff = bufString.substring(ind1+26, ind);
    }

    try
    {
      if (temp!=null)
        importStyles(temp);  
      if (themeStuff!=null)
        importThemes(themeStuff);
      if (mapStuff!=null)
        importMaps(mapStuff);
    }
    catch(SQLException e)
    {
      // The failure is reported only through the stack trace and the false return.
      e.printStackTrace(System.err);
      return false;
    }

    log.info("import of map metadata done. ");

    return true;
  }

  /**
   * Each style record is five fields: name, type, description, definition and base64 image, with
   * the word null standing for an absent description or image.
   */
  public static void importStyles(String styleStuff) throws SQLException,
                                                            IOException
  {
    log.info("importing styles...");
    StyleTable st = new StyleTable(DS_NAME, "USER_SDO_STYLES");
    int count = 0;

    // separate Styles out
    StringTokenizer tokenizer = new StringTokenizer(styleStuff, delim);

    // StringTokenizer drops empty tokens, so an empty field would shift every later field into the
    // wrong slot; each field must hold at least one non-delimiter character.
    while (tokenizer.hasMoreTokens())
    {
      // A record cut short, such as trailing whitespace after the last pipe, raises
      // NoSuchElementException mid-record, which ends the loop without inserting that partial
      // record.
      try
      {
        String name = tokenizer.nextToken().trim();  // name
        String type = tokenizer.nextToken().trim();
        String description = descape(tokenizer.nextToken().trim());

        if (description.equals("null"))
          description = null;

        String style_definition =
          descape(tokenizer.nextToken().trim());  // definition

        String sImg = tokenizer.nextToken().trim();

        // All five fields are already consumed, so skipping here keeps the tokenizer aligned on
        // the next record.
        if (type==null || type.equalsIgnoreCase("null"))
        {
          log.info("Null type for style " + name + ". Style ignored");
          continue;
        }
        byte[] imgData = null;
        if (!sImg.equals("null"))
        {
          byte[] buffer5 = sImg.getBytes();
          Base64InputStream bi = new Base64InputStream(
              new ByteArrayInputStream(buffer5));
          // Base64 decoding yields fewer bytes than its encoded text, so the encoded length is
          // enough room for the decoded image.
          byte[] buffer6 = new byte[buffer5.length];
          int len = bi.read(buffer6);

          // An image that decodes to nothing drops the whole style, not just the image.
          if (len <= 0) continue;
          imgData = new byte[len];
          System.arraycopy(buffer6, 0, imgData, 0, len);
        }
        log.finest("Importing style " + name + " of type " + type);
        // One StyleTable is reused for every row; each setter overwrites the previous record's
        // value, including a null image, before insert.
        st.setName(name);
        st.setType(type);
        st.setDescription(description);

        st.setDefinition(new StringBuffer(style_definition));
        st.setImage(imgData);

        st.insert();
        count ++;
      }
      catch (NoSuchElementException e){ break; }
    }
    log.info("# Styles imported: " + count);
  }

  public static void importThemes(String themeStuff) throws SQLException
  {
    log.info("importing themes...");

    // import themes
    int count = 0;
    StringTokenizer tokenizer = new StringTokenizer(themeStuff, delim);
    ThemeTable tt = new ThemeTable(DS_NAME, "user_sdo_themes");
    // Each theme record is five fields: name, description, base table, geometry column and styling
    // rules; only the description and styling rules are unescaped.
    while (tokenizer.hasMoreTokens())
    {
      try
      {
        String name = tokenizer.nextToken().trim();                 // name
        String description = descape(tokenizer.nextToken().trim()); // description
        if (description.equals("null"))
          description = null;
        String base_table = tokenizer.nextToken().trim();       //base_table
        String geom_column = tokenizer.nextToken().trim();      //geom_column

        String styling_rules = 
          descape(tokenizer.nextToken().trim());  //styling_rules

        tt.setName(name);
        tt.setDescription(description);
        tt.setBaseTable(base_table);
        tt.setSpatialColumn(geom_column);
        tt.setStylingRules(styling_rules);
        log.finest("Importing theme: " + name);

        tt.insert();
        count ++;
      }
      catch (NoSuchElementException e){ break; }
    }
    log.info("# of Themes imported: " + count);
  }

  public static void importMaps(String mapStuff) throws SQLException
  {
    log.info("importing maps...");

    // import Basemaps
    int count = 0;

    MapTable mt = new MapTable(DS_NAME, "user_sdo_maps");
    StringTokenizer tokenizer = new StringTokenizer(mapStuff, delim);
    // Each map record is three fields: name, description and map definition.
    while (tokenizer.hasMoreTokens())
    {
      try
      {
        String name = tokenizer.nextToken().trim();     // name

        String description = descape(tokenizer.nextToken().trim());  // description

        if (description.equals("null"))
          description = null;

        String map_definition = 
          descape(tokenizer.nextToken().trim()); // map_definition

        log.finest("Importing base map: " + name);
        mt.setName(name);
        mt.setDescription(description);
        mt.setMapDefinition(map_definition);
        mt.insert();
        count ++;
      }
      catch (NoSuchElementException e){ break; }
    }
    log.info("# of Base maps imported: " + count);
  }


  /**
   * Turns each "&#124;" back into "|", e.g. "a&#124;b" becomes "a|b". ESC is used as a regex and
   * matches literally because it has no special characters, and "\\|" is the replacement escape
   * for a plain pipe.
   */
  static String descape(String line)
  {
    if (line == null) return null;
    return (line.replaceAll(ESC, "\\|"));

  }

}
