package oracle.xdo.common.formula2.functions;

/**
 * round(x [, scale]): rounds half up to the scale (default 0; negative rounds to tens, hundreds...).
 */
public class FuncRound extends NumericFunction
{
    public FuncRound()
    {
        mMaxNoOfArgument = 2;
    }

    public String getName()
    {
        return "round";
    }
}
