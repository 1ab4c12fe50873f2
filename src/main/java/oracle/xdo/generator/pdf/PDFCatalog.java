/*
 * Writes the PDF document catalog, the root dictionary that points to the page tree and, when
 * present, to outlines, named destinations and viewer preferences. Callers register those parts
 * through the add and set methods before output. output builds the dictionary in the object's own
 * buffer through print and printL, copies the bytes to the stream and returns their count. Pages
 * must be set first, since output reads it unconditionally.
 */
package oracle.xdo.generator.pdf;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class PDFCatalog extends PDFObject
{
    private PDFPages mPages;
    private PDFOutline mOutline;
    private Hashtable mLinkDest;
    private oracle.xdo.generator.pdf.PDFProperties mProps = null;

    public PDFCatalog(int objNo, int genNo)
    {
        mObjNo = objNo;
        mGenNo = genNo;
    }

    public void addPages(PDFPages pages)
    {
        mPages = pages;
    }

    public void addOutline(PDFOutline outline)
    {
        mOutline = outline;
    }

    /**
     * Keeps the first destination for each link ID; later ones with the same ID, and any with a
     * null ID, are dropped. The table is created on first use, so null means none were added.
     */
    public void addLinkDest(PDFLinkDest linkDest)
    {
        if(mLinkDest == null)
            mLinkDest = new Hashtable();
        String linkID = linkDest.getLinkID();

        if(linkID != null && !mLinkDest.containsKey(linkID))
        {
            mLinkDest.put(linkID, linkDest);
        }
    }

    public void setViewerPreferences(oracle.xdo.generator.pdf.PDFProperties props)
    {
        mProps = props;        
    }

    /**
     * Emits only entries that differ from the viewer's defaults: with the toolbar hidden and three
     * copies it writes /ViewerPreferences << /HideToolbar true /NumCopies 3 >>. Duplex values
     * other than the three listed, and print scaling other than None, add nothing. If no entry
     * applies, the whole key is omitted.
     */
    private void printViewerPreferences()
    {
        if(mProps == null)
            return;

        StringBuffer buf = new StringBuffer();

        if(mProps.mHideToolbar)
            buf.append("/HideToolbar true ");
        
        if(mProps.mHideMenubar)
            buf.append("/HideMenubar true ");

        // mPrintScaling and mDuplex must be non-null here; PDFProperties.init sets them.
        if(mProps.mPrintScaling.equals("None"))
            buf.append("/PrintScaling /None ");

        if(mProps.mDuplex.equals("Simplex"))
            buf.append("/Duplex /Simplex ");

        if(mProps.mDuplex.equals("DuplexFlipShortEdge"))
            buf.append("/Duplex /DuplexFlipShortEdge ");

        if(mProps.mDuplex.equals("DuplexFlipLongEdge"))
            buf.append("/Duplex /DuplexFlipLongEdge ");

        if(mProps.mNumCopies > 1)
            buf.append("/NumCopies " + mProps.mNumCopies + " ");
        
        if(buf.length() > 0)
        {
            print("/ViewerPreferences << ");
            print(buf.toString());
            printL(">>");
        }
    }

    private String boolString(boolean b)
    {
        if(b)
            return "true";
        else
            return "false";
    }

    @Override
    public long output(OutputStream out) throws java.io.IOException
    {
        printL(getIDString() + "obj");
        printL("<<");
        printL("/Type /Catalog");
        printL("/Pages " + mPages.getIDString() + "R");
        printViewerPreferences();
        
        if(mOutline != null)
        {           
            // The outline is referenced only when resolving its relations reports at least one
            // entry, so an empty outline leaves the viewer in its default page mode.
            if( mOutline.resolveRelations() > 0 )
            {
                printL("/PageMode /UseOutlines");
                printL("/Outlines " + mOutline.getIDString() + "R");
            }            
        }

        if(mLinkDest != null && mLinkDest.size() > 0)
        {
            printL("/Dests <<");
            // Hashtable enumeration order is unspecified, so destination order in the output can
            // vary; each named-destination string is written verbatim, and a null one is skipped.
            Enumeration links = mLinkDest.elements();
            while(links.hasMoreElements())
            {
                PDFLinkDest dest = (PDFLinkDest) links.nextElement();
                String nd = dest.getNamedDestination();
                if(nd != null)
                    printL(nd);
            }                    
                
            printL(">>");
        }

        printL(">>");
        printL("endobj");
        byte bytes []  = getBytes();
        out.write(bytes);
        return bytes.length;
    }
}
