package oracle.xdo.common.formula2.functions;

/**
 * avg(x, ...): the mean of the non-null arguments, arrays flattened.
 */
public class FuncAvg extends MultiArgsFunction
{
    public String getName()
    {
        return "avg";
    }
}
