package oracle.xdo.common.formula2.functions;

/**
 * sum(x, ...): the sum of the non-null arguments, arrays flattened.
 */
public class FuncSum extends MultiArgsFunction
{
    public String getName()
    {
        return "sum";
    }
}
