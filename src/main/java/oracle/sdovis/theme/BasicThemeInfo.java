/*
 * Holds a theme's basic facts, set only by the constructor and read through getters.
 * GeoRasterThemeDefinition builds one with its GeoRaster column as the spatial column.
 */
package oracle.sdovis.theme;

/**
 * The basic facts of a theme: type, base table, key and spatial columns, SRID.
 */
public class BasicThemeInfo
{
  private String type;
  private String baseTable;
  private String keyColumn;
  private String spatialColumn;
  private int srid;

  public BasicThemeInfo(String type, String baseTable, String keyColumn, String spatialColumn,
                        int srid)
  {
    this.type = type;
    this.baseTable = baseTable;
    this.keyColumn = keyColumn;
    this.spatialColumn = spatialColumn;
    this.srid = srid;
  }

  public String getType() { return type; }
  public String getBaseTable() { return baseTable; }
  public String getKeyColumn() { return keyColumn; }
  public String getSpatialColumn() { return spatialColumn; }
  public int getSrid() { return srid; }
}
