/*
 * Registers CompareOperator behaviour under "==", the parser's equality operator sign.
 */
package oracle.xdo.common.formula2.functions;

/**
 * Operator a == b.
 */
public class FuncEqual extends CompareOperator
{
    public String getName()
    {
        return "==";
    }
}
