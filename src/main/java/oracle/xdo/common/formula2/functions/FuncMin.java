package oracle.xdo.common.formula2.functions;

/**
 * min(x, ...): the least of the arguments, arrays flattened.
 */
public class FuncMin extends MultiArgsFunction
{
    public String getName()
    {
        return "min";
    }
}
