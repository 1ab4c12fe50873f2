/*
 * Registers LogicalOperator behaviour under the name and, matched ignoring case.
 */
package oracle.xdo.common.formula2.functions;

/**
 * and(a, b).
 */
public class FuncAnd extends LogicalOperator
{
    public String getName()
    {
        return "and";
    }
}
