package oracle.xdo.common.formula2.functions;

/**
 * abs(x): the absolute value.
 */
public class FuncAbs extends NumericFunction
{
    public String getName()
    {
        return "abs";
    }
}
