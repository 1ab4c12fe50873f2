package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;

/**
 * floor(x [, scale]): rounds towards negative infinity at the scale (default 0).
 */
public class FuncFloor extends NumericFunction
{
    public FuncFloor()
    {
        mMaxNoOfArgument = 2;
        mRoundMode = BigDecimal.ROUND_FLOOR;
    }

    public String getName()
    {
        return "floor";
    }
}
