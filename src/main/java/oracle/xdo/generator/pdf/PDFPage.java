package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A page: media box, the shared resources, content streams and annotations.
 */
public class PDFPage extends PDFObject
{
    private PDFPages mParent;
    private PDFResources mResources;
    private float mWidth;
    private float mHeight;
    private Vector<String> mContents = new Vector<String>(); // "n g " of each content stream
    private Vector<PDFObject> mAnnots = new Vector<PDFObject>();
    private boolean mPlaceHolder = false;

    public PDFPage(int objNo, int genNo, PDFPages parent, PDFResources resources)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mParent = parent;
        mResources = resources;
    }

    public void setPageSize(float width, float height)
    {
        mWidth = width;
        mHeight = height;
    }

    public float getWidth()
    {
        return mWidth;
    }

    public float getHeight()
    {
        return mHeight;
    }

    public void addContents(PDFStream stream)
    {
        mContents.addElement(stream.getIDString());
    }

    /** Adds a content stream by its "n g " string, e.g. static content shared by pages. */
    public void addContents(String objID)
    {
        mContents.addElement(objID);
    }

    /** Adds a link, URI or screen annotation. */
    public void addAnnot(PDFObject annot)
    {
        mAnnots.addElement(annot);
    }

    /** True while a placeholder on this page is still to be drawn; the page is written last. */
    public boolean hasPlaceHolder()
    {
        return mPlaceHolder;
    }

    public void setPlaceHolder(boolean placeHolder)
    {
        mPlaceHolder = placeHolder;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        beginDict();
        printL("/Type /Page");
        printL("/Parent " + mParent.getIDString() + "R");
        printL("/MediaBox [0 0 " + f2s(mWidth) + " " + f2s(mHeight) + "]");
        printL("/Resources " + mResources.getIDString() + "R");
        print("/Contents [");
        for (int i = 0; i < mContents.size(); i++) {
            print(mContents.elementAt(i) + "R ");
        }
        printL("]");
        if (mAnnots.size() > 0) {
            print("/Annots [");
            for (int i = 0; i < mAnnots.size(); i++) {
                print(mAnnots.elementAt(i).getIDString() + "R ");
            }
            printL("]");
        }
        return endDict(out);
    }
}
