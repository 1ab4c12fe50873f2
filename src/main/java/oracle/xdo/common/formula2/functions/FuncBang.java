/*
 * Registers LogicalOperator behaviour under "!", the name the parser gives prefix negation.
 */
package oracle.xdo.common.formula2.functions;

/**
 * Operator !a.
 */
public class FuncBang extends LogicalOperator
{
    public String getName()
    {
        return "!";
    }
}
