package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * An outline (bookmark) item, or the outline root when it has no parent. Items join their parent
 * when created; resolveRelations, called on the root before output, counts them.
 */
public class PDFOutline extends PDFObject
{
    private String mTitle;
    private PDFLinkDest mDest;
    private String mExtLink;
    private PDFOutline mParent;
    private Vector<PDFOutline> mKids = new Vector<PDFOutline>();
    private PDFOutline mPrev;
    private PDFOutline mNext;
    private boolean mOpen = false;
    private int mFontStyle;
    private int mColor;
    private int mCount;

    public PDFOutline(int objNo, int genNo, String title, PDFLinkDest dest, String extLink, PDFOutline parent)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mTitle = title;
        mDest = dest;
        mExtLink = extLink;
        mParent = parent;
        if (parent != null) {
            parent.mKids.addElement(this);
        }
    }

    /** 1 (or any value but 0) shows the item's children at first. */
    public void setShowContent(int showContent)
    {
        mOpen = (showContent != 0);
    }

    /** The font style bits: 1 bold, 2 italic. */
    public void setFontStyle(int style)
    {
        mFontStyle = style;
    }

    /** 0xRRGGBB; 0 keeps the viewer's color. */
    public void setTitleColor(int color)
    {
        mColor = color;
    }

    /**
     * Links the children as siblings and counts the items shown: returns the number of visible
     * descendants (all of them for the root).
     */
    public int resolveRelations()
    {
        int visible = 0;
        for (int i = 0; i < mKids.size(); i++) {
            PDFOutline kid = mKids.elementAt(i);
            kid.mPrev = (i > 0) ? mKids.elementAt(i - 1) : null;
            kid.mNext = (i < mKids.size() - 1) ? mKids.elementAt(i + 1) : null;
            int n = kid.resolveRelations();
            visible += 1 + (kid.mOpen ? n : 0);
        }
        mCount = (mParent == null || mOpen) ? visible : -visible;
        return visible;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        beginDict();
        if (mParent == null) {
            printL("/Type /Outlines");
        } else {
            printL("/Title " + textString(mTitle == null ? "" : mTitle));
            printL("/Parent " + mParent.getIDString() + "R");
            if (mPrev != null) printL("/Prev " + mPrev.getIDString() + "R");
            if (mNext != null) printL("/Next " + mNext.getIDString() + "R");
            if (mDest != null) {
                printL("/Dest " + mDest.getDestValue());
            } else if (mExtLink != null && mExtLink.length() > 0) {
                printL("/A << /S /URI /URI " + textString(mExtLink) + " >>");
            }
            if (mFontStyle != 0) printL("/F " + (((mFontStyle & 1) << 1) | ((mFontStyle & 2) >> 1)));
            if (mColor != 0) {
                printL("/C [" + f2s(((mColor >> 16) & 255) / 255f) + " " + f2s(((mColor >> 8) & 255) / 255f) + " "
                       + f2s((mColor & 255) / 255f) + "]");
            }
        }
        if (!mKids.isEmpty()) {
            printL("/First " + mKids.firstElement().getIDString() + "R /Last " + mKids.lastElement().getIDString() + "R");
            if (mCount != 0) printL("/Count " + mCount);
        }
        return endDict(out);
    }
}
