package oracle.mapviewer.share;

/**
 * Defines the bitmap mask parameters of a GeoRaster: the raster id, the raster
 * data table name, the layers and the pixel values mapped to bit values 0 and 1.
 */

public class  GeoRasterBitmapMask {
  /** set the GeoRaster Id
   * @param rasterId the GeoRaster id, default -1.
   */
  public void setRasterId(int rasterId) {this.rasterId=rasterId; }
  /** get the GeoRaster Id
   * @return the GeoRaster id, default -1.
   */
  public int getRasterId() { return rasterId; }
  /** set the GeoRaster data table name 
   * @param rdtName the raster data table name, default null.
   */
  public void setRasterDataTableName(String rdtName) { this.rdtName = rdtName; }
  /** get the GeoRaster data table name 
   * @return the raster data table name, default null.
   */
  public String getRasterDataTableName() { return rdtName; }

  /** 
   * This method sets the GeoraterBitmapMask paramter
   * @param layers the GeoRaster RDT blocks layer values.
   * @param zeroMapping the pixel value for bit marked value 0, default = 0. value must
   * be an integer between 0 to 255, otherwise, it will be reset to the default value 0. 
   * @param oneMapping the pixel value for bit marked value 1, default = 255. value must
   * be an integer between 0 to 255, otherwise, it will be reset to the default value 255. 
   */
   public void setParameters(int[] layers, int zeroMapping, int oneMapping)
   {
     this.layers = layers; 
     this.zeroMapping = zeroMapping; 
     if (this.zeroMapping<0 || this.zeroMapping>255) this.zeroMapping=0;
     this.oneMapping = oneMapping; 
     if (this.oneMapping<0 || this.oneMapping>255) this.oneMapping=255;
   }
   
  /** get the GeoRaster RDT blocks layer values
   * @return the GeoRaster RDT blocks layer values.
   */
   public int[] getLayers() { return layers; }

  /** set the GeoRaster RDT blocks layer values
   * @param layers the GeoRaster RDT blocks layer values.
   */
  public void setLayers(int[] layers) { this.layers = layers; }

  /** get the GeoRaster Bit Value 0 mapping value
   * @return the pixel value for bit marked value 0, default = 0. 
   */
  public int getZeroMapping() { return zeroMapping; }

  /** set the GeoRaster Bit Value 0 mapping value
   * @param zeroMapping the pixel value for bit marked value 0, default = 0. value must
   * be an integer between 0 to 255, otherwise, it will be reset to the default value 0. 
   */
  public void setZeroMapping(int zeroMapping) 
  {
    this.zeroMapping = zeroMapping; 
    if (this.zeroMapping<0 || this.zeroMapping>255) this.zeroMapping=0;
     
  }

  /** get the GeoRaster Bit Value 1 mapping value
   * @return the pixel value for bit marked value 1, default = 255. 
   */
  public int getOneMapping()  { return oneMapping; }

  /** set the GeoRaster Bit Value 1 mapping value
   * @param oneMapping the pixel value for bit marked value 1, default = 255. value must
   * be an integer between 0 to 255, otherwise, it will be reset to the default value 255. 
   */
  public void setOneMapping(int oneMapping) 
  {
    this.oneMapping = oneMapping; 
    if (this.oneMapping<0 || this.oneMapping>255) this.oneMapping=255;
  }


  // fields
  private int rasterId = -1;
  private String rdtName = null;
  private int[] layers = null; 
  private int zeroMapping = 0, oneMapping=255;
}
