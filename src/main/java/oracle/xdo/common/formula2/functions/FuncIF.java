package oracle.xdo.common.formula2.functions;

/**
 * if(cond, a, b): a when cond is true, else b.
 */
public class FuncIF extends FuncIfOp
{
    public String getName()
    {
        return "if";
    }
}
