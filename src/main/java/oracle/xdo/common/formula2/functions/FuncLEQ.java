package oracle.xdo.common.formula2.functions;

/**
 * Operator a &lt;= b.
 */
public class FuncLEQ extends CompareOperator
{
    public String getName()
    {
        return "<=";
    }
}
