package oracle.xdo.common.formula2.impl;

import java.util.Date;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPVariable;

/**
 * A formula variable, held by the parser and shared by every formula that names it.
 */
public class Variable extends Parser.Node implements FPVariable
{
    private final String mName;
    private FPData mValue;

    public Variable(String name)
    {
        mName = name;
    }

    /**
     * The FPData type of a Java value: number, string, boolean, date, array (any Java array), else
     * unknown.
     */
    public static int computeType(Object value)
    {
        if (value instanceof Number)
            return FPData.FPDT_NUMERIC;
        if (value instanceof String)
            return FPData.FPDT_STRING;
        if (value instanceof Boolean)
            return FPData.FPDT_BOOLEAN;
        if (value instanceof Date)
            return FPData.FPDT_TIME;
        if (value != null && value.getClass().isArray())
            return FPData.FPDT_ARRAY;
        return FPData.FPDT_UNKNOWN;
    }

    public String getName()
    {
        return mName;
    }

    public FPData getValue()
    {
        return mValue;
    }

    public void setValue(FPData value)
    {
        mValue = value;
    }

    /**
     * Without a value yet, any scalar type.
     */
    public int getAllValidReturnTypes()
    {
        return (mValue == null) ? FPData.FPDT_ALL : mValue.getAllValidReturnTypes();
    }

    public FPData computeValue(FPContext context)
    {
        return (mValue == null) ? FPData.NULL : mValue;
    }
}
