package oracle.lbs.webmapserver;

/**
 * One filter of a WMS request's Filter parameter (layer:operator:number).
 */
public class WMSFilterInfo
{
  private String layer;
  private String operator;
  private String number;

  public WMSFilterInfo(String layer, String operator, String number)
  {
    this.layer = layer;
    this.operator = operator;
    this.number = number;
  }
}
