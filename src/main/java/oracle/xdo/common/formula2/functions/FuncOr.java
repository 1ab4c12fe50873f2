/*
 * Registers LogicalOperator behaviour under or, matched ignoring case in calls.
 */
package oracle.xdo.common.formula2.functions;

/**
 * or(a, b).
 */
public class FuncOr extends LogicalOperator
{
    public String getName()
    {
        return "or";
    }
}
