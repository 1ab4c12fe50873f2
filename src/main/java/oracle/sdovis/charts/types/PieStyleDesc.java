package oracle.sdovis.charts.types;

import oracle.sdovis.charts.internal.Errorfcn;
import oracle.sdovis.charts.internal.MsgUtil;

/** This class represents the style in which a chart will be shown. You can choose between BASIC, DROP_SHADOW and 3D. The descriptor comes with several properties used for the implementation of the style
 */

public class PieStyleDesc
    {
    
    /**
     * New descriptors start as STYLE_BASIC.
     */
    int                 styleType      = STYLE_BASIC;

    public static final int STYLE_BASIC       = 0;   ///type STYLE_BASIC
    public static final int STYLE_DROP_SHADOW = 1;   ///type STYLE_DROP_SHADOW
    public static final int STYLE_EFFECT_3D   = 2;   ///type STYLE_EFFECT_3D
    
    /**
     * Defaults; 0.1 lies inside the accepted thickness range of 0 to extrusionThicknessMax.
     */
    double              extrusionAngle      = 315 ;
    double              vanishConstant      = 10   ;
    double              extrusionThickness  = 0.1 ;
    final static double extrusionThicknessMax  = 0.3 ;
    
    /** Sets the style of the chart */
    public void setStyleType(int styleType) throws ChartException 
    {
        
    // Only the three STYLE_ constants are stored; any other value goes to chartError and styleType
    // is not assigned.
    switch (styleType)
        {
        case STYLE_BASIC:
        case STYLE_DROP_SHADOW:
        case STYLE_EFFECT_3D: this.styleType = styleType ; break ;
        default:
            Errorfcn.chartError ("setStyleType()",MsgUtil.getMsg("CHT-007"));
        }
    }

    /** Gets the style of the chart */
    public int getStyleType() {return styleType;}

    
    
    /** Sets the angle in which the Pie will be shown if the 3D effect is
        enabled.
    */
    public void setExtrusionAngle(double extrusionAngle)
        {
        // No range check: any angle is stored as given.
        this.extrusionAngle=extrusionAngle;
        }
    
    /** Gets the viewing angle in which the pie will be viewed if the 3D-Effect is used */
    public double getExtrusionAngle()
        {
        return extrusionAngle;
        }

    /** Sets the thickness of the pie if the 3D-Effect is enabled.
    Valid values are between 0 and extrusionThicknessMax.
    */
    public void setExtrusionThickness(double extrusionThickness)
        throws ChartException
        {
        
        // Both bounds are inclusive, so 0 and 0.3 pass.
        if (extrusionThickness < 0 || extrusionThickness >extrusionThicknessMax  ) 
            Errorfcn.chartError ("setExtrusionThickness()",MsgUtil.getMsg("CHT-008"));
        this.extrusionThickness=extrusionThickness;
        }
    
    /** Gets the thickness of the pie if the 3D-Effect is enabled*/
    public double getExtrusionThickness()
        {
        return extrusionThickness;
        }

    /** Sets the perspective vanishing; valid values are at least 1 */
    public void setPerspectiveDistance(double vanishConstant)
        throws ChartException
        {
        // 1 itself is accepted; only values below 1 are reported.
        if (vanishConstant < 1 ) 
            Errorfcn.chartError ("setpPerspectiveDistance()",MsgUtil.getMsg("CHT-009"));
        this.vanishConstant=vanishConstant;
        }
    
    /** Gets the perspective distance constant */
    public double getPerspectiveDistance()
        {
        return vanishConstant;
        }

    /** Sets the the pie to be under a parallel projection viewing angle.
    It is identical to calling setPerspectiveDistance(100)
    */
    public void setParallel() 
        {
        // Assigned directly without the range check; 100 passes that check anyway.
        vanishConstant=100;
        }
    }
