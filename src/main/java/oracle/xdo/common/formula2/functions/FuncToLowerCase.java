/*
 * Lower-cases a string value with the context's locale; a null value stays a null string.
 */
package oracle.xdo.common.formula2.functions;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;

/**
 * toLowerCase(s): in lower case, by the rules of the context locale.
 */
public class FuncToLowerCase extends StringFunctions
{
    public String getName()
    {
        return "toLowerCase";
    }

    public FPData evaluate(FPContext context, FPParameter[] args)
    {
        FPData value = args[0].computeValue(context);
        if (value.isNull())
            return FPData.NULL_STRING;
        String s = value.getValueAsString();
        return FPData.create(s.toLowerCase(context.getLocale()));
    }
}
