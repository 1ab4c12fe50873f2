/*
 * Strips trailing characters up to U+0020 from a string value; a null value stays a null string.
 */
package oracle.xdo.common.formula2.functions;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;

/**
 * rtrim(s): without trailing blanks.
 */
public class FuncRTrim extends StringFunctions
{
    public String getName()
    {
        return "rtrim";
    }

    public FPData evaluate(FPContext context, FPParameter[] args)
    {
        FPData value = args[0].computeValue(context);
        if (value.isNull())
            return FPData.NULL_STRING;
        String s = value.getValueAsString();
        int i = s.length();
        // Scans back from the end over any char at or below space, so "  ab" followed by a newline
        // gives "  ab", and an all-blank string becomes empty.
        while (i > 0 && s.charAt(i - 1) <= ' ')
            i--;
        return FPData.create(s.substring(0, i));
    }
}
