/*
 * Forwards generator lookup, render-region changes and page breaks to a second XDOGraphics2DImpl
 * held in mImpl, but answers page size from this object's own mPageDim. setImplementation must run
 * before any forwarding method, because each of them calls through mImpl.
 */
package oracle.xdo.generator.graphics2d.impl;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

import oracle.xdo.generator.Generator;
import oracle.xdo.generator.graphics2d.XDOGraphics2D;

/** 
 *  Delegates generator access, render region and page handling to another
 *  XDOGraphics2DImpl set through setImplementation.
 */
public class XDOGraphics2DImpl extends XDOGraphics2D
{
    protected Dimension mPageDim = new Dimension();

    public void setImplementation(XDOGraphics2DImpl implementation) {
        this.mImpl = implementation;
    }
    
    public Generator getGenerator()
    {
        return mImpl.getGenerator();
    }
    
    @Override
    public void setRenderRegion(Rectangle2D region) {
        mImpl.setRenderRegion(region);
    }
    
    /**
     * Not forwarded: returns this object's own dimension, which starts at 0 by 0 and is not
     * changed by any method shown here.
     */
    public Dimension getPageSize() {
        return mPageDim;
    }
    
    @Override
    public void newPage() {        
        mImpl.newPage();
    }
    
    @Override
    public void newPage(float width, float height) {
        mImpl.newPage(width, height);
    }
}
