/*
 * Turns Graphics2D-style drawing calls into PDF content-stream operators on top of PDFGenerator,
 * using a top-left origin whose Y values go through transY. Path building is split over calls:
 * moveTo opens a subpath and records the current point, lineTo, quadTo and cubicTo extend it, and
 * endDrawPath, endFillPath or endClipPath paint or clip it. Stroke style and alpha are cached in
 * fields so that repeated values write nothing. printCurrentStyles clears these caches so that the
 * styles are written again, as endTransform needs after its Q. Most drawing and style methods
 * return at once when mCurStream is null.
 */
package oracle.xdo.generator.graphics2d.gen.pdf;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.common.font.AWTFont;
import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.Image;
import oracle.xdo.generator.pdf.ImageReference;
import oracle.xdo.generator.pdf.PDFGenerator;

public class G2DPDFGenerator extends PDFGenerator {

  /**
   * Maps the string form of an alpha value, such as "0.5", to the operator text createGraphState
   * returned for it, so a graphics state is created once per distinct alpha and reused after that.
   */
  private Hashtable<String,String> mGSNameCache = new Hashtable<String,String>();

  /**
   * Alpha last written; it starts at 1, so a first setAlpha(1) writes nothing.
   */
  private float mCurA = 1;

  /**
   * Cap and join last written; they start at 0, so a first setLineCap(0) or setLineJoin(0) writes
   * nothing.
   */
  private int mCurLineCap;
  private int mCurLineJoin;
  /**
   * Miter limit last written; it starts at 0, below the clamped minimum of 1, so any first
   * setMiterLimit call writes it.
   */
  private float mCurMiterLimit;

  public static final int ORIGIN_LEFT_TOP = 0;
  public static final int ORIGIN_LEFT_BOTTOM = 1;

  protected int getCoordinateSystem() {
      return mCoordinateSystem;
  }

  /**
   * Keeps the angle for the top-left origin and negates it for any other coordinate system.
   */
  protected double transAngle(double angle) {
      if(getCoordinateSystem() == ORIGIN_LEFT_TOP)
          return angle;
      else
          return -angle;
  }

  public G2DPDFGenerator() {
    super();

    setCoordinateSystem(ORIGIN_LEFT_TOP);

    // AWTのデフォルトフォントを初期フォントとして設定する
    setTextLineHeight(1);
    // A 1x1 image serves only to obtain a Graphics2D whose default font becomes the starting font.
    BufferedImage WHImage = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
    Graphics2D fontG = (Graphics2D)WHImage.getGraphics();
    Font AWTFont = fontG.getFont();
    super.setFont(new oracle.xdo.common.font.Font(AWTFont.getFamily(),
                                                  AWTFont.getStyle(),
                                                  AWTFont.getSize(),
                                                  new AWTFont(fontG,
                                                              fontG.getFont())));
  }

  public void drawImage(float x, float y,
                        float w, float h,
                        float shearx, float sheary,
                        Image img){

    if(mCurStream == null) {
      return;
    }

    if(img == null) {
      return;
    }

    super.setMode(MODE_GRAPHICS);

    //実装上の制約で実はイメージクラスはImageReferenceに限定されている
    ImageReference ref = (ImageReference)img;
    // Any Image that is not an ImageReference fails the cast above with a ClassCastException; a
    // null name is logged at level 5 and nothing is drawn.
    String imgname = ref.getName();

    if(imgname == null){
      Logger.log("drawImage: wrong Image object is specified.",5);
      return;
    }
    if (mCoordinateSystem == ORIGIN_LEFT_TOP) {
        // 座標系が左上を原点とする場合、画像の位置は左下となるため計算する
        y -= h;
    }

    // The six values fill the six ? in order as the cm matrix [w shearx sheary h x y], which maps
    // the image's unit square onto a w by h box at (x, y); with y=100 and h=40 the box starts at
    // y=60.
    appendStream("? ? ? ? ? ? cm ",
                          w,
                          shearx, sheary,
                          h,
                          x, y);

    //リソースを使用
    //"/I0 Do"
    mCurStream.appendL(imgname + " Do ");
  }

    @Override
    public void drawLine(float x1,float y1,float x2,float y2){

        if(mCurStream == null) {
            return;
        }
        setMode(MODE_GRAPHICS);
        // Moves to the first point, adds one segment and strokes it at once, with both Y values
        // passed through transY.
        appendStream("? ? m ? ? l S",
                             x1,transY(y1),
                             x2,transY(y2));
    }

    @Override
    public void drawPath(float[] x,float[] y,int num){
        if(mCurStream == null) {
            return;
        }
        setMode(MODE_GRAPHICS);
        // Fewer than two points write nothing, though the mode has already been switched; num=3
        // writes m, two l and a closing h before S, so x and y must hold at least num entries.
        if (num <= 1) {
            return;
        }
        appendStream("? ? m", x[0], transY(y[0]));
        for(int i = 1; i < num; i++){
            appendStream("? ? l", x[i], transY(y[i]));
        }
        appendStream(" h S");
    }

    public void lineTo(float[] coords,int offset){
        // Writes no mode switch and makes no null check, so moveTo must have started the path on
        // an open stream first.
        appendStream("? ? l",
                             coords[offset],
                             transY(coords[offset+1]));
        // Records the end point for a following quadTo.
        setCurrentPoint(coords, offset);
    }

    public void moveTo(float[] coords,int offset){
        // Of the path-building calls, only moveTo switches to graphics mode.
        setMode(MODE_GRAPHICS);
        appendStream("? ? m",
                             coords[offset],
                             transY(coords[offset+1]));
        setCurrentPoint(coords, offset);
    }

    // current point of the path, in PDF space; quadTo needs it
    private float mCurX, mCurY;

    /**
     * Stores the point already converted with transY, so quadTo can combine it with control and
     * end points converted the same way.
     */
    private void setCurrentPoint(float[] coords, int offset){
        mCurX = coords[offset];
        mCurY = transY(coords[offset+1]);
    }

    /**
     * PDF has no quadratic curve, so the quadratic (control point, end point) is written as the
     * same curve in cubic form: each cubic control point lies 2/3 of the way from an end point to
     * the quadratic control point.
     */
    public void quadTo(float[] coords,int offset){
        float cx = coords[offset];
        float cy = transY(coords[offset+1]);
        float x = coords[offset+2];
        float y = transY(coords[offset+3]);
        // Example in PDF space: current point (0,0), control (30,60) and end (90,0) give cubic
        // controls (20,40) and (50,40).
        appendStream("? ? ? ? ? ? c",
                                mCurX + 2 * (cx - mCurX) / 3,
                                mCurY + 2 * (cy - mCurY) / 3,
                                x + 2 * (cx - x) / 3,
                                y + 2 * (cy - y) / 3,
                                x, y);
        // The end point at offset+2 becomes the new current point.
        setCurrentPoint(coords, offset + 2);
    }

    public void cubicTo(float[] coords,int offset){
        appendStream("? ? ? ? ? ? c",
                     coords[offset],
                     transY(coords[offset+1]),
                     coords[offset+2],
                     transY(coords[offset+3]),
                     coords[offset+4],
                     transY(coords[offset+5]));
        // Only the final point, at offset+4, becomes the current point.
        setCurrentPoint(coords, offset + 4);
    }

    public void endDrawPath(boolean close){

        // h closes the subpath back to its start before S strokes it.
        if(close){
            mCurStream.appendL(" h S");
        }else{
            mCurStream.appendL(" S");
        }

    }
    /**
     * <code>windingRule</code> に指定する値
     * public static final int WIND_EVEN_ODD = 0;
     * public static final int WIND_NON_ZERO = 1;
     */
    public void endClipPath(int windingRule){

        switch(windingRule){

        // W* clips with the even-odd rule and W with nonzero winding; n then ends the path without
        // painting it.
        case 0: mCurStream.appendL("W* n"); break;
        case 1: mCurStream.appendL("W n"); break;
        default:  appendStream("Graphics2D PDFGenerator.endClipPath:Winding Rule Error");
        }

        // Counted on every call, whatever the rule value.
        mClipNestingCount++;

    }

    public void endFillPath(int windingRule){

        switch(windingRule){

        // h closes the subpath, then f* fills with the even-odd rule or f with nonzero winding.
        case 0: mCurStream.appendL("h f*");break;
        case 1: mCurStream.appendL("h f"); break;
        default:  appendStream("Graphics2D  PDFGenerator.endFillpath:Winding Rule Error");
        }

    }

    public void pushGraphicsStatus(){

        if(mCurStream == null){
            return;
        }
        setMode(MODE_GRAPHICS);
        // Each q must be paired with the Q of popGraphicsStatus; unlike endTransform, popping does
        // not write the cached styles again.
        mCurStream.appendL("q ");
    }

    public void popGraphicsStatus(){

        if(mCurStream == null){
            return;
        }
        setMode(MODE_GRAPHICS);
        mCurStream.appendL(" Q");
    }

    public void setAlpha(float alpha){
        if(mCurStream == null){
            return;
        }
        // Equal values write nothing; the comparison is exact on floats.
        if(mCurA == alpha){
            return;
        }

        mCurA =alpha;

        String rc = mGSNameCache.get(""+alpha);
        if(rc != null){
            appendStream(rc);

        }else{
            // The same alpha is passed as both arguments of createGraphState.
            rc = createGraphState(alpha,alpha);
            mGSNameCache.put(new String(""+alpha),rc);
            appendStream(rc);
        }
    }

    public void setAlpha(int alpha){
        // Scales 0..255 to 0..1: 255 gives 1.0 and 128 gives about 0.502.
        float a = (float)alpha / 255;
        setAlpha(a);
    }

    public void setLineCap(int cap){
        if(mCurStream == null){
            return;
        }
        if(mCurLineCap == cap){
            return;
        }
        super.setMode(MODE_GRAPHICS);
        // appendStream takes the value as a float, so cap 1 is passed as 1.0f; the cache changes
        // only after the operator is written.
        appendStream("? J",(float)cap);
        mCurLineCap = cap;
    }

    public void setLineJoin(int join){
        if(mCurStream == null){
            return;
        }
        if(mCurLineJoin == join){
            return;
        }
        super.setMode(MODE_GRAPHICS);
        appendStream("? j",(float)join);
        mCurLineJoin = join;
    }

    @Override
    public void setLineWidth(float width){
        if(mCurStream == null){
            return;
        }
        // Compares against the inherited mCurLineWidth, so an unchanged width writes nothing.
        if(mCurLineWidth == width){
            return;
        }
        super.setMode(MODE_GRAPHICS);
        appendStream("? w",width);
        mCurLineWidth = width;
    }
    public void setMiterLimit(float limit){
        if(mCurStream == null){
            return;
        }
        // Values at or below 1, such as 0.5, become 1 before the cache check.
        if(limit <= 1){
            limit = 1;
        }
        if(mCurMiterLimit == limit){
            return;
        }
        setMode(MODE_GRAPHICS);
        appendStream("? M",limit);
        mCurMiterLimit = limit;
    }
    public float getLineWidth(){
        return mCurLineWidth;
    }
    public void startTransform(double[] m){

        if(mCurStream == null){
            return;
        }

        super.setMode(MODE_GRAPHICS);

        // m is read as the PDF matrix a b c d e f, so it needs at least six entries.
        float a = (float)m[0];
        float b = (float)m[1];
        float c = (float)m[2];
        float d = (float)m[3];
        float e = (float)m[4];
        float f = (float)m[5];

        // 平行移動のY成分のみ座標系に合わせて変換する
        f = transY(f);

        // The leading q opens a state that only endTransform's Q closes, so every startTransform
        // needs a matching endTransform.
        appendStream("q ? ? ? ? ? ? cm",
                     a,b,
                     c,d,
                     e,f);
    }

    public void endTransform(){

        if(mCurStream == null){
            return;
        }

        super.setMode(MODE_GRAPHICS);

        // Q drops every style set since the q while the caches still hold them, so the styles are
        // written again.
        mCurStream.appendL("Q");

        // 現在のスタイルを再出力する
        printCurrentStyles();
    }

    public void setDashPattern(float[] dashArray, float phase){

        if(mCurStream == null){
            return;
        }

        super.setMode(MODE_GRAPHICS);


        float w = mCurLineWidth;
        if(w < 0.1F){
            w = 0.5F;
        }

        // Stored so that printCurrentStyles can write the pattern again; unlike the other styles
        // it is written every time, with no cache check.
        mCurDash = dashArray;
        mCurDashPhase = phase;
        mCurStream.appendL("[");
        if(dashArray != null){
            for(int i = 0;i < dashArray.length;i++){
                // Each value is appended by string concatenation: {3, 2} with phase 0 gives "[3.0
                // 2.0 ] 0.0 d", and a null array gives an empty pattern, which is a solid line.
                mCurStream.appendL(dashArray[i]+" ");
            }
        }
        mCurStream.appendL("] "+phase+" d");

    }

    /**
     * Last dash pattern and phase; they start as null and 0, so a restyle before any dash is set
     * writes "[] 0.0 d".
     */
    private float[] mCurDash;
    private float mCurDashPhase;

    /**
     * A Q or a new page also drops the alpha, cap, join, miter limit and dash, which the caches
     * above still hold, so these are written again with the styles of PDFGenerator.
     */
    @Override
    protected void printCurrentStyles(){
        if(mCurStream != null){
            // Alpha is written again only if setAlpha has created a graphics state; setting mCurA
            // to -1 defeats the equality check in setAlpha.
            if(!mGSNameCache.isEmpty()){
                float a = mCurA;
                mCurA = -1;
                setAlpha(a);
            }
            int cap = mCurLineCap, join = mCurLineJoin;
            float limit = mCurMiterLimit;
            // -1 matches no real cap, join or limit, so each setter writes its value; a limit
            // still at its initial 0 is not written.
            mCurLineCap = mCurLineJoin = -1;
            mCurMiterLimit = -1;
            setLineCap(cap);
            setLineJoin(join);
            if(limit > 0){
                setMiterLimit(limit);
            }
            setDashPattern(mCurDash, mCurDashPhase);
        }
        // PDFGenerator then writes its own styles.
        super.printCurrentStyles();
    }

    /**
     *  PDF コンプレッション フラグを設定します。
     *
     * @param compressionFlag 圧縮する場合はtrue
     */
    public void setCompression(boolean compressionFlag) {
      // Only pdf-compression is placed in the properties passed on, as "true" or "false".
      Properties pdfProp = new Properties();
      pdfProp.setProperty("pdf-compression",Boolean.toString(compressionFlag));
      super.setProperties(pdfProp);
      return;
    }

}
