package oracle.xdo.common.formula2.functions;

/**
 * Operator a &amp;&amp; b.
 */
public class FuncAndOp extends LogicalOperator
{
    public String getName()
    {
        return "&&";
    }
}
