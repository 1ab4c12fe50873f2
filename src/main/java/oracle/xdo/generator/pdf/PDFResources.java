/*
 * Collects the named resources of a content stream, one insertion-ordered map per category from
 * resource name to the "n g " reference of its object, and writes them as one dictionary. The add
 * methods fill the maps before output; output writes /ProcSet unless setForXObject(true) was
 * called, then each non-empty category. Re-adding a name replaces its reference but keeps its
 * first position.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A resource dictionary: fonts, images and form XObjects, graphics states, patterns and
 * shadings, each by name. The generator shares one for all pages; form XObjects and patterns
 * may have their own.
 */
public class PDFResources extends PDFObject
{
    // resource name (with the slash) -> "n g " of the object, per category
    private Map<String, String> mFonts = new LinkedHashMap<String, String>();
    /**
     * Images and form XObjects share this map, so an image and a form of the same name replace
     * each other.
     */
    private Map<String, String> mXObjects = new LinkedHashMap<String, String>();
    private Map<String, String> mExtGStates = new LinkedHashMap<String, String>();
    private Map<String, String> mPatterns = new LinkedHashMap<String, String>();
    private Map<String, String> mShadings = new LinkedHashMap<String, String>();
    private boolean mForXObject = false;

    public PDFResources(int objNo, int genNo)
    {
        mObjNo = objNo;
        mGenNo = genNo;
    }

    /**
     * Adds the slash only when it is missing, so "P1" and "/P1" both give "/P1"; only the pattern,
     * shading and form XObject methods use it, and fonts, images and graphics states keep their
     * names as given.
     */
    private static String name(String n)
    {
        return n.startsWith("/") ? n : "/" + n;
    }

    public void addFont(PDFFont font)
    {
        mFonts.put(font.getFontDisplayName(), font.getIDString());
    }

    public void addImage(PDFImage image)
    {
        mXObjects.put(image.getName(), image.getIDString());
    }

    public void addExtGState(PDFExtGState state)
    {
        mExtGStates.put(state.getName(), state.getIDString());
    }

    public void addFormXObject(int objNo, String name)
    {
        // Builds the reference by hand with generation 0, keeping the trailing space, since
        // printMap appends only "R".
        mXObjects.put(name(name), objNo + " 0 ");
    }

    public void addFormXObject(PDFFormXObject form)
    {
        mXObjects.put(name(form.getName()), form.getIDString());
    }

    public void addPattern(PDFPattern pattern)
    {
        mPatterns.put(name(pattern.getName()), pattern.getIDString());
    }

    public void addPattern(String id, String name)
    {
        mPatterns.put(name(name), id);
    }

    public void addShading(String id, String name)
    {
        mShadings.put(name(name), id);
    }

    public String getPatternIDByName(String name)
    {
        return mPatterns.get(name(name));
    }

    public String getShadingIDByName(String name)
    {
        return mShadings.get(name(name));
    }

    /** Resources of a form XObject carry no /ProcSet. */
    public void setForXObject(boolean forXObject)
    {
        mForXObject = forXObject;
    }

    /**
     * An empty map writes nothing; {"/F1": "5 0 "} gives "/Font << /F1 5 0 R >>".
     */
    private void printMap(String key, Map<String, String> map)
    {
        if (map.isEmpty()) {
            return;
        }
        print(key + " <<");
        for (Map.Entry<String, String> e : map.entrySet()) {
            print(" " + e.getKey() + " " + e.getValue() + "R");
        }
        printL(" >>");
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        beginDict();
        if (!mForXObject) {
            printL("/ProcSet [/PDF /Text /ImageB /ImageC /ImageI]");
        }
        printMap("/Font", mFonts);
        printMap("/XObject", mXObjects);
        printMap("/ExtGState", mExtGStates);
        printMap("/Pattern", mPatterns);
        printMap("/Shading", mShadings);
        return endDict(out);
    }
}
