/*
 * Strips leading characters up to U+0020 from a string value; a null value stays a null string.
 */
package oracle.xdo.common.formula2.functions;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;

/**
 * ltrim(s): without leading blanks.
 */
public class FuncLTrim extends StringFunctions
{
    public String getName()
    {
        return "ltrim";
    }

    public FPData evaluate(FPContext context, FPParameter[] args)
    {
        FPData value = args[0].computeValue(context);
        if (value.isNull())
            return FPData.NULL_STRING;
        String s = value.getValueAsString();
        // Every char at or below space counts, tabs and newlines included, so a tab, a space and
        // "ab " give "ab ", and an all-blank string becomes empty.
        int i = 0;
        while (i < s.length() && s.charAt(i) <= ' ')
            i++;
        return FPData.create(s.substring(i));
    }
}
