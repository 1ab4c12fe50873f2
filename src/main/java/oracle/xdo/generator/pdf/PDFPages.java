/*
 * The page tree root: output() lists every added page as a /Kids reference in the order added and
 * sets /Count to their number.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The page tree root: /Kids and /Count.
 */
public class PDFPages extends PDFObject
{
    /**
     * Pages are kept in the order added, which becomes the page order of the tree.
     */
    private Vector<PDFPage> mPages = new Vector<PDFPage>();

    public PDFPages(int objNo, int genNo)
    {
        mObjNo = objNo;
        mGenNo = genNo;
    }

    public void addPage(PDFPage page)
    {
        mPages.addElement(page);
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        beginDict();
        printL("/Type /Pages");
        print("/Kids [");
        // Each reference is "n g R " from getIDString, leaving a trailing space before the closing
        // bracket.
        for (int i = 0; i < mPages.size(); i++) {
            print(mPages.elementAt(i).getIDString() + "R ");
        }
        printL("]");
        // The tree is flat, so the count is the number of kids; with no pages it writes an empty
        // array and /Count 0.
        printL("/Count " + mPages.size());
        return endDict(out);
    }
}
