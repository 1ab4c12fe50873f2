package oracle.xdo.common.formula2.functions;

/**
 * Operator a &gt;= b.
 */
public class FuncGEQ extends CompareOperator
{
    public String getName()
    {
        return ">=";
    }
}
