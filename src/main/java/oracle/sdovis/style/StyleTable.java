/*
 * StyleTable reads and writes rows of a style table, keeping one row's name, type code,
 * description, definition text, image bytes and geometry in fields. Lookups by name, optionally
 * prefixed with an owner, run a query and read these fields after next() succeeds, then turn the
 * type code and definition into a Style or a TruetypeFont. Writing is a two-step sequence: insert
 * adds the row with empty LOB placeholders and commits, then selects the row FOR UPDATE and writes
 * the LOB contents. update copies the fields aside because delete clears them and closes the
 * connection, restores them, and then inserts.
 */
package oracle.sdovis.style;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;
import oracle.mapviewer.share.style.StyleUtils;
import oracle.mapviewer.share.style.TruetypeFont;
import oracle.sdovis.DataException;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.StyleFactory;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.util.DBTable;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * A utility class to access/update STYLE table
 */
public class StyleTable extends DBTable {
  /**
   * Style name, stored and matched in upper case; rows loaded from ALL_SDO_STYLES hold it as
   * OWNER:NAME.
   */
  String mName = null;
  /**
   * Numeric type code that StyleUtils maps to and from type names; delete resets it to 0.
   */
  int mType = 0;
  String mDescription = null;
  /**
   * Definition text; insert calls toString on it, so it must be set before insert runs.
   */
  StringBuffer mSVGData = null;
  /**
   * Optional image bytes, null when absent; for TTF rows it holds the font file data.
   */
  byte[] mImageData = null;
  JSDOGeometry mGeometry = null;

  public int getType() {
    return mType;
  }


  public String getDescription() {
    return mDescription;
  }


  public String getName() {
    return mName;
  }

  public StringBuffer getDefinition() {
    return mSVGData;
  }

  public byte[] getImageData() {
    return mImageData;
  }


  public JSDOGeometry getGeometry() {
    return mGeometry;
  }


  public StyleTable(String dataSource, String tableName) {
    super(dataSource, tableName);
  }

  // Update style table row with new style. This deletes and inserts new row.
  public int update() throws SQLException {
    // delete() nulls every field, so the values are saved here and restored before insert. The
    // delete is committed on its own, so if the insert then fails, no row with this name remains.
    String name = mName;
    int type = mType;
    String description = mDescription;
    StringBuffer definition = mSVGData;
    byte[] image = mImageData;
    JSDOGeometry geometry = mGeometry;

    delete();

    mName = name;
    mType = type;
    mDescription = description;

    mSVGData = definition;
    mImageData = image;
    mGeometry = geometry;

    return insert();
  }


  public int insert() throws SQLException {
    Statement nStmt = null;
    String sQuery = null;
    int nCount = 0;
    boolean bAutoCommit = true;

    // A new connection is fetched each time, since delete closes the previous one.
    mConnection = DSUtil.getDBConnection(mDataSource, null);

    //begin transaction control
    bAutoCommit = mConnection.getAutoCommit();
    // With auto-commit off, the explicit commits below decide when the inserted row and its LOB
    // contents become visible.
    mConnection.setAutoCommit(false);

    //1: inserts the new row
    initInsertStatement();
    // definition and image are inserted as empty_clob()/empty_blob() placeholders; their contents
    // are written later through the locators selected below.
    mInsertStatement.setString(1, mName.toUpperCase());
    mInsertStatement.setString(2, StyleUtils.getTypeNameFromCode(mType));
    mInsertStatement.setString(3, mDescription);
    nCount = mInsertStatement.executeUpdate();
    // The commit makes the new row visible before it is selected FOR UPDATE.
    mConnection.commit();
    mConnection.setAutoCommit(false);

    nStmt = ( ( OracleConnection ) mConnection ).createStatement();

    //2: Queries the row to update and locks it.
    sQuery = "SELECT definition, image FROM " + mTableName + " WHERE name='" +
        mName.toUpperCase().replace("'", "''") + "' FOR UPDATE";
    mResultSet = nStmt.executeQuery(sQuery);

    // If the row cannot be found, it is removed, and the method returns delete's row count instead
    // of the insert count.
    if (!mResultSet.next()) {
      System.err.println("Query: " + sQuery);
      System.err.println("Cannot query " + mTableName +
                         "! The inserted row is deleted.");
      return delete();
    }

    //3: updates the result
    mCLOBSVG = ( (OracleResultSet) mResultSet).getCLOB("DEFINITION");
    mBLOBImage = ( (OracleResultSet) mResultSet).getBLOB("IMAGE");

    try {

      Util.putClobContents(mCLOBSVG, mSVGData.toString());

      // A null image leaves the empty BLOB placeholder in place.
      if (mImageData != null) {
        Util.putBlobContents(mBLOBImage, mImageData);

      }

      mConnection.commit();
    }
    catch (IOException e) {
      e.printStackTrace();
      initDeleteStatement();
      mDeleteStatement.setString(1, mName.toUpperCase());
      mDeleteStatement.executeUpdate();
      mConnection.commit();
      throw new SQLException(e.toString());
    }
    finally {
      //close statements
      try {
        if (nStmt != null) {
          nStmt.close();
        }
      }
      catch (Exception ignor) {}

      close();
    }
    return nCount;
  }


  /**
   * Deletes every row with the upper-cased name and commits. It then clears all fields and closes
   * the connection, so the fields must be set again before another insert. Returns the number of
   * rows deleted.
   */
  public int delete() throws SQLException {
    int nCount = 0;

    mConnection = DSUtil.getDBConnection(mDataSource, null);

    //1: delete the row
    initDeleteStatement();
    mDeleteStatement.setString(1, mName.toUpperCase());
    nCount = mDeleteStatement.executeUpdate();
    mConnection.commit();

    close();
    mSVGData = null;
    mImageData = null;
    mName = null;
    mType = 0;
    mDescription = null;
    mCLOBSVG = null;
    mBLOBImage = null;
    mGeometry = null;
    if (mConnection != null) {
      mConnection.close();
    }
    return nCount;
  }


  public void setName(String name) {
    mName = name;
  }


  public void setType(int type) {
    mType = type;
  }


  public void setType(String type) {
    mType = StyleUtils.getTypeCodeFromName(type);
  }


  public void setDescription(String description) {
    mDescription = description;
  }


  public void setDefinition(StringBuffer definition) {
    mSVGData = definition;
  }


  public void setImage(String filename) {
    // Null or one-character names are ignored and keep any earlier image; a read failure clears
    // the image.
    if (filename != null && filename.length() >= 2) {
      try {
        mImageData = Util.readFile(filename);
      }
      catch (IOException e) {
        mImageData = null;
      }
    }
  }


  public void setImage(byte[] image) {
    mImageData = image;
  }


  public void setGeometry(JSDOGeometry geom) {
    mGeometry = geom;
  }

 
  /**
   * A name with ':' or '/' after its first character is split at the first ':' (or else the first
   * '/'), e.g. "SCOTT:M.STAR" gives owner SCOTT and name M.STAR. A separator at position 0 is not
   * treated as an owner. Returns null when no row matches and wraps an SQLException in
   * DataException.
   */
  public Style getStyleObject(String name) throws DataException {
    if(name == null)
      return null;

    if (name.indexOf( ':') > 0 || name.indexOf('/') > 0) {
      int idx = name.indexOf( ':');
      if(idx < 0)
        idx = name.indexOf('/');

      String owner = name.substring(0, idx);
      return getStyleObject(name.substring(idx + 1, name.length()), owner);
    }

    try {
      query("select *from " + mTableName + " where name='" +
               name.toUpperCase().replace("'", "''") + "'");
      if (!next()) {
        return null;
      }
    }
    catch (SQLException ex) {
      ex.printStackTrace();
      throw new DataException(ex);
    }
    finally {
      try {
        closeQuery();
      }
      catch (SQLException ex1) {
      }
    }

    // The description is copied before the call, because this object is passed on as the cursor
    // for advanced styles.
    String description = mDescription;
    Style style = createStyleObject(mType, getDefinition().toString(),
                                    mImageData, this);
    if (style != null) {
      style.getModel().setDescription(description);
    }
    return style;
  }


  /**
   * Only ':' splits off an owner here, not '/'. Without an owner, the query matches the owner
   * column against mUser, and a null mUser becomes the text "null".
   */
  public TruetypeFont getTTFont(String name) throws DataException {
    if(name == null) return null;

    Font font = null;

    if (name.indexOf( ':') > 0 ) {
      int idx = name.indexOf( ':');
      String owner = name.substring(0, idx);
      return getTTFont(name.substring(idx + 1, name.length()), owner);
    }

    try {
        query("select * from " + mTableName + " where name='" +
                 name.toUpperCase().replace("'", "''") + "' and type='TTF' and owner='" +
                 String.valueOf(mUser).replace("'", "''") + "'");
        if(!next()){
            return null;
        }
    } catch (SQLException ex) {
        ex.printStackTrace(System.err);
        throw new DataException(ex);
    } finally {
        try {
            closeQuery();
        } catch(SQLException ex) {
        }
    }

    // The raw bytes are kept on the font object and also parsed by Font.createFont. Any parse
    // failure, including missing data, becomes a DataException.
    TruetypeFont stamp = new TruetypeFont();
    stamp.setName(mName);
    stamp.setDescription(mDescription);
    stamp.setFontData(mImageData);

    try {
          font = Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(mImageData));
          stamp.setFont(font);
    } catch(Exception fe) {
          fe.printStackTrace(System.err);
          throw new DataException(fe);
    }

    return stamp;
  }

  /**
   * owner is upper-cased, so it must be non-null whenever name is non-null.
   */
  public Style getStyleObject(String name, String owner) throws DataException {
    if(name == null)
      return null;

    try {
      query("select * from " + mTableName + " where name='" +
               name.toUpperCase().replace("'", "''") + "' and owner='" +
               owner.toUpperCase().replace("'", "''") + "'");
      if (!next()) {
        return null;
      }
    }
    catch (SQLException ex) {
      ex.printStackTrace();
      throw new DataException(ex);
    }
    finally {
      try {
        closeQuery();
      }
      catch (SQLException ex1) {
        ex1.printStackTrace(System.err);
      }
    }

    String description = mDescription;
    Style style = createStyleObject(mType, getDefinition().toString(),
                                    mImageData, this);
    if (style != null) {
      style.getModel().setDescription(description);
    }

    return style;
  }

  public TruetypeFont getTTFont(String name, String owner) throws DataException {
    if(name == null)
      return null;

    try {
      query("select * from " + mTableName + " where name='" +
               name.toUpperCase().replace("'", "''") + "' and owner='" +
               owner.toUpperCase().replace("'", "''") + "' and type='TTF'");
      if (!next()) {
        return null;
      }
    }
    catch (SQLException ex) {
      ex.printStackTrace();
      throw new DataException(ex);
    }
    finally {
      try {
        closeQuery();
      }
      catch (SQLException ex1) {
      }
    }

    TruetypeFont stamp = new TruetypeFont();

    stamp.setName(mName);
    stamp.setDescription(mDescription);
    stamp.setFontData(mImageData);

    Font font = null;
    try {
      font = Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(mImageData));
      stamp.setFont(font);
    } catch(Exception fe) {
      fe.printStackTrace(System.err);
      throw new DataException(fe);
    }

    return stamp;
  }


  /**
   * Codes map as follows: 1 color, 2 marker, 3 line, 4 area, 5 text, 9 advanced (definition parsed
   * as XML). Any other code, or any exception while building the style, yields null. A marker with
   * image bytes uses the image constructor.
   */
  public static Style createStyleObject(int type, String SVGDefinition,
                                        byte[] imageData,
                                        StyleTable cursor) {
    try {
      switch (type) {
        case 2: // marker
          if (imageData == null) {
            return new StyleMarker(SVGDefinition);
          }
          else {
            return new StyleMarker(0, imageData,
                                   SVGDefinition);
          }

        case 3: // line
          return new StyleLine(SVGDefinition);

        case 1: // color
          return new StyleColor(SVGDefinition);

        case 4: // area
          return new StyleArea(SVGDefinition, imageData);

        case 5: // text
          return new StyleText(SVGDefinition);

        case 9: // advanced
          return StyleFactory.createAdvancedStyle(XMLDOMParser.parseToDoc(SVGDefinition), cursor);
        default:
          return null;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }


  protected void initDeleteStatement() throws SQLException {
    // The statement is prepared once per object and reused across calls.
    if (mDeleteStatement == null) {
      mDeleteStatement = mConnection.prepareStatement("DELETE FROM " +
          mTableName + " WHERE name = ?");
    }
  }


  /**
   * On garbage collection, DBTable's close runs and any SQLException is ignored.
   */
  protected void finalize() {
    try {
      super.close();
    }
    catch (SQLException ex) {
    }
  }

  protected void initInsertStatement() throws SQLException {
    // New rows get empty LOB placeholders, which insert later fills through locked locators.
    if (mInsertStatement == null) {
      mInsertStatement = mConnection.prepareStatement("INSERT INTO " +
          mTableName + "(name,type,description,definition,image)" +
          " VALUES(?, ?, ?, empty_clob(), empty_blob())");
    }
  }


  protected void initUpdateStatement() throws SQLException {
  }


  /**
   * Copies the current result row into the fields. For ALL_SDO_STYLES the name is prefixed with
   * OWNER and ':', the same form getStyleObject splits on.
   */
  protected
      void updateLocalData() throws SQLException {
    ResultSet rSet = mResultSet;
    String svgContent = null;
    String serverTimeStamp = null;
    mName = rSet.getString("NAME");
    if (mTableName.equals("ALL_SDO_STYLES")) {
      String owner = rSet.getString("OWNER");
      mName = new String(owner + ":" +mName);
    } 
    String type = rSet.getString("TYPE");
    mType = StyleUtils.getTypeCodeFromName(type);

    mDescription = rSet.getString("DESCRIPTION");

    // Updating the SVG definition
    mCLOBSVG = (CLOB) rSet.getObject("DEFINITION");
    mBLOBImage = (BLOB) rSet.getObject("IMAGE");
    try {
      // CLOB positions are 1-based, so the whole text is substring 1 through length. A read
      // failure clears the definition and is rethrown.
      mSVGData = new StringBuffer(mCLOBSVG.getSubString(1l, (int) mCLOBSVG.length()));
    }
    catch (SQLException ex) {
      ex.printStackTrace();
      mSVGData = null;
      throw ex;
    }
    if (mBLOBImage == null) {
      mImageData = null;
      return;
    }
    try {
      // A missing BLOB or one shorter than 5 bytes counts as no image; read errors here only clear
      // the image.
      if (mBLOBImage.length() < 5) {
        mImageData = null;
        return;
      }
      mImageData = mBLOBImage.getBytes(1, (int) mBLOBImage.length());
    }
    catch (SQLException ex) {
      ex.printStackTrace();
      mImageData = null;
    }
  }

  /**
   * LOB locators from the last read or locked select, written through by insert.
   */
  private CLOB mCLOBSVG;
  private BLOB mBLOBImage;
}
