package oracle.xdo.common.formula2;

import java.util.Vector;

/**
 * A formula function or operator. The parser finds it by getName() (operators by their sign, for
 * example "+", "@U-MINUS" for the unary minus and "@TKN-INDEX" for x[i]) and makes one instance
 * for each place it is called.
 */
public interface FPFunction
{
    public String getName();

    /**
     * The FPData type mask of the results this call can give.
     */
    public int getAllValidReturnTypes(FPParameter[] args);

    /**
     * Checks the arguments and the expected return type mask; messages are added to errors.
     */
    public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors);

    public FPData evaluate(FPContext context, FPParameter[] args);
}
