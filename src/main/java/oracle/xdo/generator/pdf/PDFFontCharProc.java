/*
 * Writes a Type3 font's glyph procedures. The constructor appends to each glyph stream a d1
 * operator with the glyph's width and the shared bounding box, followed by its drawing commands.
 * output() then writes a dictionary that names each stream /g1 onward, plus /mg for the missing
 * glyph, by reference. The glyph streams are separate objects, so this dictionary only points at
 * them.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The /CharProcs dictionary of a Type3 font. Fills the glyph streams (registered by the
 * generator) with their outlines; glyphs take the current fill color (d1).
 */
public class PDFFontCharProc extends PDFObject
{
    private PDFStream[] mGlyphs;
    private PDFStream mMissingGlyph;

    public PDFFontCharProc(int objNo, int genNo, float[] widths, char[] chars, float[] bbox,
                           String[] commands, int firstChar, PDFStream[] glyphs,
                           String missingGlyphCommand, PDFStream missingGlyph)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mGlyphs = glyphs;
        mMissingGlyph = missingGlyph;
        // The operands after the width are 0 for the vertical advance, then the bbox as llx lly
        // urx ury; d1 means the glyph has no color of its own. For example, bbox {0,-200,800,700}
        // gives " 0 0 -200 800 700 d1".
        String box = " 0 " + f2s(bbox[0]) + " " + f2s(bbox[1]) + " " + f2s(bbox[2]) + " " + f2s(bbox[3]) + " d1";
        // The loop runs over chars but indexes glyphs, widths and commands, so those arrays must
        // be at least as long as chars.
        for (int i = 0; i < chars.length; i++) {
            glyphs[i].appendL(f2s(widths[i]) + box);
            glyphs[i].appendL(commands[i]);
        }
        if (missingGlyph != null) {
            // The missing glyph advances by the bbox width, urx minus llx.
            missingGlyph.appendL(f2s(bbox[2] - bbox[0]) + box);
            missingGlyph.appendL(missingGlyphCommand);
        }
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        beginDict();
        if (mMissingGlyph != null) {
            printL("/mg " + mMissingGlyph.getIDString() + "R");
        }
        // Names follow array order, with glyphs[0] as /g1, matching the /g1../gn codes that
        // PDFFontEncoding writes.
        for (int i = 0; i < mGlyphs.length; i++) {
            printL("/g" + (i + 1) + " " + mGlyphs[i].getIDString() + "R");
        }
        return endDict(out);
    }
}
