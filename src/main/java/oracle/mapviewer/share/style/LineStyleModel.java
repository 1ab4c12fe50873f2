package oracle.mapviewer.share.style;

import java.awt.Color;

import oracle.mapviewer.share.SizeDefinition;
import oracle.mapviewer.share.XMLUtil;

/**
 * LineStyleModel represents the style of a line.
 */
public class LineStyleModel extends AbstractStyleModel 
{
	static final long serialVersionUID = 5937298410199783196L;
	// base line settings
	Color fillColor = null;               // line fill color 
	SizeDefinition lineWidth = new SizeDefinition(1.0, null); // overall line width
  	int cap   = 1;                        // round cap
	int join  = 1;                        // round join
	float[] wingDashPattern  = null;      // wing dash pattern
	String wingDashPatternUnit = null;    // the size definition of each of the entry in wingDashPattern
	SizeDefinition wingWidth = new SizeDefinition(0.0, null); // wingWidth of 0 implies no value has been specified	
	float wingPhase = 0;                  // wing phase
	Color wingColor = null;               // wing color

	// center line settings
	Color centerLineColor = null;             // center line color 
	float[] centerLineDashPattern = null;     // center line dash pattern
  	String centerLineDashPatternUnit = null;  // the size definition of each of the entry in centerLineDashPattern
	float centerLinePhase = 0;                // center line phase
	SizeDefinition centerLineWidth = new SizeDefinition(1.0, null); // center line width

	// hash mark settings
	boolean hashMarkEnabled = false;      // hashMarkEnabled
	Color hashMarkColor = Color.black;    // hashMarkColor
	float hashMarkGap = (float)8.5;       // hashMarkGap
	float hashMarkLength = (float)3;      // hashMarkLength
	float hashMarkWidth = (float)1;       // hashMarkWidth
	String hashMarkUnit = null;

	// marker settings
	double  markerPosition = 0.75;        // marker position: 0.75, 1/4 from the end
	String  markerStyleName = null;       // marker style name
	SizeDefinition markerSize = new SizeDefinition(8.0, null);    // marker size: 8 pixel
	boolean multipleMarker = false;       // multipleMarker
	// additional features
	boolean cased = false;               // cased line
	// marker-pattern settings
	String[] mpMarkerStyles = null;	      // markerStyleName entries
	SizeDefinition mpStartingOffset = new SizeDefinition(0.0, null); // starting offset
	SizeDefinition mpInterval       = new SizeDefinition(5.0, null); // interval

	/**
	 * Generate a LineStyleModel instance
	 */
	public LineStyleModel()
	{
		type = 3;
	}

	/**
	  * Clones the LineStyle model.
	  * This deep copy is needed  because the clone method of Object
	  * only performs a shallow copy.  In particular, the dash pattern
	  * arrays and the size definitions need to be copied.
	  * @return pointer to the new copied LineStyleModel.
	  */
	 @Override
	 public Object clone()
	 {
		LineStyleModel lsm = (LineStyleModel)super.clone();
		// super.clone copies only array references, so the dash patterns get their own arrays here
		// and edits to a clone's pattern leave the original alone.
		if (centerLineDashPattern != null)
			lsm.centerLineDashPattern = (float[])centerLineDashPattern.clone();
		if (wingDashPattern != null)
			lsm.wingDashPattern = (float[])wingDashPattern.clone();
		
		// copy sub objects
		lsm.setLineWidth(lineWidth);
		// Each of these setters allocates a fresh SizeDefinition and copies value and unit into
		// it, as setLineWidth above does, so the clone stops sharing these mutable objects with
		// the original. Without them, setLineWidth(float) on the copy would also change the
		// source.
		lsm.setCenterLineWidth(centerLineWidth);
		lsm.setWingWidth(wingWidth);
		lsm.setMarkerSize(markerSize);
		lsm.setMpStartingOffsetSize(mpStartingOffset);
		lsm.setMpIntervalSize(mpInterval);

		return lsm;
	 }

  	/*
	  * Returns the type name of this model.
	  *
	  * @return The type name of this model.
	  */
    public String getTypeName()
    {
	  return "LINE";
    }

	/**
	  * Returns the XMLString representing this LineStyleModel.
	  */
	public String toXMLString() 
	{ 
		// cased marker
		String casedStr = "";
		if (cased)
			casedStr =  " cased=\"true\" ";

		String xml = "<?xml version=\"1.0\" standalone=\"yes\"?>\n" +
			 "<svg width=\"1in\" height=\"1in\">\n" +
			 "<desc></desc>\n" +
			 "<g class=\"line\" "+casedStr+ "style=\"";
		if (fillColor != null) {
			xml += "fill:" + StyleUtils.getHexidecimalString(fillColor);
			// Opacity is written as the raw 0-255 alpha, not a fraction: alpha 128 gives
			// "fill-opacity:128". A fill with alpha 255 writes no opacity. As in the sub-lines
			// below, it is written for any alpha below 255, including 0.
			if(fillColor.getAlpha() < 255)
				xml += ";fill-opacity:" + fillColor.getAlpha();
		}
		if (lineWidth.getValue() > 0.0) {
			String unit = "";
			// A null unit and "px" in any case both write no suffix, so a bare number means
			// pixels. A width of 2.5 in "mm" gives "stroke-width:2.5mm".
			if ((lineWidth.getUnit() != null) && !(lineWidth.getUnit().equalsIgnoreCase("px")) ) 
				unit = lineWidth.getUnit();

			String usFormat = StyleUtils.getUSLocaleFormat(lineWidth.getValue());
			String strLineWidth = StyleUtils.cleanDecimalZeros(usFormat, 1); // trim trailing 0 and .

			if (lineWidth.isPixelUnit()) // pixel unit is special case
				strLineWidth = StyleUtils.cleanDecimalZeros(usFormat, 0); // trim trailing .

			// When there is no fill, stroke-width is the first style entry and so takes no leading
			// ';' separator.
			if (fillColor != null)              // fillColor [not null]line-width-unit
				xml += ";stroke-width:" + strLineWidth + unit;
			else                                // line-width-unit
				xml += "stroke-width:" + strLineWidth + unit; 
		}
		// Codes are 0 butt, 1 round and 2 square. Any other value writes nothing, the same as the
		// round default.
		if (cap != 1) {	// rounded is the default
			if (cap == 2) // square cap
				xml += ";stroke-linecap:SQUARE";
			else if (cap == 0) // butt cap
				xml += ";stroke-linecap:BUTT";
		}
		// Codes are 0 miter, 1 round and 2 bevel. Other values write nothing, the same as round.
		if (join != 1) {// rounded is the default
			if (join == 2)      // bevel join
				xml += ";stroke-linejoin:BEVEL";
			else if (join == 0) // miter join
				xml += ";stroke-linejoin:MITER";
		}
		// A position outside 0..1 is not clamped; the marker name, position and size are then all
		// left out. The position is written with Double.toString, so the default gives "0.75".
		if (markerStyleName != null && markerPosition >= 0 && markerPosition <= 1) { // validate markerPosition
			String unit = "";
			if ((markerSize.getUnit() != null) && !(markerSize.getUnit().equalsIgnoreCase("px")) ) 
				unit = markerSize.getUnit();

			String strSize = StyleUtils.getUSLocaleFormat(markerSize.getValue());
			strSize = StyleUtils.cleanDecimalZeros(strSize, 1); // trim trailing 0 and .

			if (markerSize.isPixelUnit()) { // pixel unit is special case
				// The cast truncates rather than rounds, so a pixel size of 8.7 is written as "8".
				strSize = String.valueOf((int)markerSize.getValue()); // whole pixels only
			}

			String isMultipleStr = "";
			if (multipleMarker)
				isMultipleStr =  ";multiple-marker:true";
			xml += ";marker-name:" + XMLUtil.replaceXMLEntities(markerStyleName) + ";marker-position:" + markerPosition + ";marker-size:" + strSize + unit+isMultipleStr;
		}
		xml += "\">\n";
		
		int hasSubs = 0;

		// create the wing line
		if (wingColor != null) {
			hasSubs++;
			xml += "<line class=\"parallel\" style=\"";
			xml += "fill:" + StyleUtils.getHexidecimalString(wingColor);
			if(wingColor.getAlpha() < 255)
				xml += ";fill-opacity:" + wingColor.getAlpha();
			String unit = "";
			if ((wingWidth.getUnit() != null) && !(wingWidth.getUnit().equalsIgnoreCase("px")) ) 
				unit = wingWidth.getUnit();

			String usFormat = StyleUtils.getUSLocaleFormat(wingWidth.getValue());
			String strWingWidth = StyleUtils.cleanDecimalZeros(usFormat, 1); // trim trailing 0 and .

			if (wingWidth.isPixelUnit()) // pixel unit is special case
				strWingWidth = StyleUtils.cleanDecimalZeros(usFormat, 0); // trim trailing .

			// A wing width of zero or less means none was set, so one unit is written instead:
			// width 0 with unit "mm" gives "stroke-width:1mm". Both branches also close the style
			// attribute before any dash attribute.
			if (wingWidth.getValue() > 0.0) {
				xml += ";stroke-width:" + strWingWidth + unit+"\"";
			} else {
				xml += ";stroke-width:"+ "1" + unit + "\"";
			}
			if (wingDashPattern != null && wingDashPattern.length > 0) {
				String patternUnit = "";
				if ((wingDashPatternUnit != null) && !(wingDashPatternUnit.equalsIgnoreCase("px")) ) 
					patternUnit = wingDashPatternUnit;
				xml += " dash=\"" + arrayToString(wingDashPattern) + patternUnit + "\"";
			}
			xml += " />\n";
		}

        // centerline
		if (centerLineColor != null) {
			hasSubs++;
			xml += "<line class=\"base\" style=\"";
			xml += "fill:" + StyleUtils.getHexidecimalString(centerLineColor);
			if(centerLineColor.getAlpha() < 255)
				xml += ";fill-opacity:" + centerLineColor.getAlpha();
			String unit = "";
			if ((centerLineWidth.getUnit() != null) && !(centerLineWidth.getUnit().equalsIgnoreCase("px")) ) 
				unit = centerLineWidth.getUnit();

			String usFormat = StyleUtils.getUSLocaleFormat(centerLineWidth.getValue());
			String strCenterLineWidth = StyleUtils.cleanDecimalZeros(usFormat, 1); // trim trailing 0 and .

			if (centerLineWidth.isPixelUnit()) // pixel unit is special case
				strCenterLineWidth = StyleUtils.cleanDecimalZeros(usFormat, 0); // trim trailing .

			// This follows the same rule as the wing: a width of zero or less is written as 1 in
			// the width's unit.
			if (centerLineWidth.getValue() > 0.0) {
				xml += ";stroke-width:" + strCenterLineWidth + unit+"\"";
			} else {
				xml += ";stroke-width:"+ "1" + unit + "\"";
			}
			if (centerLineDashPattern != null && centerLineDashPattern.length > 0) {
				String patternUnit = "";
				if ((centerLineDashPatternUnit != null) && !(centerLineDashPatternUnit.equalsIgnoreCase("px")) ) 
					patternUnit = centerLineDashPatternUnit;
				xml += " dash=\"" + arrayToString(centerLineDashPattern) + patternUnit +"\"";
			}
			xml += " />\n";
		}

		// hash marks
		if (hashMarkEnabled) {
			hasSubs++;
			xml += "<line class=\"hashmark\" style=\"";
			if(hashMarkColor != null){
				xml += "fill:" + StyleUtils.getHexidecimalString(hashMarkColor);
				if(hashMarkColor.getAlpha() < 255)
					xml += ";fill-opacity:" + hashMarkColor.getAlpha();
			}
			else
				xml += "fill:black";
			String unit = "";
			if ((hashMarkUnit != null) && !(hashMarkUnit.equalsIgnoreCase("px")) ) 
				unit = hashMarkUnit;
			
			// No stroke-width is written for hash marks, so the style attribute is closed here
			// instead of by a width branch.
			xml += "\" ";
			// Gap comes before length, and the unit follows only the last number. The defaults
			// give dash="8.5,3.0", since Float.toString always writes a decimal point.
			xml += " dash=\""+hashMarkGap +"," + hashMarkLength + unit + "\"";
			xml += " />\n";
		}
		// With no wing, center line or hash marks, a bare base line is emitted so the group always
		// holds at least one line element.
		if (hasSubs == 0) {
			xml += "<line class=\"base\" />";
		}

		/* create sub elements for markerStyleNames */
		if (mpMarkerStyles != null) {
			xml +="<marker-pattern ";

			String unit = "";
			if ((mpStartingOffset.getUnit() != null) && !(mpStartingOffset.getUnit().equalsIgnoreCase("px")) ) 
				unit = mpStartingOffset.getUnit();
			String strOffset = StyleUtils.getUSLocaleFormat(mpStartingOffset.getValue());
			strOffset = StyleUtils.cleanDecimalZeros(strOffset, 1); // trim trailing 0 and .
			if (mpStartingOffset.isPixelUnit()) {// pixel unit is special case
				strOffset = String.valueOf((int)mpStartingOffset.getValue()); // whole pixels only
			}
			xml += "offset=\"" + strOffset + unit + "\" ";
			unit = "";
			if ((mpInterval.getUnit() != null) && !(mpInterval.getUnit().equalsIgnoreCase("px")) ) 
				unit = mpInterval.getUnit();
			String strInterval = StyleUtils.getUSLocaleFormat(mpInterval.getValue());
			strInterval = StyleUtils.cleanDecimalZeros(strInterval, 1); // trim trailing 0 and .
			if (mpInterval.isPixelUnit()) // pixel unit is special case
				strInterval = String.valueOf((int)mpInterval.getValue()); // whole pixels only

			xml += "interval=\"" + strInterval +unit +"\">\n";

			for (int i = 0; i < mpMarkerStyles.length; i++) {
				// Names are upper-cased, and a null entry throws NullPointerException. An empty
				// array still writes the marker-pattern element with no markers.
				xml += "  <marker>" + mpMarkerStyles[i].toUpperCase() + "</marker>\n";
			}

			xml += "</marker-pattern>\n";
		}
		
		xml += "</g>\n</svg>\n";
		return xml;
	}
	/**
	 * Converts array to string in the format: "float1,float2"
	 */
	private String arrayToString(float[] fs) {
		if (fs == null || fs.length == 0)
			return "";
		// Entries use Float.toString and are joined by commas with no spaces, so {4, 2} gives
		// "4.0,2.0". The callers append the pattern unit only once, after the last entry.
		String str = ""+fs[0];
		for (int i = 1; i < fs.length; i++) {
			str += ","+fs[i];
		}
		return str;
	}

   /**
     * Sets the overall line style. 
     *
     * @param color The specified fill color.
     * @param lineWidth The specified overall line width.
	 * @param cap The specified cap. 
	 * @param join The specified join.
     */
    public void setOverallStyle(Color color, float lineWidth, int cap, int join)
    {
        this.fillColor = color;
        // Only the value changes; the width's existing unit is kept.
        this.lineWidth.setValue(lineWidth);
        this.cap = cap;
        this.join = join;
    }
	//
	// Get/Set base line settings
	//

	public void setFillColor(Color color) { fillColor = color;}
	public Color getFillColor() { return fillColor; }

	public void setLineWidth(SizeDefinition w) { 
		// This always replaces the field with a new object instead of writing into the old one. A
		// SizeDefinition passed in is never kept, and one obtained earlier from getLineWidthSize
		// stops tracking the model. A null argument resets to width 1.0 with no unit.
		lineWidth = new SizeDefinition(1.0, null);
		if(w == null)
			return;
		lineWidth.setValue(w.getValue());
		lineWidth.setUnit(w.getUnit());
	}
	public void setLineWidth(float w) 
	{ 
		lineWidth.setValue(w);
	}
	public float getLineWidth() 
	{ 
		return (float)lineWidth.getValue(); 
	}
	public void setLineWidthUnit(String unit) {
		lineWidth.setUnit(unit);
	}
	public String getLineWidthUnit() {
		return lineWidth.getUnit();
	}
	public SizeDefinition  getLineWidthSize() {
		// Returns the live object, so changing its value or unit changes this model.
		return lineWidth;
	}

	public void setCap(int cap) { this.cap = cap; }
	public int getCap() { return cap; }

	public void setJoin(int join) { this.join = join; }
	public int getJoin() { return join; }

	public void setWingLineStyle(Color c, float lineWidth, float[] dashPattern, float phase)
	{
        wingColor = c;
        wingWidth.setValue(lineWidth);
        // The caller's array is stored, not copied, so later changes to it show in this model.
        wingDashPattern = dashPattern;
        wingPhase = phase;
	}
  
	public void setWingDashPattern(float[] pattern) 
	{
		this.wingDashPattern = pattern;
	}
	public float[] getWingDashPattern()
	{
		return wingDashPattern;
	}
	public String getWingDashPatternUnit()
	{
		return wingDashPatternUnit;
	}
	public void setWingDashPatternUnit(String unit)
	{
		this.wingDashPatternUnit = unit;
	}
	public void setWingWidth(SizeDefinition w) 
	{ 
		// Null resets the wing width to 0, the "not specified" value that toXMLString writes as 1.
		wingWidth = new SizeDefinition(0.0, null);
		if(w == null)
			return;
		wingWidth.setValue(w.getValue());
		wingWidth.setUnit(w.getUnit());
	}
	public void setWingWidth(float w) 
	{ 
		wingWidth.setValue(w);
	}
	public float getWingWidth() 
	{ 
		return (float)wingWidth.getValue(); 
	}
	public String getWingWidthUnit() 
	{ 
		return wingWidth.getUnit(); 
	}
	public void setWingWidthUnit(String u) 
	{ 
		wingWidth.setUnit(u);
	}
    public SizeDefinition getWingWidthSize() 
    { 
    	return wingWidth; 
    }
	public void setWingPhase(float phase) 
	{ 
		wingPhase = phase;
	}
	public float getWingPhase() 
	{ 
		return wingPhase; 
	}
	public void setWingColor(Color color) 
	{ 
		wingColor = color;
	}
	public Color getWingColor() 
	{ 
		return wingColor;
	}

	//
	// Get/Set center line settings
	//
	public void setCenterLineStyle(Color c, float lineWidth, float[] dashPattern, float phase)
	{
		centerLineColor = c;
		centerLineWidth.setValue(lineWidth);
		// The caller's array is stored, not copied, as for the wing pattern.
		centerLineDashPattern = dashPattern;
		centerLinePhase = phase;
	}
	public void setCenterLineColor(Color c) {
		centerLineColor = c;
	}
	public Color getCenterLineColor() 
	{
		return centerLineColor;
	}
	public void setCenterLineDashPattern(float[] pattern)
	{
		centerLineDashPattern = pattern;
	}
	public float[] getCenterLineDashPattern() 
	{
		return centerLineDashPattern;
	}
	public String getCenterLineDashPatternUnit()
	{
		return centerLineDashPatternUnit;
	}
	public void setCenterLineDashPatternUnit(String unit)
	{
		this.centerLineDashPatternUnit = unit;
	}
	public void setCenterLinePhase(float phase)
	{
		centerLinePhase = phase;
	}
	public float getCenterLinePhase() 
	{
		return centerLinePhase;
	}
	public void setCenterLineWidth(SizeDefinition w)
	{
		// Null resets to width 1.0 with no unit. A new object is always created, so one from
		// getCenterLineWidthSize stops tracking the model.
		centerLineWidth = new SizeDefinition(1.0, null);
		if(w == null)
			return;
		centerLineWidth.setValue(w.getValue());
		centerLineWidth.setUnit(w.getUnit());
	}
	public void setCenterLineWidth(float w)
	{
		centerLineWidth.setValue(w);
	}
	public float getCenterLineWidth() 
	{
		return (float)centerLineWidth.getValue();
	}
	public String getCenterLineWidthUnit() 
	{
		return centerLineWidth.getUnit();
	}
	public void setCenterLineWidthUnit(String u) 
	{
		centerLineWidth.setUnit(u);
	}
	public SizeDefinition getCenterLineWidthSize() 
	{
		return centerLineWidth;
	}

	//
	// Get/Set Hash mark settings
	//
	public void setHashMarkStyle(Color color, float width, float length, float gap) 
	{
		hashMarkColor = color;
		hashMarkWidth = width;
		hashMarkLength = length;
		hashMarkGap = gap;
	}
	public void setHashMarkEnabled(boolean enabled) 
	{
		hashMarkEnabled = enabled;
	}
	public boolean isHashMarkEnabled()
	{
		return hashMarkEnabled;
	}
	public void setHashMarkColor(Color color) { hashMarkColor = color; }
	public Color getHashMarkColor() { return hashMarkColor; }

	public void setHashMarkGap(float gap) {	hashMarkGap = gap;}
    	public float getHashMarkGap() {	return hashMarkGap; }

	public void setHashMarkLength(float length) { hashMarkLength = length; }
	public float getHashMarkLength() { return hashMarkLength; }

	public void setHashMarkWidth(float width) { hashMarkWidth = width; }
	public float getHashMarkWidth() { return hashMarkWidth; }

	public String getHashMarkUnit()
	{
		return hashMarkUnit;
	}
	public void setHashMarkUnit(String unit)
	{
		hashMarkUnit = unit;
	}

	//
	// Get/Set Marker settings
	//
    public void setMarkerPosition(double position) { 
		markerPosition = position;
	}
    public double getMarkerPosition() { 
		return markerPosition; 
	}

	public void setMarkerStyleName(String markerStyleName)
	{
		this.markerStyleName = markerStyleName;
	}
	public String getMarkerStyleName()
	{
		return markerStyleName;
	}
	public void setMarkerSize(int size)  
	{
		markerSize.setValue(size);
	}
    public int getMarkerSize() 
    { 
    	// Truncates the stored size, so 8.7 reads back as 8.
    	return (int)markerSize.getValue(); 
    }
    public void setMarkerSizeValue(double size)  
	{
		markerSize.setValue(size);
	}
    public double getMarkerSizeValue() 
    { 
    	return markerSize.getValue(); 
    }
    public String getMarkerSizeUnit()  
	{
		return markerSize.getUnit();
	}
	public void setMarkerSizeUnit(String unit) 
	{
		markerSize.setUnit(unit);
	}
	public SizeDefinition getMarkerSizeDef() 
	{
		return markerSize;
	}
	public void setMarkerSize(SizeDefinition w) 
	{ 
		// Null resets to the 8.0 default with no unit. A new object is always created, as in the
		// other SizeDefinition setters.
		markerSize = new SizeDefinition(8.0, null);
		if(w == null)
			return;
		markerSize.setValue(w.getValue());
		markerSize.setUnit(w.getUnit());
	}

	public boolean isMultipleMarker() {
		return multipleMarker;
	}

	public void setMultipleMarker(boolean multipleMarker) {
		this.multipleMarker = multipleMarker;
	}

	public void setCased(boolean cased)
	{
		this.cased = cased;
	}

	public boolean isCased() {
		return cased;
	}
	
	//
	// Get/Set marker pattern settings
	//
	public void setMpMarkerStyles(String[] markerStyles) {
		this.mpMarkerStyles = markerStyles;
	}

	public String[] getMpMarkerStyles() {
		return mpMarkerStyles;
	}

	public void setMpStartingOffsetSize(SizeDefinition mpStartingOffset) {
		// Null resets the offset to 0 with no unit, which toXMLString writes as offset="0".
		this.mpStartingOffset = new SizeDefinition(0.0, null);
		if (mpStartingOffset == null)
			return ;
		this.mpStartingOffset.setValue(mpStartingOffset.getValue());
		this.mpStartingOffset.setUnit(mpStartingOffset.getUnit());
	}

	public void setMpStartingOffset(float value) 
	{ 
		mpStartingOffset.setValue(value);
	}
	public float getMpStartingOffset() 
	{ 
		return (float)mpStartingOffset.getValue(); 
	} 
	public String getMpStartingOffsetUnit() 
	{ 
		return mpStartingOffset.getUnit(); 
	}
	public void setMpStartingOffsetUnit(String unit) 
	{ 
		mpStartingOffset.setUnit(unit); 
	}
	public SizeDefinition getMpStartingOffsetSize() 
	{ 
		return mpStartingOffset; 
	}

	public void setMpInterval(float value) {
		mpInterval.setValue(value);
	}
 
	public float getMpInterval() {
		return (float)mpInterval.getValue();
	} 

	public String getMpIntervalUnit()  { 
		return mpInterval.getUnit(); 
	} 

	public void setMpIntervalUnit(String unit) {
		mpInterval.setUnit(unit);
	}

	public SizeDefinition getMpIntervalSize() { 
		return mpInterval;
	}

	public void setMpIntervalSize(SizeDefinition si) {
		// Null resets the interval to 5 with no unit, which toXMLString writes as interval="5".
		mpInterval = new SizeDefinition(5.0, null);
		if(si == null)
			return;
		mpInterval.setValue(si.getValue());
		mpInterval.setUnit(si.getUnit());
	}
}
