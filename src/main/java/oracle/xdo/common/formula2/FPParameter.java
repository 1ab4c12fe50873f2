package oracle.xdo.common.formula2;

/**
 * A node of a parsed formula: a constant, a variable or a function call.
 */
public interface FPParameter
{
    /**
     * The FPData type mask of the values this node can give.
     */
    public int getAllValidReturnTypes();

    public FPData computeValue(FPContext context);
}
