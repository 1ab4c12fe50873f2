/*
 * Registers LogicalOperator behaviour under "||", the parser's lowest-precedence binary operator.
 */
package oracle.xdo.common.formula2.functions;

/**
 * Operator a || b.
 */
public class FuncOrOp extends LogicalOperator
{
    public String getName()
    {
        return "||";
    }
}
