package oracle.xdo.common.formula2.functions;

/**
 * max(x, ...): the greatest of the arguments, arrays flattened.
 */
public class FuncMax extends MultiArgsFunction
{
    public String getName()
    {
        return "max";
    }
}
