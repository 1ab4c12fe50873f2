/*
 * Registers LogicalOperator behaviour under not, matched ignoring case in calls.
 */
package oracle.xdo.common.formula2.functions;

/**
 * not(a).
 */
public class FuncNot extends LogicalOperator
{
    public String getName()
    {
        return "not";
    }
}
