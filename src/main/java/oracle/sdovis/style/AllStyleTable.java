package oracle.sdovis.style;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

import oracle.mapviewer.share.style.StyleUtils;
import oracle.mapviewer.share.style.TruetypeFont;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.DataException;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.StyleStore;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.util.Util;

/**
 * AllStyleTable provides read-only access to the ALL_SDO_STYLES view.
 */

public class AllStyleTable extends StyleTable implements StyleStore
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  /** The owner of the style. */
  String mOwner = null;

  /** The name of the style. */
  String mName = null;

  /** The type of the style. */
  int mType = 0;

  /** The description of the style. */
  String mDescription = null;

  /** The svg associated with this style. */
  StringBuffer mSVGData = null;

  /** Image data associated with the style.*/
  byte[] mImageData = null;

  /** Geometry associated with the record. */
  JSDOGeometry mGeometry = null;

  /**
   * LOB handles from the last row read. updateLocalData copies their contents into mSVGData and
   * mImageData.
   */
  private Clob mCLOBSVG;
  private Blob mBLOBImage;

  /**
   * Returns the style type.
   */
  public int getType()
  {
    return (mType);
  }

  /**
   * Returns the style description.
   */
  public String getDescription()
  {
    return (mDescription);
  }

  /**
   * Returns the style name.
   */
  public String getName()
  {
    return (mName);
  }


  public String getLogin()
  {
    // mUser is also the default owner for lookups by name alone.
    return (mUser);
  }

  /**
   * Returns the style definition.
   */
  public StringBuffer getDefinition()
  {
    return (mSVGData);
  }

  /**
   * Returns the image data if any associated.
   */
  public byte[] getImageData()
  {
    return (mImageData);
  }

  /**
   * Returns the geometry if any associated.
   */
  public JSDOGeometry getGeometry()
  {
    return (mGeometry);
  }

  /**
   * Constructs a new AllStyleTable object.
   *
   * @param dsName the name of the datasource to be used by this class.
   * @param owner the name of the owner of styles (not used).
   *
   * @exception SQLException if some SQL problem occurs.
   */
  public AllStyleTable(String dsName, String owner)
                throws SQLException
  {
    // The owner argument is ignored. Only the view name is passed on.
    super(dsName, "ALL_SDO_STYLES");
  }

  /**
   * This method retrieves the style definition and initializes the
   * style object. A name of the form owner:name selects the owner.
   *
   * @param name the name of the style.
   *
   * @return an instance of the Style.
   *
   * @exception DataException if any problem occurs.
   */
  public Style getStyleObject(String name)
          throws DataException
  {
    if (name != null)
    {
      String style_owner = mUser;

      // indexOf > 0 means a leading colon is not a separator. "SCOTT:RED" looks up RED owned by
      // SCOTT exactly. A name without a prefix lets the current schema take precedence.
      if (name.indexOf(':') > 0)
      {
        int sep = name.indexOf(':');
        style_owner = name.substring(0, sep);
        name = name.substring(sep + 1, name.length());
        return getStyleObject(name, style_owner, false);
      }
      else
        return getStyleObject(name, style_owner, true);
    }
    else
      return (null);
  }

  public Style getStyleObject(String name, String owner, boolean createStylesOwnerIfNotFound)
      throws DataException
  {
    if (name == null)
      return (null);

    Connection conn = null;
    PreparedStatement sqlSelect = null;
    ResultSet  rsSelect    = null;
    try
    {
      conn = DSUtil.getDBConnection(mDataSource, null);
      String style_owner = owner;

      // When true, the connection's current schema replaces the given owner. The given owner is
      // used only if the schema is unknown.
      if (createStylesOwnerIfNotFound)
      {
        style_owner = Util.getCurrentSchema(conn, null);
        if (style_owner == null)
          style_owner = owner;
      }
      sqlSelect = conn.prepareStatement("select * from all_sdo_styles where name=? and owner=?");
      // Both values are upper-cased, so "red" and "RED" select the same row.
      sqlSelect.setString(1, name.toUpperCase());
      sqlSelect.setString(2, style_owner.toUpperCase());
      rsSelect = sqlSelect.executeQuery();
      // Only the first matching row is used.
      if (rsSelect.next())
        updateLocalData(rsSelect);
      else
      {
        log.warning("Cannot find style named " + name + " of " + owner + " in all_sdo_styles");
        // A missing style gives null. Only SQL errors become a DataException.
        return null;
      }
    }
    catch (SQLException ex)
    {
      ex.printStackTrace();
      throw new DataException(ex);
    }
    finally
    {
      // Each close has its own try, so a failure closing one resource does not skip the others.
      try
      {
        if (rsSelect != null)
          rsSelect.close();
      }
      catch (SQLException ex1)
      {
      }
      try
      {
        if (sqlSelect != null)
          sqlSelect.close();
      }
      catch (SQLException ex2)
      {
      }
      try
      {
        if (conn != null)
          conn.close();
      }
      catch (SQLException intEx2)
      {
      }

    }

    // The style is built from instance fields that updateLocalData just wrote, so lookups on one
    // instance must not overlap.
    String desc = mDescription;
    if (mSVGData == null)
      throw new DataException(new SQLException("No readable definition for style " + name));
    Style style = StyleTable.createStyleObject(mType,
                        this.getDefinition().toString(),
                        mImageData, this);
    if (style != null)
      style.getModel().setDescription(desc);

    return (style);
  }

  /**
   * This method retrieves the font definition and initializes the
   * Font object. A name of the form owner:name selects the owner.
   *
   * @param name the name of the font.
   *
   * @return an instance of the Font.
   *
   * @exception DataException if any problem occurs.
   */
  public TruetypeFont getTTFont(String name)
          throws DataException
  {
    if (name == null)
      return (null);

    String owner = mUser;

    // This is the same owner:name split as for styles, but the current schema is never substituted
    // here.
    if (name.indexOf(':') > 0)
    {
      int sep = name.indexOf(':');
      owner = name.substring(0, sep);
      name = name.substring(sep + 1, name.length());
    }

    return getTTFont(name, owner);
  }

  public TruetypeFont getTTFont(String name, String owner) throws DataException
  {
    if (name == null || owner == null)
      return (null);

    Connection conn = null;
    PreparedStatement sqlSelect = null;
    ResultSet  rsSelect    = null;
    try
    {
      // Only rows of type TTF are matched, so a style with the same name is not returned as a
      // font.
      String sql = "select * from all_sdo_styles where name=? and type='TTF' and owner=?";
      conn = DSUtil.getDBConnection(mDataSource, null);
      sqlSelect = conn.prepareStatement(sql);
      sqlSelect.setString(1, name.toUpperCase());
      sqlSelect.setString(2, owner.toUpperCase());
      rsSelect = sqlSelect.executeQuery();
      if (rsSelect.next() == true)
      {
        updateLocalData(rsSelect);
      }
      else
      {
        log.warning("Cannot find TTF font named " + name + " of " + owner + " in " + mTableName);
        return null;
      }
    }
    catch (SQLException ex)
    {
      ex.printStackTrace(System.err);
      throw new DataException(ex);
    }
    finally
    {
      try
      {
        if (rsSelect != null)
          rsSelect.close();
      }
      catch (SQLException ex1)
      {
      }
      try
      {
        if (sqlSelect != null)
          sqlSelect.close();
      }
      catch (SQLException ex2)
      {
      }
      try
      {
        if (conn != null)
          conn.close();
      }
      catch (SQLException intEx2)
      {
      }
    }

    TruetypeFont textureFont = new TruetypeFont();
    textureFont.setName(mName);
    textureFont.setDescription(mDescription);
    textureFont.setFontData(mImageData);
    java.awt.Font awtFont = null;
    try
    {
      // mImageData holds the raw font file bytes read from the IMAGE column.
      awtFont = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new ByteArrayInputStream(mImageData));
      textureFont.setFont(awtFont);
    }
    catch (Exception ex)
    {
      ex.printStackTrace(System.err);
      throw new DataException(ex);
    }
    return textureFont;
  }

  /**
   * Releases the resources inherited from StyleTable when the object is collected. Close errors
   * are ignored.
   */
  protected void finalize()
  {
    try
    {
      super.close ();
    }
    catch (SQLException ex)
    {
    }
  }

  /**
   * This method retrieves the data associated with the current record from
   * the database, and stores the data in its local variables.
   *
   * @exception SQLException if some database problem occurs.
   */
  protected void updateLocalData(ResultSet rsSelect)
          throws SQLException
  {
    mName = rsSelect.getString("NAME");
    mOwner = rsSelect.getString("OWNER");
    // The TYPE name is mapped to the numeric code that createStyleObject expects.
    mType = StyleUtils.getTypeCodeFromName(rsSelect.getString("TYPE"));
    mDescription = rsSelect.getString("DESCRIPTION");

    mCLOBSVG = rsSelect.getClob("DEFINITION");
    mBLOBImage = rsSelect.getBlob("IMAGE");
    if (mCLOBSVG != null)
    {
      try
      {
        // LOB positions are 1-based. The whole CLOB is read, with its length narrowed to int.
        mSVGData = new StringBuffer(mCLOBSVG.getSubString(1,
            (int) (mCLOBSVG.length())));
      }
      catch (SQLException ex)
      {
        // A read error leaves the definition null instead of failing the whole row.
        ex.printStackTrace();
        mSVGData = null;
      }
    }
    else
        mSVGData = null;

    if (mBLOBImage == null)
      mImageData = null;
    else
    {
      try
      {
        // An image shorter than 5 bytes is treated as absent.
        if (mBLOBImage.length() >= 5)
        {
          mImageData = mBLOBImage.getBytes(1, (int) (mBLOBImage.length()));
        }
        else
          mImageData = null;
      }
      catch (SQLException ex)
      {
        ex.printStackTrace();
        mImageData = null;
      }
    }
  }

  /**
   * This method retrieves the data associated with the current record from
   * the database, and stores the data in its local variables.
   *
   * @exception SQLException if some database problem occurs.
   */
  protected void updateLocalData()
          throws SQLException
  {
    // set local variables to match the record in the
    // the current location of the result set.
      updateLocalData(mResultSet);
  }

  /**
   * Not supported on ALL_SDO_STYLES.
   *
   * @exception SQLException always.
   */
  public int update()
          throws SQLException
  {
    // ALL_SDO_STYLES is read-only here. update, insert and delete always throw.
    throw new SQLException("update not supported on ALL_SDO_STYLES");
  }

  /**
   * Not supported on ALL_SDO_STYLES.
   *
   * @exception SQLException always.
   */
  public int insert()
          throws SQLException
  {
    throw new SQLException("insert not supported on ALL_SDO_STYLES");
  }

  /**
   * Not supported on ALL_SDO_STYLES.
   *
   * @exception SQLException always.
   */
  public int delete()
          throws SQLException
  {
    throw new SQLException("delete not supported on ALL_SDO_STYLES");
  }

}
