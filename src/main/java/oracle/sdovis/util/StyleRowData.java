/*
 * Holds the columns of one style row and turns them into one of two forms. One is a Style object,
 * built by StyleTable.createStyleObject from the numeric type code. The other is a style XML
 * fragment with the image written as base64 text. toStyle returns null when name or type is null
 * or the type is not a recognised name.
 */
package oracle.sdovis.util;

import java.io.ByteArrayOutputStream;

import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleTable;

public class StyleRowData  
{
    public String name = "";
    public String type;
    public String description = "";
    public String definition = null;
    public byte[] image = null;               // store the style image
    public Object geometry = null;

    public StyleRowData()
    {
        type = null;
    }

    public Style toStyle()
    {
        if (type == null || name == null) 
            return null;
        int ftype = getTypeCode(type);
        if (ftype ==0) return null;
        Style style = StyleTable.createStyleObject(ftype, definition,
                image, null);
        return style;
    }

    public String toXmlFileFormat()
    {
        StringBuffer buf = new StringBuffer(1024);
        buf.append("    <style>\n");
        buf.append("        <name>" + name.toUpperCase() + "</name>\n");
        // Name and type must be non-null here because both are upper-cased; the definition goes
        // inside CDATA unchanged, so it must not contain "]]>".
        buf.append("        <type>" + type.toUpperCase() + "</type>\n");        
        buf.append("        <description>" + description +"</description>\n");     
        buf.append("        <definition><![CDATA[" + definition + "]]></definition>\n");   
        buf.append("        <image>" + base64Encode(image) + "</image>\n");
        buf.append("        <geometry/>\n");
        buf.append("    </style>\n");
        return buf.toString();
    }

    public static String base64Encode(byte[] data) 
    {
        // Returns an empty string for a missing image, and also when encoding throws, since the
        // exception is swallowed.
        if (data ==null || data.length==0) return "";
        String encoded = "";
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Base64OutputStream b64os = new Base64OutputStream(baos, false);
            b64os.write(data);
            b64os.flush();
            b64os.close();
            encoded = baos.toString();
        }
        catch (Exception e)
        {}
        return encoded;
    }


    /**
     * Matches case-insensitively; any other name gives 0, which toStyle treats as unknown.
     */
    static public int getTypeCode(String type)
    {
        int ftype = 0;
        if (type.equalsIgnoreCase("AREA"))
            ftype = 4;
        else if (type.equalsIgnoreCase("COLOR"))
            ftype = 1;
        else if (type.equalsIgnoreCase("LINE"))
            ftype = 3;
        else if (type.equalsIgnoreCase("MARKER"))
            ftype = 2;
        else if (type.equalsIgnoreCase("TEXT"))
            ftype = 5;
        else if (type.equalsIgnoreCase("ADVANCED"))
            ftype = 9;
        else if (type.equalsIgnoreCase("TTF"))
            ftype = 99;

        return ftype;
    }

}
