/*
 * Writes the media rendition that names the playback and points to its FlashMediaClip; a
 * FlashAction points to this object in turn.
 */
package oracle.xdo.generator.pdf.flash;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.generator.pdf.PDFObject;

/**
 * The media rendition that plays the clip.
 */
public class FlashRendition extends PDFObject
{
    private FlashMediaClip mClip;
    private String mName;

    public FlashRendition(int objNo, int genNo, FlashMediaClip clip, String name)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mClip = clip;
        mName = name;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        beginDict();
        // /S /MR marks a media rendition, as opposed to a selector rendition.
        printL("/Type /Rendition /S /MR /N " + textString(mName) + " /C " + mClip.getIDString() + "R");
        return endDict(out);
    }
}
