package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;

/**
 * ceiling(x [, scale]): rounds towards positive infinity at the scale (default 0).
 */
public class FuncCeiling extends NumericFunction
{
    public FuncCeiling()
    {
        mMaxNoOfArgument = 2;
        mRoundMode = BigDecimal.ROUND_CEILING;
    }

    public String getName()
    {
        return "ceiling";
    }
}
