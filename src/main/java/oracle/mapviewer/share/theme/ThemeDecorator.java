/*
 * Carries per-theme display options as public fields with bean-style accessors, and answers
 * whether a scale falls inside the theme's drawing range or its labelling range. Each range check
 * treats the min field as the upper bound and the max field as the lower bound. The infinite
 * defaults make every scale but NaN pass until bounds are set. All other fields are only stored
 * and returned here, without synchronization.
 */
package oracle.mapviewer.share.theme;

import java.io.Serializable;

/**
 * Display options of a theme inside a base map or a map request: scale ranges (native scale,
 * or ratio scale when scaleType is "RATIO"), labelling, SVG behaviour, workspace, fetching.
 * A theme is shown while maxScale <= scale <= minScale.
 */
public class ThemeDecorator implements Serializable
{
  /**
   * Fixed at 1; changing it makes previously serialized instances fail to load.
   */
  static final long serialVersionUID = 1L;

  /**
   * minScale is the upper bound of the drawing range, so positive infinity means no scale is too
   * large.
   */
  public double minScale = Double.POSITIVE_INFINITY;
  /**
   * maxScale is the lower bound; negative infinity lets any small scale pass.
   */
  public double maxScale = Double.NEGATIVE_INFINITY;
  /**
   * The label range is separate from the drawing range and starts just as open.
   */
  public double minLabelScale = Double.POSITIVE_INFINITY;
  public double maxLabelScale = Double.NEGATIVE_INFINITY;
  public String scaleType = null;
  public String[] infoColumns = null;
  public boolean labelAlwaysOn = false;
  public boolean fastUnpickle = true;
  public boolean reorientLines = false;
  public double minDistBetweenPoints = 0.5;
  public boolean fixedSVGLabel = false;
  public boolean selectableInSVG = false;
  public boolean partOfBaseMap = false;
  public String onClickInSVG, onMouseOverInSVG, onMouseMoveInSVG, onMouseOutInSVG;
  public String workspaceName, workspaceSavedPoint, workspaceDate;
  public String workspaceDateFormat = "mmddyyyyhh24miss";
  public String workspaceDateNlsParam;
  public boolean workspaceDateTsWtz = false;
  public int minimumFeatureSizePx = 0;
  public float opacity = 1.0f;
  public boolean simplifiedShapes = true;
  public int fetchSize = 100;
  public long requestTimeout = 0;
  public boolean noRepetitiveLabel = false;
  public boolean allowNakedPoints = true;

  public ThemeDecorator()
  {
  }

  public boolean withinScaleLimits(double scale)
  {
    // Both comparisons must hold. With minScale 100000 and maxScale 5000, scale 20000 passes, but
    // 200000 and 1000 do not. If minScale is set below maxScale, no scale passes, and NaN fails
    // both comparisons.
    return scale <= minScale && scale >= maxScale;
  }

  public boolean withinLabelScaleLimits(double scale)
  {
    // This checks only the label bounds, so a caller wanting labels only where features are drawn
    // must also call withinScaleLimits.
    return scale <= minLabelScale && scale >= maxLabelScale;
  }

  public double getMinScale() { return minScale; }
  public void setMinScale(double v) { minScale = v; }
  public double getMaxScale() { return maxScale; }
  public void setMaxScale(double v) { maxScale = v; }
  /**
   * These accessors put Label first, so the bean properties are labelMinScale and labelMaxScale,
   * not the field names.
   */
  public double getLabelMinScale() { return minLabelScale; }
  public void setLabelMinScale(double v) { minLabelScale = v; }
  public double getLabelMaxScale() { return maxLabelScale; }
  public void setLabelMaxScale(double v) { maxLabelScale = v; }
  public String getScaleType() { return scaleType; }
  public void setScaleType(String v) { scaleType = v; }
  public String[] getInfoColumns() { return infoColumns; }
  /**
   * The array is stored as passed, so the caller and this object share it.
   */
  public void setInfoColumns(String[] v) { infoColumns = v; }
  public boolean isLabelAlwaysOn() { return labelAlwaysOn; }
  public void setLabelAlwaysOn(boolean v) { labelAlwaysOn = v; }
  public boolean isFastUnpickle() { return fastUnpickle; }
  public void setFastUnpickle(boolean v) { fastUnpickle = v; }
  public boolean isReorientLines() { return reorientLines; }
  public void setReorientLines(boolean v) { reorientLines = v; }
  public double getMinDistBetweenPoints() { return minDistBetweenPoints; }
  public void setMinDistBetweenPoints(double v) { minDistBetweenPoints = v; }
  public boolean isFixedSVGLabel() { return fixedSVGLabel; }
  public void setFixedSVGLabel(boolean v) { fixedSVGLabel = v; }
  public boolean isSelectableInSVG() { return selectableInSVG; }
  public void setSelectableInSVG(boolean v) { selectableInSVG = v; }
  public boolean isPartOfBaseMap() { return partOfBaseMap; }
  public String getOnClickInSVG() { return onClickInSVG; }
  public void setOnClickInSVG(String v) { onClickInSVG = v; }
  public String getOnMouseOverInSVG() { return onMouseOverInSVG; }
  public void setOnMouseOverInSVG(String v) { onMouseOverInSVG = v; }
  public String getOnMouseMoveInSVG() { return onMouseMoveInSVG; }
  public void setOnMouseMoveInSVG(String v) { onMouseMoveInSVG = v; }
  public String getOnMouseOutInSVG() { return onMouseOutInSVG; }
  public void setOnMouseOutInSVG(String v) { onMouseOutInSVG = v; }
  public String getWorkspaceName() { return workspaceName; }
  public void setWorkspaceName(String v) { workspaceName = v; }
  public String getWorkspaceSavedPoint() { return workspaceSavedPoint; }
  public void setWorkspaceSavedPoint(String v) { workspaceSavedPoint = v; }
  public String getWorkspaceDate() { return workspaceDate; }
  public void setWorkspaceDate(String v) { workspaceDate = v; }
  public String getWorkspaceDateFormat() { return workspaceDateFormat; }
  public void setWorkspaceDateFormat(String v) { workspaceDateFormat = v; }
  public String getWorkspaceDateNlsParam() { return workspaceDateNlsParam; }
  public void setWorkspaceDateNlsParam(String v) { workspaceDateNlsParam = v; }
  public boolean isWorkspaceDateTsWtz() { return workspaceDateTsWtz; }
  public void setWorkspaceDateTsWtz(boolean v) { workspaceDateTsWtz = v; }
  public int getMinimumFeatureSizePx() { return minimumFeatureSizePx; }
  public void setMinimumFeatureSizePx(int v) { minimumFeatureSizePx = v; }
  public float getOpacity() { return opacity; }
  public void setOpacity(float v) { opacity = v; }
  public boolean isSimplifiedShapes() { return simplifiedShapes; }
  public void setSimplifiedShapes(boolean v) { simplifiedShapes = v; }
  public int getFetchSize() { return fetchSize; }
  public void setFetchSize(int v) { fetchSize = v; }
  public long getRequestTimeout() { return requestTimeout; }
  public void setRequestTimeout(long v) { requestTimeout = v; }
  /**
   * These two have no setters, so as bean properties they are read-only and only the public fields
   * change them.
   */
  public boolean getNoRepetitiveLabel() { return noRepetitiveLabel; }
  public boolean getAllowNakedPoints() { return allowNakedPoints; }
}
